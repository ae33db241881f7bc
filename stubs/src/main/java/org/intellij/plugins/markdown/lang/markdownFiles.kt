// Stand-in for the Markdown plug-in's Kotlin helpers about Markdown files.
package org.intellij.plugins.markdown.lang

import com.intellij.openapi.vfs.VirtualFile

/** Whether the file is of the Markdown file type (or a type derived from it). */
fun VirtualFile.hasMarkdownType(): Boolean = fileType is MarkdownFileType
