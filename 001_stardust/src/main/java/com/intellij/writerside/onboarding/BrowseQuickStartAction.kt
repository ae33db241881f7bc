/*
 * Maps a quick-start link name to an analytics item and logs the click, and following the link
 * does nothing else.
 */
package com.intellij.writerside.onboarding

import com.intellij.writerside.analytics.OnboardingUsageCollector

internal class BrowseQuickStartAction(val browseItem: String) : OnboardingAction() {
  override fun perform() {
    // Unknown names return early and log nothing; for example "docs" matches nothing, and only
    // "documentation" maps to Docs.
    val item =
      when (browseItem) {
        "content" -> OnboardingUsageCollector.QuickStartItem.Content
        "topics" -> OnboardingUsageCollector.QuickStartItem.Topics
        "generate" -> OnboardingUsageCollector.QuickStartItem.Generate
        "documentation" -> OnboardingUsageCollector.QuickStartItem.Docs
        else -> return
      }
    OnboardingUsageCollector.logQuickStartClick(item)
  }
}
