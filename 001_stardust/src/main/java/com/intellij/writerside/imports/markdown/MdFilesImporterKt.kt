/*
 * Holds helpers shared by the importers: a base URI for template links, file creation, and
 * whitespace replacement, where "a  b" becomes "a__b".
 */
@file:JvmName("MdFilesImporterKt")

package com.intellij.writerside.imports.markdown

import com.intellij.util.io.createDirectories
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

internal val TGDP_GITLAB_v120: URI = URI("https://gitlab.com/tgdp/templates/-/blob/v1.2.0/")

/**
 * Returns true only when it created the file, creating missing parent directories first.
 */
internal fun Path.createFileIfNotExists(): Boolean {
    if (Files.exists(this)) return false
    parent.createDirectories()
    Files.createFile(this)
    return true
}

internal fun replaceWhitespace(s: String) = s.replace("\\s".toRegex(), "_")
