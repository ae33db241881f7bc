/*
 * Helpers that give a TocElement its node type, identity key and descriptor, and that turn a tag's
 * TocElement children into tree nodes. To build a descriptor, the code first tries a TOC-based
 * name. If there is none, it reuses the title of the matching node in the previous TitlesMetadata,
 * but only when that topic file's content hash is unchanged. Otherwise it works the title out
 * again.
 */
package stardust.ui.tocTree

import com.intellij.psi.PsiManager
import com.intellij.writerside.nebula.util.fastHash
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.config.product.getTreeNodeName
import nebula.core.config.product.getTreeNodeNameTocBased
import nebula.core.model.ModelTagElement
import nebula.util.fastReadActionIfNeeded

/**
 * The first check that matches wins. For example, an element that is both hidden and a URL becomes
 * HIDDEN.
 */
internal fun TocElement.getNodeType(): TocElementNodeType =
  when {
    isHidden() -> TocElementNodeType.HIDDEN
    isWrapper() -> TocElementNodeType.WRAPPER
    isUrl() -> TocElementNodeType.URL
    isIncluded() -> TocElementNodeType.INCLUDED
    isHome() -> TocElementNodeType.HOME
    else -> TocElementNodeType.REGULAR
  }

internal fun TocElement.createTocElementKey(): TocElementKey {
  return fastReadActionIfNeeded {
    TocElementKey(
      topic,
      getProperty("toc-title"),
      getProperty("ref"),
      if (hasProperty("_auto-generated-id")) null else getRawProperty("id"),
      module.name
    )
  }
}

internal fun TocElement.createTocElementDescriptor(product: ProductProfile, titlesMetadata: TitlesMetadata?): TocElementDescriptor {
  return fastReadActionIfNeeded {
    calculateTocElementDescriptor(this, product, titlesMetadata)
  }
}

private fun calculateTocElementDescriptor(it: TocElement, product: ProductProfile, titlesMetadata: TitlesMetadata?): TocElementDescriptor {
  val treeNodeNameTocBased = it.getTreeNodeNameTocBased(product, forToc = true)
  // A TOC-based name returns at once with hash -1, so the topic file is never read.
  if (treeNodeNameTocBased != null) return TocElementDescriptor(treeNodeNameTocBased, it.isIncluded(), -1)
  val currentHash = calculateTopicHash(it.topic, product, it.module.name)
  // The cached title is used only if it is not a TOC title and its stored hash equals currentHash.
  // Otherwise getTreeNodeName is called with forToc = false.
  val title = it.getCachedValue(titlesMetadata, currentHash) ?: it.getTreeNodeName(product, forToc = false)
  return TocElementDescriptor(title, it.isIncluded(), currentHash)
}

private fun TocElement.getCachedValue(titlesMetadata: TitlesMetadata?, currentHash: Int) : TocElement.NebulaTitle? =
  titlesMetadata?.nodeByTopicMap
    ?.get(topic)
    ?.let { it as NebulaTocElementNode }
    ?.let { it.tocElementDescriptor }
    ?.let { descriptor -> if (!descriptor.title.isTocTitle && descriptor.hash == currentHash) descriptor.title else null }

/**
 * This returns -1 when the module, the virtual file or the PSI file cannot be found. Otherwise it
 * returns fastHash of the file's full text.
 */
fun calculateTopicHash(topic: String?, product: ProductProfile, module: String?): Int {
  val virtualFile = product.solution.getHelpModuleByName(module)?.findVirtualFileForTopic(topic) ?: return -1
  val file = PsiManager.getInstance(product.solution.ideaProject).findFile(virtualFile)
  val fileText = file?.text ?: return -1
  return fileText.fastHash()
}

/**
 * The module is looked up only for children that have a base element. Other children get a null
 * module name.
 */
internal fun BaseTocTreeNode.wrapTocChildrenToNodes(product: ProductProfile, tag: ModelTagElement, titlesMetadata: TitlesMetadata?): Array<BaseTocTreeNode> {
  return tag.childElementsAsList.filterIsInstance<TocElement>().map { tocElement ->
    val module =
      tocElement.baseElement?.let { tocElement.owner.getHelpModuleForExplicitOrigin(it) }
    NebulaTocElementNode(project, this, product, tocElement, module?.name, titlesMetadata).apply {
      // build the whole subtree eagerly
      children
    }
  }.toTypedArray()
}
