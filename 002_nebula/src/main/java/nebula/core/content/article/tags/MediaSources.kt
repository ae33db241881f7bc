package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VirtualFile

/**
 * Classifies a possibly null file by extension, case-sensitively; a null file or missing extension
 * yields false.
 */
val VirtualFile?.isHtmlFile: Boolean
  get() = this?.extension in setOf("html", "htm")

val VirtualFile?.isScriptFile: Boolean
  get() = this?.extension in setOf("js", "ts")
