/*
 * Read side of a cache: listener registration, current content holder, and backing file.
 */
package com.intellij.writerside.nebula.cachesystem.api

import com.intellij.openapi.vfs.VirtualFile

interface CacheChangeSubscription<out T> {
    fun subscribeToCacheChange(listener: CacheChangeListener)

    /**
     * Both the holder's content and the file below may be null.
     */
    val contentHolder: CacheContentHolder<T?>

    val virtualFile: VirtualFile?
}
