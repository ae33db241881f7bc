/*
 * Other-IDEs variant of the sample-docs playground. It swaps in the other-IDEs label and, outside
 * standalone Writerside, replaces its parent's always-empty logo with the generic product logo.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.WritersideStandaloneIdeChecker
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class PlaygroundSampleDocsGeneratorOther : PlaygroundSampleDocsGenerator() {
  override fun getName(): String = StardustBundle.message("ui.projectTemplates.playground.documentation.label.other.ides")

  override fun getLogo(): Icon {
    return if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) StardustIcons.emptyIconForStandalone()
    else StardustIcons.GenericProductLogo
  }
}
