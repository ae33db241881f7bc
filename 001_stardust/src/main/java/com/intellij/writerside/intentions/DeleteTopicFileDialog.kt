/*
 * Confirmation dialog for deleting a topic or library file, whose show-again option is stored in
 * the Writerside settings. The stored confirmation type decides whether the dialog appears at all.
 * The user's choice is written back to that setting.
 */
package com.intellij.writerside.intentions

import com.intellij.util.ui.OptionsMessageDialog
import com.intellij.writerside.settings.TopicFileDeletionConfirmationType.ASK
import com.intellij.writerside.settings.TopicFileDeletionConfirmationType.DELETE_SILENTLY
import com.intellij.writerside.settings.TopicFileDeletionConfirmationType.KEEP_SILENTLY
import com.intellij.writerside.settings.WritersideSettings.Companion.getInstance
import stardust.ui.icons.StardustIcons.WritersideWindowConfirmation
import stardust.util.StardustBundle.message

internal class DeleteTopicFileDialog(topic: String, private val isLibrary: Boolean) :
  OptionsMessageDialog(
    null,
    if (isLibrary)
      message("RemoveTopicFileDialog.delete.library.file.message", topic)
    else
      message("RemoveTopicFileDialog.delete.topic.file.message", topic),
    if (isLibrary)
      message("RemoveTopicFileDialog.delete.library.file.title")
    else
      message("RemoveTopicFileDialog.delete.file.title"),
    WritersideWindowConfirmation
  ) {
  init {
    init()
  }

  /**
   * The dialog shows only while the stored setting is ASK; DELETE_SILENTLY or KEEP_SILENTLY
   * suppress it.
   */
  override fun isToBeShown(): Boolean = getInstance().topicFileDeletionConfirmation == ASK

  /**
   * Leaving the option on stores ASK. Turning it off records the button pressed: OK maps to
   * DELETE_SILENTLY and cancel to KEEP_SILENTLY.
   */
  override fun setToBeShown(value: Boolean, onOk: Boolean) {
    getInstance().topicFileDeletionConfirmation =
      if (value)
        ASK
      else
        if (onOk) DELETE_SILENTLY else KEEP_SILENTLY
  }

  /**
   * Without this, turning the option off and pressing the keep button would not be saved, so
   * KEEP_SILENTLY could never be stored.
   */
  override fun shouldSaveOptionsOnCancel(): Boolean = true

  override fun getOkActionName(): String = if (isLibrary) message("RemoveTopicFileDialog.delete.library.file") else message("RemoveTopicFileDialog.delete.topic.file")

  override fun getCancelActionName(): String = if (isLibrary) message("RemoveTopicFileDialog.keep.library.file") else message("RemoveTopicFileDialog.keep.topic.file")
}
