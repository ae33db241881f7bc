/*
 * A dialog that collects a topic id and a title for a new snippet library, with the fields
 * inherited from LibraryDialog. The data property reads the current field texts, and Data passes
 * them to createSnippetLibrary.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.vfs.VirtualFile
import stardust.project.HelpModule
import stardust.util.StardustBundle

class NewLibraryDialog(module: HelpModule) : LibraryDialog(module) {
  init {
    title = StardustBundle.message("actions.new-library.dialog.title")
    init()
  }

  override val okActionText: String get() = StardustBundle.message("actions.new-library.dialog.button.ok")
  override fun getHelpId(): String = "wrs.snippetLibrary.new"

  internal val data: Data
    get() {
      // The file name is the id plus ".topic": for example, an id of "my_lib" gives
      // "my_lib.topic".
      val topicId = filenameField.text
      return Data(
        filename = "$topicId.topic",
        topicId = topicId,
        title = titleField.text,
      )
    }

  data class Data(
    val filename: String,
    val topicId: String,
    val title: String,
  ) {
    /**
     * Returns whatever createSnippetLibrary returns; NewLibraryAction ends its command when this
     * is null.
     */
    fun createSnippetLibraryForModule(module: HelpModule): VirtualFile? {
      return createSnippetLibrary(
        module,
        filename = filename,
        topicId = topicId,
        title = title,
      )
    }
  }
}
