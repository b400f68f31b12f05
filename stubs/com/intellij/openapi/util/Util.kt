// Stand-in for the IDE.
package com.intellij.openapi.util

class Key<T>(name: String)

open class UserDataHolderBase {
  /**
   * Plain HashMap; the IDE's holder is thread-safe.
   */
  private val userData = HashMap<Key<*>, Any?>()

  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) = userData.put(key, value)
}

class Pair<A, B>(val first: A, val second: B) {
  companion object {
    fun <A, B> create(first: A, second: B) = Pair(first, second)
  }
}
