/*
 * Declares what a directory project generator must supply to be grouped and ordered in the
 * standalone IDE's New Project dialog.
 */
package com.intellij.writerside.newproject.standalone

import com.intellij.openapi.util.NlsActions
import com.intellij.platform.DirectoryProjectGenerator

import org.jetbrains.annotations.Nls

public interface StandaloneIdeProjectGenerator<T> : DirectoryProjectGenerator<T> {

  /**
   * The category under which this generator is grouped.
   */
  public val category: Category

  /**
   * A number representing the sort order in which this project generator will appear within the category.
   */
  public val sortOrderWithinCategory: Int

  /**
   * An optional, IDE-specific label for this generator.
   */
  @get:Nls
  @get:NlsActions.ActionText
  public val standaloneIdeSpecificLabel: String?

  public enum class Category {
    // Generators pick one of these two groups through category.
    MAIN,

    PLAYGROUND
  }
}
