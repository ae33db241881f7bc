/*
 * Defines the starter template: a Writerside generator that unpacks starterTemplate.zip through
 * the shared base class. It sits in the MAIN category and has its own label for the standalone
 * IDE.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.newproject.standalone.StandaloneIdeProjectGenerator
import stardust.util.StardustBundle

open class StarterProjectGenerator :
  WritersideProjectGeneratorBase(
    generatorLabel = StardustBundle.message("ui.projectTemplates.starter.label.ide"),
    projectDescription = StardustBundle.message("ui.projectTemplates.starter.description"),
    templateZip = "starterTemplate.zip"
  ) {

  override val category: StandaloneIdeProjectGenerator.Category
    get() = StandaloneIdeProjectGenerator.Category.MAIN

  /**
   * Sort key among the generators in the MAIN category.
   */
  override val sortOrderWithinCategory: Int
    get() = 10

  override val standaloneIdeSpecificLabel: String get() {
    return StardustBundle.message("ui.projectTemplates.starter.label.standalone.ide")
  }
}
