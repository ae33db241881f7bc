/*
 * Creates a snippet library topic file in a help module and writes a library topic skeleton with
 * the given id and title into it.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import stardust.project.HelpModule
import stardust.project.findOrCreateDefaultTopicFolder
import stardust.util.StardustBundle
import stardust.util.Utils
import java.nio.charset.Charset

fun createSnippetLibrary(module: HelpModule, filename: String, topicId: String, title: String): VirtualFile? =
  (module.findOrCreateDefaultTopicFolder() ?: module.root).let {
    it.createFileWithContent(filename, topicId, title, module.ideaProject)
  }

private fun VirtualFile.createFileWithContent(fileName: String, topicId: String, title: String, project: Project): VirtualFile? {
  // If createFileIfNotExists yields null, the function returns null at once and writes nothing.
  return with(Utils.createFileIfNotExists(fileName, this, project) ?: return null) {
    val topicContent = libraryTemplate(
      topicId,
      "<!-- ${StardustBundle.message("actions.new-library.topic.placeholder")} -->",
      """title="${StringUtil.escapeXmlEntities(title)}""""
    )

    // Writing or refreshing may fail; the file is not returned then
    return runCatching {
      setBinaryContent(topicContent.toByteArray(Charset.forName("UTF-8")))
      // Synchronous, non-recursive refresh of just this file before it is returned.
      refresh(false, false)
      this
    }.getOrNull()
  }
}

/**
 * trimIndent drops the shared indent and the blank first line, so the XML declaration starts the
 * file; is-library="true" marks the topic as a library.
 */
private fun libraryTemplate(id: String, content: String, extraAttr: String = ""): String = """
        <?xml version='1.0' encoding='UTF-8'?>
        <!DOCTYPE topic SYSTEM "https://resources.jetbrains.com/writerside/1.0/html-entities.dtd">
        <topic xsi:noNamespaceSchemaLocation="https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd"
            xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" is-library="true" id="$id" $extraAttr>
            $content
        </topic>
    """.trimIndent()
