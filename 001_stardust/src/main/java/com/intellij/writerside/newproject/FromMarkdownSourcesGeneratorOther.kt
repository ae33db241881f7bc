/*
 * Variant of the from-Markdown generator for IDEs other than standalone Writerside. It changes
 * only the label to the other-IDEs text and, outside the standalone IDE, shows the generic product
 * logo; settings and generation stay the same.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.WritersideStandaloneIdeChecker
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class FromMarkdownSourcesGeneratorOther : FromMarkdownSourcesGenerator() {

  override fun getName(): String = StardustBundle.message("ui.projectTemplates.fromExistingMd.label.other.ides")

  override fun getLogo(): Icon =
    if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) StardustIcons.emptyIconForStandalone()
    else StardustIcons.GenericProductLogo
}
