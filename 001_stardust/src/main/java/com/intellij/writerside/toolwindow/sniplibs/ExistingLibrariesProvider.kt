/*
 * Finds snippet library topics that a help module does not yet include, grouped by help module
 * name. processUnusedLibraries runs the search on this service's background invoker under a read
 * action, then passes the map to its callback later on the UI thread, so callers get nothing on
 * return. getUnusedLibrariesForModule collects the files already in the module's library tree,
 * then lists each module's library topic and Markdown files minus those.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.search.FromLibrariesScope

@Service(Service.Level.PROJECT)
class ExistingLibrariesProvider(private val project: Project) : InvokerSupplier, Disposable {
  fun processUnusedLibraries(module: String, callback: (Map<String, List<VirtualFile>>) -> Unit) {
    // The index lookups need a read action, which this invoker gives off the UI thread.
    invoker.invoke {
      val librariesByModule = getUnusedLibrariesForModule(module)

      invokeLater {
        callback.invoke(librariesByModule)
      }
    }
  }

  internal fun getUnusedLibrariesForModule(moduleName: String): Map<String, List<VirtualFile>> {
    val solution = HelpSolution.getInstance(project)

    val currentModule = solution.getHelpModuleByName(moduleName)
    val libraryTree = currentModule?.getProductById(moduleName.getSnippetLibraryName())
    // Walks all descendants of the library tree and collects their base topics' files; if the
    // module or its tree is not found, the list is empty and nothing is filtered out.
    val alreadyAddedLibraries = libraryTree?.getIndepthChildren(libraryTree)?.mapNotNull { it.baseTopic?.containerFile } ?: emptyList()

    val addToSnippetLibraryFiles: MutableMap<String, List<VirtualFile>> = mutableMapOf()
    // Every help module gets an entry, even one whose list ends up empty.
    for (helpModule in solution.helpModules) {
      addToSnippetLibraryFiles[helpModule.name] =
        getVirtualFilesForModule(helpModule, solution)
          .filterNot { it in alreadyAddedLibraries }
          .sortedBy { it.name }
    }
    return addToSnippetLibraryFiles
  }

  private fun getVirtualFilesForModule(helpModuleByName: HelpModule, solution: HelpSolution): List<VirtualFile> {
    val libraryTopics = FilenameIndex.getAllFilesByExt(project, "topic", FromLibrariesScope(project, helpModuleByName))
    val libraryMarkdown = FilenameIndex.getAllFilesByExt(project, "md", FromLibrariesScope(solution.ideaProject, helpModuleByName))
    return libraryTopics + libraryMarkdown
  }

  private val backgroundInvoker: Invoker by lazy { Invoker.forBackgroundThreadWithReadAction(this) }

  /**
   * A single invoker is created on first use, tied to this service so it stops when the project
   * closes.
   */
  override fun getInvoker(): Invoker = backgroundInvoker

  /**
   * Nothing to release here, but as a Disposable this service is the parent of the background
   * invoker.
   */
  override fun dispose() {}

  companion object {
    fun get(project: Project): ExistingLibrariesProvider = project.service()

    /**
     * Sums list sizes across all keys, for example two files under one module and one under
     * another give 3.
     */
    internal fun Map<String, List<VirtualFile>>.countItems() = values.sumOf { it.size }
  }
}
