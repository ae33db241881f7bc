// Stand-in for the host platform's CodeVisionGroupSettingProvider: names a group of code vision hints in the settings.
package com.intellij.codeInsight.codeVision.settings

interface CodeVisionGroupSettingProvider {
  val groupId: String

  val groupName: String

  val description: String
}
