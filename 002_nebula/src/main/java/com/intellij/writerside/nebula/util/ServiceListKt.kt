/*
 * Lets callers look up a service by reified type argument instead of passing a Class.
 */
@file:JvmName("ServiceListKt")

package com.intellij.writerside.nebula.util

inline fun <TService, reified T : TService> ServiceProvider<out TService>.get(): T? =
    get(T::class.java)
