@file:JvmName("LazyValuesKt")

package com.intellij.writerside.nebula.util

/**
 * Use by delegate to have lazy initialization with nullable ([SafeLazy])
 * Like that can see inside debugger value
 */
@Suppress("NOTHING_TO_INLINE")
fun <T> nebulaLazy(initializer: () -> T) = NebulaLazy(initializer)
