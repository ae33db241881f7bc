/*
 * Walks an article's model tree and gathers the virtual files its rendered content depends on.
 * These include the files that tags come from, solution-local images and videos, link targets,
 * code block sources, keymap action declarations and OpenAPI files. processAndGetFiles starts at
 * the article root, then sends the same visitor over the help solution's current product. The
 * files go into one set that is shared across both walks. The visited set makes a tag, image,
 * icon, video or link reached twice count only once.
 */
package com.intellij.writerside.nebula.services.article

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.apidoc.tags.ApiDocBase
import nebula.core.content.article.Article
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Icon
import nebula.core.content.article.tags.ImageSource
import nebula.core.content.article.tags.Img
import nebula.core.content.article.tags.LinkSummary
import nebula.core.content.article.tags.Shortcut
import nebula.core.content.article.tags.Title
import nebula.core.content.article.tags.Video
import nebula.core.content.article.tags.getDependencyFile
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelTextElement
import nebula.core.model.ModelVisitor
import nebula.core.model.getOriginalPsiFile
import nebula.core.model.hasBlankTextContent

class DependenciesCollectorVisitor(private val article: Article) : ModelVisitor() {

  private val dependencyFiles = mutableSetOf<VirtualFile>()
  // Guards against visiting the same tag more than once
  private val visited = HashSet<ModelTagElement>()

  /**
   * The article's own root file is added first; an article without a root gives an empty record,
   * and otherwise the record holds this visitor's collected set.
   */
  fun processAndGetFiles(): DependenciesRecord {
    val root = article.root
    if (root == null) {
      return DependenciesRecord(article, emptySet())
    }
    root.getOriginalPsiFile()?.virtualFile?.let(::addFile)
    root.accept(this)

    // The product is walked with the same visitor, so its files join the same set and tags already
    // seen under the root are skipped.
    article.helpSolution.currentProduct?.accept(this)

    return DependenciesRecord(article, dependencyFiles)
  }

  /**
   * Plain elements add no file and only pass the walk on to their children.
   */
  override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
    element.acceptChildren(this)
  }

  override fun visitTagElement(element: ModelTagElement) {
    // HashSet.add returns false for a tag already present, which stops repeated work on shared
    // subtrees.
    if (!visited.add(element))
      return
    element.getOriginalPsiFile()?.virtualFile?.let(::addFile)
    element.acceptChildren(this)
  }

  override fun visitImg(element: Img) {
    if (!visited.add(element))
      return
    // Building a set drops duplicate and null sources before they are filtered by kind.
    processMediaSources(setOf(
      element.primaryImageSource,
      element.primaryImageSourceDark,
      element.secondaryImageSource,
      element.secondaryImageSourceDark
    ))
  }

  override fun visitIcon(icon: Icon) {
    if (!visited.add(icon))
      return
    processMediaSources(setOf(icon.iconSource, icon.darkIconSource))
  }

  override fun visitVideo(element: Video) {
    if (!visited.add(element))
      return
    processMediaSources(setOf(
      element.videoFileSource,
      element.primaryVideoSourceDark,
      element.previewImageSource,
      element.darkPreviewImageSource,
    ))
  }

  override fun visitShortcut(element: Shortcut) {
    // Unlike the other tag visitors, this one has no visited check. It resolves the shortcut's
    // action declaration in the target keymap, adds that declaration's file and then leaves the
    // rest of the walk to the default handling.
    val targetProductKeymap = element.targetProductKeymap
    if (targetProductKeymap != null) {
      val project = article.helpSolution.ideaProject

      element.shortcutId?.let {
        val psi = targetProductKeymap.findActionDeclarationPsi(project, it)
        psi?.containingFile?.virtualFile?.let(dependencyFiles::add)
      }
    }
    super.visitShortcut(element)
  }

  override fun visitA(element: A) {
    if (!visited.add(element))
      return
    if (element.isExternal)
      return
    // The link's own target element is preferred over the root of its target article, and a link
    // with neither adds nothing.
    val targetElement = element.targetElement ?: element.targetArticle?.root ?: return
    dependencyFiles += targetElement.containerFile
    // Only links with blank text go on to pull in their title and summary content.
    if (!element.hasBlankTextContent())
      return

    // A link without text of its own takes it from its title or summary children
    element.children
      .filter { it is Title || it is LinkSummary }
      .forEach {
        dependencyFiles += it.containerFile
        it.acceptChildren(this)
      }
  }

  override fun visitCodeBlock(element: CodeBlock) {
    // Code blocks without a src add no file, and their children are not walked.
    if (element.hasSrc()) {
      val dependencyFile = element.getDependencyFile()
      if (dependencyFile != null)
        addFile(dependencyFile.virtualFile)
    }
  }

  override fun visitTextElement(element: ModelTextElement) {
    // A text node contributes both its parent tag's original file and its own container file.
    element.parent?.getOriginalPsiFile()?.virtualFile?.let(::addFile)
    element.containerFile.let(::addFile)
  }

  override fun visitApiDocBase(element: ApiDocBase) {
    // A null result is ignored by addFile.
    addFile(element.openApiVirtualFile.result)
    super.visitApiDocBase(element)
  }

  private fun addFile(file: VirtualFile?) {
    if (file != null) {
      dependencyFiles += file
    }
  }

  private fun processMediaSources(sources: Set<ImageSource?>) {
    // Only sources of the ImageFromSolution kind carry a file to add; null and other kinds are
    // dropped.
    sources.filterIsInstance<ImageSource.ImageFromSolution>().forEach {
      dependencyFiles += it.file
    }
  }
}
