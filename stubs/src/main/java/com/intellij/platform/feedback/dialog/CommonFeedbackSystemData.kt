// Stand-in for the host platform's CommonFeedbackSystemData: the system facts (OS, Java, memory) sent with a feedback report.
package com.intellij.platform.feedback.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

class CommonFeedbackSystemData(
  val osVersion: String,
  val javaVersion: String,
  val memoryMb: Long,
  val cores: Int,
) : SystemDataJsonSerializable {
  override fun toJsonFields(): Map<String, String> = linkedMapOf(
    "os_version" to osVersion,
    "java_version" to javaVersion,
    "memory_mb" to memoryMb.toString(),
    "cores" to cores.toString(),
  )

  companion object {
    @JvmStatic
    fun getCurrentData(): CommonFeedbackSystemData = CommonFeedbackSystemData(
      System.getProperty("os.name") + " " + System.getProperty("os.version"),
      System.getProperty("java.version"),
      Runtime.getRuntime().maxMemory() / (1024 * 1024),
      Runtime.getRuntime().availableProcessors(),
    )
  }
}

/** Shows the system data that will be sent with the report. */
fun showFeedbackSystemInfoDialog(project: Project?, systemInfoData: CommonFeedbackSystemData) {
  Messages.showInfoMessage(project, systemInfoData.toJsonFields().entries.joinToString("\n") { "${it.key}: ${it.value}" }, "System Information")
}
