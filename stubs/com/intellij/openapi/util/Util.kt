// Stand-in for the IDE's keys, user data holder and pair.
package com.intellij.openapi.util

class Key<T>(val name: String)

open class UserDataHolderBase {
  private val userData = HashMap<Key<*>, Any?>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) = userData.put(key, value)
}

class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  companion object {
    fun <A, B> create(first: A, second: B) = Pair(first, second)
  }
}
