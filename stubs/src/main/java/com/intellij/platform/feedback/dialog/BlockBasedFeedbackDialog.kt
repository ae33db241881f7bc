// Stand-in for the host platform's BlockBasedFeedbackDialog: a feedback dialog made of blocks; on OK the answers and system data form a JSON report, which is written to the log (nothing is sent from here).
package com.intellij.platform.feedback.dialog

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

abstract class BlockBasedFeedbackDialog<T : SystemDataJsonSerializable>(
  protected val myProject: Project?,
  protected val myForTest: Boolean,
) : DialogWrapper(myProject) {
  protected open val myFeedbackJsonVersion: Int = 1
  protected abstract val myFeedbackReportId: String
  protected abstract val mySystemInfoData: T
  protected abstract val myShowFeedbackSystemInfoDialog: () -> Unit
  protected abstract val myTitle: String
  protected abstract val myBlocks: List<FeedbackBlock>

  override fun init() {
    title = myTitle
    super.init()
  }

  override fun createCenterPanel(): JComponent = panel {
    myBlocks.forEach { it.addToPanel(this) }
    row {
      link("View the system information sent with the feedback") { myShowFeedbackSystemInfoDialog() }
    }
  }

  /** The report: format version, report id, the blocks' answers and the system data. */
  protected fun collectDataToJsonObject(): String {
    val fields = linkedMapOf<String, String>()
    fields["format_version"] = myFeedbackJsonVersion.toString()
    fields["feedback_report_id"] = myFeedbackReportId
    myBlocks.mapNotNull { it.collectData() }.forEach { fields[it.first] = it.second }
    mySystemInfoData.toJsonFields().forEach { (key, value) -> fields["system_$key"] = value }
    return fields.entries.joinToString(",", "{", "}") { "\"${escape(it.key)}\":\"${escape(it.value)}\"" }
  }

  override fun doOKAction() {
    super.doOKAction()
    if (!myForTest) LOG.info("feedback report: " + collectDataToJsonObject())
    showThanksNotification()
  }

  protected open fun showThanksNotification() {
    Notification("Feedback In IDE", "Thank you for the feedback", "", NotificationType.INFORMATION).notify(myProject)
  }

  private fun escape(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")

  private companion object {
    val LOG = Logger.getInstance(BlockBasedFeedbackDialog::class.java)
  }
}
