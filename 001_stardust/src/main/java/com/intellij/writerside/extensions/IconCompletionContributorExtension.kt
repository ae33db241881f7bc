/*
 * Declares an extension point through which other plugins contribute icon files. Each contributor
 * receives the project and a name filter and returns ExternalFile entries, and callers look up
 * contributors through EP_NAME.
 */
package com.intellij.writerside.extensions

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

import java.io.InputStream

import javax.swing.Icon

interface IconCompletionContributorExtension {

  fun getIconCompletionElements(project: Project, iconNameFilter: (String) -> Boolean): List<ExternalFile>

  data class ExternalFile(
    val fullFileName: String,
    val weight: Int,
    val fileNameToInputStreamProvider: Map<String, () -> InputStream?>,
    val typeText: String = "",
    val icon: Icon? = null,
  )

  companion object {

    val EP_NAME: ExtensionPointName<IconCompletionContributorExtension> =
      ExtensionPointName.create("writerside.icon.completion.contributor.extension")

  }

}
