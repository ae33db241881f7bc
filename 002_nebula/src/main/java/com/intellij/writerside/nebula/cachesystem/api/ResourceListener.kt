/*
 * Callbacks for a file listener being cached or uncached.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface ResourceListener {

    fun fileCached(file: FileChangesListener)

    fun fileUncached(file: FileChangesListener)
}
