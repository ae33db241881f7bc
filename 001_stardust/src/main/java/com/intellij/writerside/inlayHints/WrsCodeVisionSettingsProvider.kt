/*
 * Describes the settings entry for the code vision group whose id matches the groupId in
 * WrsCodeVisionProvider, with the display name and description shown for it in settings.
 */
package com.intellij.writerside.inlayHints

import com.intellij.codeInsight.codeVision.settings.CodeVisionGroupSettingProvider

class WrsCodeVisionSettingsProvider : CodeVisionGroupSettingProvider {

  override val groupName: String
    get() = "Writerside element usages"

  override val groupId: String
    get() = "wrs.code.vision"

  override val description: String
    get() = """
        Shows usages of various Writerside elements,
        such as how many times a topic is used in instances,
        how many times a snippet is included,
        how many links point to an anchor.
        """
}
