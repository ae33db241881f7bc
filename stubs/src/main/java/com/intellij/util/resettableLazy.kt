// Stand-in for the host platform's resettableLazy(): creates a ResettableLazy.
@file:JvmName("ResettableLazyKt")
package com.intellij.util

fun <T> resettableLazy(initializer: () -> T): ResettableLazy<T> = object : ResettableLazy<T> {
  @Volatile
  private var holder: Lazy<T> = lazy(initializer)

  override val value: T
    get() = holder.value

  override fun isInitialized(): Boolean = holder.isInitialized()

  override fun reset() {
    holder = lazy(initializer)
  }
}
