/*
 * Imports a chosen set of Markdown files into a help module and then adds them to a table of
 * contents. importFiles copies each file into the first topic folder, running it through
 * ImportMdTransformer with shared topic and image rename maps, and then copies any referenced
 * local media that exists into the first image folder. addToToc must run after importFiles,
 * because the start topic is picked from the destination paths that importFiles records. Its TOC
 * entries mirror the checked nodes of the settings' file tree, and each leaf's Markdown file is
 * passed to the overridable adaptFile hook.
 */
package com.intellij.writerside.imports.markdown

import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.io.createDirectories
import com.intellij.writerside.ui.checkboxTree.PathNode
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.copyTo
import kotlin.io.path.div
import kotlin.io.path.exists
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension
import kotlin.io.path.reader
import kotlin.io.path.writer
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.project.HelpModule
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.getImagesFolders

open class MdFilesImporter(
  val settings: ImportSettings, val helpModule: HelpModule? = null,
) {
  /**
   * Read on every access, so a null moduleDir only throws when a fallback folder is actually
   * built.
   */
  private val moduleDir: Path get() = settings.moduleDir!!
  private val copyFromRoot: Path get() = settings.copyFromRoot!!

  private val myImportedTopics = mutableListOf<Path>()
  /**
   * Prefers a topic named "index" in any letter case, so "INDEX.md" wins over an earlier "a.md";
   * otherwise it takes the first imported destination, and it is null before importFiles has run.
   */
  private fun getStartTopic(): Path? = myImportedTopics.firstOrNull { it.nameWithoutExtension.equals("index", ignoreCase = true) }
                                       ?: myImportedTopics.firstOrNull()

  /** Here there is no perfect order of files, so just sort them by the depth and by the name */
  internal fun inorderPathComparator(a: Path, b: Path): Int {
    // Shallower paths sort first, so "a/z.md" (2 name elements) comes before "a/b/c.md" (3); paths
    // of equal depth fall back to Path ordering.
    val depth = a.nameCount.compareTo(b.nameCount)
    if (depth != 0) return depth
    return a.compareTo(b)
  }

  fun importFiles() {
    val collectedMedia = mutableSetOf<Path>()

    val sortedFiles = settings.files.distinct().sortedWith(TopicPathComparator(this))
    // Each lookup assigns a name, so every topic is named in sorted order before any transformer
    // resolves links to it.
    sortedFiles.forEach { topicRenaming[it] } // fill the templated filenames before the ImportMdTransformer is run

    val destinationPaths = sortedFiles.map { file ->
      val destinationFile = fileDestination(file, topicDestinationDirs.first(), topicRenaming)
      destinationFile.createFileIfNotExists()
      file.reader().use { reader ->
        destinationFile.writer().use { writer ->
          val transform = ImportMdTransformer(
            from = reader,
            to = writer,
            currentFile = file,
            webRoot = copyFromRoot,
            topicRenaming = TopicNameLookup(topicRenaming),
            imageRenaming = ImageNameLookup(imageRenaming)
          )
          transform.transform()
          // Normalizing first lets the set treat "img/../img/x.png" and "img/x.png" as one file.
          collectedMedia.addAll(transform.collectedLocalMedia.map { it.normalize() })
        }
      }
      destinationFile
    }
    if (settings.copyReferencedMedia) collectedMedia.forEach { file ->
      if (!file.exists()) return@forEach
      val dest = fileDestination(file, mediaDestinationDirs.first(), imageRenaming)
      // The image rename map is built with the existing media files, so a clash here means that
      // map failed.
      if (dest.exists()) error("The destination $dest should not collide because of renaming. This is a bug.")
      val parent = dest.parent
      parent.createDirectories()
      file.copyTo(dest)
    }
    // Recorded only after every file is written; getStartTopic reads this list.
    myImportedTopics.addAll(destinationPaths)
  }

  private val topicRenaming: FilenameMap by lazy { FilenameMap(copyFromRoot, existingTopicFiles, TopicNameWhitespaceReplacer) }
  private val imageRenaming: FilenameMap by lazy { FilenameMap(copyFromRoot, existingMediaFiles, ImageNameWhitespaceReplacer) }

  protected open fun adaptFile(file: MarkdownFile) {}

  /**
   * Evaluated at construction, so with no module topic folders settings.moduleDir must already be
   * non-null.
   */
  private val topicDestinationDirs = helpModule?.getTopicsFolderPaths() ?: listOf(moduleDir / "topics")
  private val existingTopicFiles by lazy {
    helpModule?.getTopicsFolderPaths()?.flatMap { root ->
      Files.walk(root).use { stream -> stream.filter { it.isRegularFile() }.toList() }
    } ?: emptyList()
  }

  private val mediaDestinationDirs = helpModule?.getImagesFolderPaths() ?: listOf(moduleDir / "images")
  private val existingMediaFiles by lazy {
    helpModule?.getImagesFolderPaths()?.flatMap { root ->
      Files.walk(root).use { stream -> stream.filter { it.isRegularFile() }.toList() }
    } ?: emptyList()
  }

  private fun fileDestination(file: Path, targetRoot: Path, renaming: Map<Path, String>? = null): Path {
    // For root /docs, /docs/guide/a.md keeps "guide/a.md", while /other/x.md relativizes to
    // "../other/x.md" and keeps only "x.md".
    val relativeToImport: Path = copyFromRoot.relativize(file).let { if (it.startsWith("..")) it.fileName else it }
    // A renamed name replaces only the last element: if "guide/a b.md" maps to "a_b.md", the
    // result is targetRoot/guide/a_b.md.
    return targetRoot.resolve(renaming?.get(file)?.let { relativeToImport.parent?.resolve(it) ?: Paths.get(it) } ?: relativeToImport)
  }

  private fun HelpModule.getImagesFolderPaths(): List<Path>? = getImagesFolders().map { it.toNioPath() }.takeIf { it.isNotEmpty() }
  private fun HelpModule.getTopicsFolderPaths(): List<Path>? = topicsFolders.map { it.toNioPath() }.takeIf { it.isNotEmpty() }

  fun addToToc(parentToc: TocElement, setStartTopic: Boolean) {
    val product = parentToc.parentProduct
    val project = product.project
    // Commits pending document edits so the PSI searched below matches the files just written.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    runUndoTransparentWriteAction {
      if (setStartTopic) getStartTopic()?.name?.let { product.setStartPage(it) }
      // Only the children of the first tree root become entries; the root itself is not added.
      settings.fileTree.firstOrNull()?.getChildren()?.forEach {
        createTocElement(product, it, parentToc)
      }
    }
  }

  private fun createTocElement(product: ProductProfile, node: PathNode, parent: TocElement) {
    // A null checked state is treated as included; only an explicit false drops the node and its
    // subtree.
    if (node.checked == false) return
    if (node.isLeaf) {
      // The TOC id is the renamed file name, the same name used for the file written in
      // importFiles.
      val topicId = topicRenaming[node.value]
      parent.addChild(topicId)
      (product.getInDepthDescendants(product)
         .filterNotNull().firstOrNull { it.baseTopic?.id == topicId }
         ?.baseTopic?.associatedFile as? MarkdownFile)?.let {
        // Only runs when a TOC element with this base topic exists and its file is Markdown.
        adaptFile(it)
      }
    }
    else {
      // Folders become wrappers named after the folder, and their children nest inside them.
      val wrapper = parent.addWrapper(node.value.name)
      node.getChildren().forEach { createTocElement(product, it, wrapper) }
    }
  }

  companion object {
    @JvmStatic
    internal fun getMdFilesImporter(settings: ImportSettings, helpModule: HelpModule? = null): MdFilesImporter {
      // The registry flag is off by default, and it selects the TGDPFilesImporter variant.
      return if (Registry.`is`("wrs.special.markdown.import", false)) {
        TGDPFilesImporter(settings, helpModule)
      }
      else {
        MdFilesImporter(settings, helpModule)
      }
    }
  }
}
