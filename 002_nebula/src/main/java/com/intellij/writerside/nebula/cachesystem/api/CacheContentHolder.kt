/*
 * Read-only, covariant wrapper exposing a cache's current content, which may be null.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface CacheContentHolder<out T> {
    val cacheContent: T?
}
