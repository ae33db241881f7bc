/*
 * Value holder for the libraries node: it renders a localized label, followed by a grayed count
 * when the count is positive.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import stardust.util.StardustBundle

data class LibrariesTreeData(
  @NlsSafe val id: String,
  val size: Int
) {
  fun renderIn(target: ColoredTextContainer) {
    target.append(
      StardustBundle.message("writerside.main.toolwindow.snippets"),
      SimpleTextAttributes.REGULAR_ATTRIBUTES
    )
    // With size 0, which ModuleNode uses when no library tree exists, only the label is shown.
    if (size > 0) {
      target.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      val sizeText = StardustBundle.message("writerside.main.toolwindow.libraries.count", size)
      target.append(sizeText, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
  }
}
