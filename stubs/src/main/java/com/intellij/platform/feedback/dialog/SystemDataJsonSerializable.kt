// Stand-in for the host platform's SystemDataJsonSerializable: system data sent with a feedback report.
package com.intellij.platform.feedback.dialog

interface SystemDataJsonSerializable {
  fun toJsonFields(): Map<String, String>
}
