/*
 * Keeps a help solution's modules and stored articles in step with file-system events. Each
 * handler finds the modules whose root contains the changed file, and then forgets one article by
 * name, forgets all of a module's articles, renames, removes or rebuilds a module, or bumps the
 * project's modification tracker for image changes. Module lookups through getContainingModules
 * return nothing while the solution is not initialized, so handlers that rely on them do nothing
 * in that state.
 */
package stardust.project

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.writerside.nebula.filetype.TopicFileType
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import nebula.core.config.descriptor.IhpModelOwner
import org.intellij.plugins.markdown.lang.MarkdownFileType
import stardust.project.content.article.model.Article
import stardust.project.content.article.model.ArticleStorage

class HelpSolutionVirtualFileListener(val solution: HelpSolution) :
  VirtualFileListener {
  private val isInactive: Boolean
    get() = !solution.isInitialized

  private fun getContainingModules(file: VirtualFile): List<HelpModule> {
    if (isInactive) return emptyList()
    // A module matches when its root is the file itself or one of its ancestors, since the strict
    // flag is false; with nested module roots, several modules can match.
    return solution.getHelpModules().filter { module ->
      VfsUtil.isAncestor(module.root, file, false)
    }
  }

  private fun canBeTopicFile(file: VirtualFile): Boolean {
    return with(file.fileType) { this is TopicFileType || this is MarkdownFileType }
  }

  /**
   * The order of steps matters. The current product is invalidated when it belongs to this module
   * or when there is none. Then the module's stored articles are forgotten, the module is
   * disposed, and only after that are listeners told its name.
   */
  private fun removeModule(module: HelpModule) {
    val name = module.name
    val currentProduct = solution.currentProduct

    if (currentProduct != null) {
      if (currentProduct.module?.name == name) solution.invalidateCurrentProduct()
    } else {
      solution.invalidateCurrentProduct()
    }

    val articleStorage = with(ArticleStorage) { solution.ideaProject.articleStorage }
    articleStorage.forgetAllArticlesForModule(name)
    Disposer.dispose(module)

    solution.fireModuleRemoved(name)
  }

  /**
   * Any module already registered under this folder's name is removed first, because the map is
   * keyed by name. The new module then revalidates its descriptor.
   */
  private fun recreateModule(root: VirtualFile) {
    root.name.let { name ->
      solution.helpModules[name]?.also { removeModule(it) }
    }

    with(solution.addHelpModule(root)) {
      revalidateDescriptor()
    }
  }

  override fun fileDeleted(event: VirtualFileEvent) {
    event.file.let { file ->
      getContainingModules(file).forEach {
        // Branches are checked in order. A topic-type file only forgets its article, even if it is
        // a root. A deleted root removes the whole module. Any other directory drops the module's
        // articles when it lies in a topics folder.
        when {
          canBeTopicFile(file) -> {
            Article.forgetArticle(it, file.name)
          }

          file == it.root -> {
            removeModule(it)
          }

          file.isDirectory -> {
            processTopicFolders(it, file)
          }

          else -> {}
        }
      }
    }
  }

  override fun fileCreated(event: VirtualFileEvent) {
    event.file.let { file ->
      if (file.isDirectory) {
        if (file in solution.findHelpModuleRoots(file)) {
          recreateModule(file)
        }
      } else {
        // A new descriptor file rebuilds the module rooted at its parent folder; any other new
        // file may be an image.
        if (file.name in IhpModelOwner.DESCRIPTOR_FILENAMES) {
          recreateModule(file.parent)
        } else {
          dropNebulaImageCacheIfNecessary(event)
        }
      }
    }
  }

  override fun fileMoved(event: VirtualFileMoveEvent) {
    event.file.let { file ->
      if (canBeTopicFile(file)) {
        event.oldParent.also { oldParent ->
          for (module in getContainingModules(oldParent)) {
            // The article is forgotten only when the file's new location is outside every topics
            // folder of the module it left.
            if (module.topicsFolders.all { topicFolder -> !VfsUtil.isAncestor(topicFolder, file, true) }) {
              Article.forgetArticle(module, file.name)
            }
          }
        }
      } else if (file.isDirectory) {
        val containingModules = getContainingModules(file)

        for (module in containingModules) {
          if (file == module.root) {
            module.revalidateDescriptor()
          }
        }

        // The old parent may have lost topic files, so modules containing it drop their articles
        // when it lies in a topics folder.
        getContainingModules(event.oldParent).forEach { processTopicFolders(it, event.oldParent) }
      } else {
        dropNebulaImageCacheIfNecessary(event)
      }
    }
  }

  override fun propertyChanged(event: VirtualFilePropertyEvent) {
    event.file.let {file ->

      if (event.propertyName == VirtualFile.PROP_NAME && event.oldValue != event.newValue) {
        val containingModules = getContainingModules(file)

        for (module in containingModules) {
          if (canBeTopicFile(file)) {
            Article.forgetArticle(module, event.oldValue as String)
          } else if (file == module.root) {
            // The entry is taken out under the old name and stored again under the new one,
            // because the map is keyed by name.
            solution.helpModules.remove(module.name)
            module.setName(event.newValue as String)
            solution.helpModules[module.name] = module
          } else if (file.isDirectory) {
            getContainingModules(file.parent).forEach { processTopicFolders(it, file.parent) }
          }
        }

        dropNebulaImageCacheIfNecessary(event)
      }
    }
  }

  private fun processTopicFolders(parentModule: HelpModule, file: VirtualFile) {
    // Because the strict flag is false, the topics folder itself counts, as do folders inside it.
    val hasTopicFolder = parentModule.topicsFolders.any { VfsUtil.isAncestor(it, file, false) }

    if (hasTopicFolder) {
      with(ArticleStorage) { solution.ideaProject.articleStorage }
        .forgetAllArticlesForModule(parentModule.name)
    }
  }

  private fun dropNebulaImageCacheIfNecessary(fileChange: VirtualFileEvent) {
    fileChange.file.let { file ->
      val isInAnyModule = getContainingModules(file.parent).any { mod ->
        mod.getImagesFolders().any { folder ->
          VfsUtil.isAncestor(
            folder,
            file,
            false
          )
        }
      }

      // Only files inside an images folder of a module containing the file's parent reach the
      // tracker.
      if (!isInAnyModule) return
      HelpSolutionProvider.getInstance(solution.ideaProject).incModificationTracker()
    }
  }
}
