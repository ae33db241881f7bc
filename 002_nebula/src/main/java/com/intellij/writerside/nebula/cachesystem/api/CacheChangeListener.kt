/*
 * Callback contract for learning that a cache's content changed or was removed.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface CacheChangeListener {
    fun cacheChanged()
    fun cacheRemoved()
}
