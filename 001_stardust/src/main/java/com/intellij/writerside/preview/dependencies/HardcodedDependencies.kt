package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.util.ArticleUId

/**
 * The file contains all hardcode rules for dependencies add to the module to avoid some cases that we can't handle
 */
internal object HardcodedDependencies {
  /**
   * Checks that we should add [file] to the dependencies for [webId] topic
   */
  fun dependsOn(webId: ArticleUId, file: VirtualFile): Boolean {
    // Only articles whose web name ends in ".html" get these extra file dependencies; any other
    // web name always returns false.
    val isHtml = webId.articleWebName.endsWith(".html")

    if (isHtml && file.name == "buildprofiles.xml") return true
    if (isHtml && file.name == "labels.list") return true
    if (isHtml && file.name == "v.list") return true
    if (isHtml && file.name == "c.list") return true
    // Any ".tree" file counts as a dependency of every HTML article, whatever its folder.
    if (isHtml && file.name.endsWith(".tree")) return true

    return false
  }

  /**
   * Checks that we should add [file] to our dependencies, that can't be associated with pages
   */
  fun configDependsOn(file: VirtualFile): Boolean {
    // Matches files directly inside a folder named "static" whose parent folder also holds
    // "buildprofiles.xml"; a file with no parent returns false.
    return file.parent?.let { it.name == "static" && it.parent?.findChild("buildprofiles.xml") != null } ?: false // TODO: fix hardcode
  }
}
