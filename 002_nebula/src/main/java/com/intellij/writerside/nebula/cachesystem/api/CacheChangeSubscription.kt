package com.intellij.writerside.nebula.cachesystem.api

import com.intellij.openapi.vfs.VirtualFile

interface CacheChangeSubscription<out T> {
    fun subscribeToCacheChange(listener: CacheChangeListener)

    /**
     * Content may still be absent: the holder's cacheContent is nullable even when T is not.
     */
    val contentHolder: CacheContentHolder<T>

    val virtualFile: VirtualFile?
}
