/*
 * Playground generator that creates a sample documentation project from the bundled
 * playgroundTemplate.zip. It passes its label, description and archive name to
 * WritersideProjectGeneratorBase, which does the generation.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.newproject.standalone.StandaloneIdeProjectGenerator
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

open class PlaygroundSampleDocsGenerator : WritersideProjectGeneratorBase(
  StardustBundle.message("ui.projectTemplates.playground.documentation.label.standalone.ide"),
  StardustBundle.message("ui.projectTemplates.playground.documentation.description"),
  "playgroundTemplate.zip"
) {
  override val category: StandaloneIdeProjectGenerator.Category = StandaloneIdeProjectGenerator.Category.PLAYGROUND

  /**
   * Uses 10, against the API-reference playground's 20, within the PLAYGROUND category.
   */
  override val sortOrderWithinCategory: Int = 10

  /**
   * Always an empty icon, whichever IDE is running.
   */
  override fun getLogo(): Icon = StardustIcons.emptyIconForStandalone()

  override val standaloneIdeSpecificLabel: String
    get() = StardustBundle.message("ui.projectTemplates.playground.documentation.label.standalone.ide")
}
