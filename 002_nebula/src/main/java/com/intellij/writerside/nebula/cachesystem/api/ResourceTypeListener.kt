/*
 * Callbacks for file additions and removals, each given the path and resource id.
 */
package com.intellij.writerside.nebula.cachesystem.api

import java.nio.file.Path

interface ResourceTypeListener {
    fun fileAdded(file: Path, resourceId: String)

    fun fileRemoved(file: Path, resourceId: String)
}
