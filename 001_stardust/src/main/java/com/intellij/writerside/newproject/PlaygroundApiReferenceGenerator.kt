/*
 * Playground generator that creates an API-reference sample project from the bundled
 * apiPlaygroundTemplate.zip. It passes its label, description and archive name to
 * WritersideProjectGeneratorBase, which does the generation.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.newproject.standalone.StandaloneIdeProjectGenerator
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

open class PlaygroundApiReferenceGenerator : WritersideProjectGeneratorBase(
  StardustBundle.message("ui.projectTemplates.playground.api.docs.label.standalone.ide"),
  StardustBundle.message("ui.projectTemplates.playground.api.docs.description"),
  "apiPlaygroundTemplate.zip"
) {
  override val category: StandaloneIdeProjectGenerator.Category = StandaloneIdeProjectGenerator.Category.PLAYGROUND

  /**
   * Orders this generator against the sample-docs playground, which uses 10 in the same PLAYGROUND
   * category.
   */
  override val sortOrderWithinCategory: Int = 20

  /**
   * Always an empty icon, whichever IDE is running.
   */
  override fun getLogo(): Icon = StardustIcons.emptyIconForStandalone()

  override val standaloneIdeSpecificLabel: String
    get() = StardustBundle.message("ui.projectTemplates.playground.api.docs.label.standalone.ide")
}
