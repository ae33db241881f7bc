/*
 * Adds cached and uncached announcements to the public resource subscription API.
 */
package com.intellij.writerside.nebula.cachesystem.api

interface ResourceNotifier : ResourceNotifierPublic {

    fun notifyFileCached(file: FileChangesListener)

    fun notifyFileUncached(file: FileChangesListener)
}
