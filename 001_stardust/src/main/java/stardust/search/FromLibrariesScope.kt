/*
 * Search scope that keeps only library articles belonging to the given help module. contains
 * filters by topic-folder ancestry first, then probes the first 1000 characters for the marker
 * text. Only after both pass does it parse the file into an Article, so most files are rejected
 * without PSI work.
 */
package stardust.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import java.io.IOException
import stardust.project.HelpModule
import stardust.util.StardustBundle

internal class FromLibrariesScope(
  project: Project,
  private val myModule: HelpModule,
) : GlobalSearchScope(project) {
  override fun isSearchInLibraries(): Boolean {
    return false
  }

  override fun isSearchInModuleContent(aModule: Module): Boolean {
    return true
  }

  override fun getDisplayName(): String {
    return StardustBundle.message("ProductSearchScopesProvider.scope.topics.from.libraries")
  }

  override fun contains(file: VirtualFile): Boolean {
    val isTopicFile = myModule.topicsFolders.any { folder: VirtualFile ->
      folder.isDirectory && VfsUtilCore.isAncestor(folder, file, false)
    }

    try {
      if (isTopicFile) {
        val limitedText = VfsUtilCore.loadText(file, 1000)

        // The marker must fall within the first 1000 characters, so a library article with it
        // placed later is excluded.
        if (limitedText.contains("is-library")) {
          val article = myModule.findArticle(file)
          return article != null && article.isLibrary && myModule == article.helpModule
        }
      }
    }
    catch (e: IOException) {
      // A read failure surfaces as an unchecked exception rather than as a false result.
      throw RuntimeException(e)
    }

    return false
  }


}
