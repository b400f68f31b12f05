// Stand-in for the IDE.
package com.intellij.execution.target.value

class TargetValue<T>(private val resolver: () -> T) {
  /**
   * Resolves synchronously; the IDE's values are promises.
   */
  fun resolve(): T = resolver()

  companion object {
    fun <T> fixed(value: T) = TargetValue { value }
    fun <T, R> map(value: TargetValue<T>, mapper: (T) -> R) = TargetValue { mapper(value.resolve()) }
    fun <T, R> composite(values: Collection<TargetValue<T>>, combiner: (Collection<T>) -> R) = TargetValue { combiner(values.map { it.resolve() }) }
  }
}
