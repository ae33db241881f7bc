// Stand-in for the host platform's Kotlin collection helpers: addIfNotNull, stream.
@file:JvmName("ContainersKt")
package com.intellij.util.containers

import java.util.stream.Stream

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}

fun <T> Array<T>.stream(): Stream<T> = java.util.Arrays.stream(this)

fun <T> Iterator<T>.stream(): Stream<T> = java.util.stream.StreamSupport.stream(
  java.util.Spliterators.spliteratorUnknownSize(this, 0), false)
