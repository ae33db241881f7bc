// Stand-in for the host platform's small Kotlin helpers: asSafely, takeWhileInclusive.
@file:JvmName("KotlinUtilsKt")
package com.intellij.util

/** This value cast to T, or null when it is not a T. */
inline fun <reified T> Any?.asSafely(): T? = this as? T

/** The elements up to and including the first one the predicate rejects. */
fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> = sequence {
  for (element in this@takeWhileInclusive) {
    yield(element)
    if (!predicate(element)) break
  }
}
