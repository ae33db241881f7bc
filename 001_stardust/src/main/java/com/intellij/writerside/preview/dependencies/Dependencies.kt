package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.vfs.VirtualFile

/**
 * Holds information about dependencies of the article, that can't be divided by topics
 */
internal data class Dependencies(val dependencies: Set<VirtualFile>)
