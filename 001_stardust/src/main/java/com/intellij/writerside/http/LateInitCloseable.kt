/*
 * Lets a resource be closed even if it arrives after close was called: close marks the holder
 * closed and closes any stored resource once, and init closes a late resource instead of storing
 * it.
 */
package com.intellij.writerside.http

import java.io.Closeable

internal class LateInitCloseable : Closeable {
    private var closeable: Closeable? = null
    private var wasClosed = false

    fun init(new: Closeable) {
        val closeAfterLock: Boolean
        synchronized(lock) {
            if (wasClosed) {
                closeAfterLock = true
            } else {
                closeable = new
                closeAfterLock = false
            }
        }
        // The close happens outside the lock, so a slow close never blocks other callers of init
        // or close.
        if (closeAfterLock) {
            new.close()
        }
    }

    private val lock = object {}

    override fun close() {
        val closeAfterLock: Closeable?
        synchronized(lock) {
            closeAfterLock = if (wasClosed) {
                null
            } else {
                wasClosed = true
                closeable
            }
        }
        closeAfterLock?.close()
    }
}
