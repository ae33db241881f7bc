/*
 * Other-IDEs variant of the API-reference playground. It swaps in the other-IDEs label and,
 * outside standalone Writerside, replaces its parent's always-empty logo with the generic product
 * logo.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.WritersideStandaloneIdeChecker
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class PlaygroundApiReferenceGeneratorOther : PlaygroundApiReferenceGenerator() {
  override fun getName(): String = StardustBundle.message("ui.projectTemplates.playground.api.docs.label.other.ides")

  override fun getLogo(): Icon {
    return if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) StardustIcons.emptyIconForStandalone()
    else StardustIcons.GenericProductLogo
  }
}
