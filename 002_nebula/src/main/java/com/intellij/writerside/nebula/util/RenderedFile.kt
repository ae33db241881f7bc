/*
 * Holds a file URL string together with its raw byte content.
 */
package com.intellij.writerside.nebula.util

class RenderedFile(val fileUrl: String, val data: ByteArray)
