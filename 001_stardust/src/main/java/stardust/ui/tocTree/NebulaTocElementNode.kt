/*
 * Wraps one TocElement as a tree node and computes its key, descriptor, node type and displayed
 * title once, at construction. It keeps smart pointers to the element's base PSI element and to an
 * enclosing include tag, and turns them back into DOM elements only when asked. Children are built
 * on the first getChildren call, and building them also builds every child's own subtree. The
 * displayed text is set during init and set again by updateTocElementDescriptor.
 */
package stardust.ui.tocTree

import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomManager
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.model.ModelIncludeTagElement
import nebula.core.model.originalPsiFile
import nebula.util.ReadActionHelper
import nebula.util.fastReadActionIfNeeded
import stardust.project.dom.config.items.trees.Include

class NebulaTocElementNode(
  project: Project,
  parent: BaseTocTreeNode?,
  product: ProductProfile,
  tocElement: TocElement,
  val module: String?,
  titlesMetadata: TitlesMetadata?,
) : BaseTocTreeNode(project, parent), ITocElementNode {
  val topicFileName: String? = tocElement.topic
  val externalUrl: String? = tocElement.url
  val originalPsiFile =
    tocElement.originalPsiFile
  /**
   * A missing property gives false, and any value other than "true" in any letter case also gives
   * false.
   */
  val isForLibrary = product.getProperty("is-library")?.toBoolean() ?: false
  val nodeType = tocElement.getNodeType()
  val tocElementKey = tocElement.createTocElementKey()
  val tocElementDescriptor = tocElement.createTocElementDescriptor(product, titlesMetadata)
  /**
   * This is read once from the descriptor, so later title changes through
   * updateTocElementDescriptor leave it unchanged.
   */
  private val included: Boolean = tocElementDescriptor.isIncluded
  private val lazyChildren by lazy { wrapTocChildrenToNodes(product, tocElement, titlesMetadata) }

  /**
   * This is null when the element has no base element. A smart pointer is kept so the PSI element
   * can still be found after edits.
   */
  private val tocElementPointer = fastReadActionIfNeeded {
    val baseElement = tocElement.baseElement ?: return@fastReadActionIfNeeded null
    return@fastReadActionIfNeeded SmartPointerManager.createPointer(baseElement)
  }

  private val includePointer = fastReadActionIfNeeded {
    // This takes the first element in ancestors order that is an include tag and is not itself
    // included.
    val includeAncestor =
      tocElement.ancestors.firstOrNull { it is ModelIncludeTagElement && !it.isIncluded() }
    val includeAncestorBaseElement =
      includeAncestor?.baseElement ?: return@fastReadActionIfNeeded null
    return@fastReadActionIfNeeded SmartPointerManager.createPointer(includeAncestorBaseElement)
  }

  /**
   * This must come after the property initializers, because the presentation reads
   * tocElementDescriptor, tocElementKey and isForLibrary, which Kotlin sets in declaration order.
   */
  init {
    updateTemplatePresentation()
  }

  override fun asSimpleNode(): SimpleNode = this

  /**
   * This returns null when there is no pointer, the element is gone, or it is not an XmlTag. The
   * inner return exits the whole function.
   */
  override fun resolveToDomElement(): DomElement? {
    return tocElementPointer?.dereference()?.let { element ->
      val tag = element as? XmlTag ?: return null
      ReadActionHelper.wrapperSlowOperationKnownIssue {
        DomManager.getDomManager(tag.project).getDomElement(tag)
      }
    }
  }

  override fun resolveIncludeDomElement(): Include? {
    return includePointer?.dereference()?.let { element ->
      val tag = element as? XmlTag ?: return null
      ReadActionHelper.wrapperSlowOperationKnownIssue {
        DomManager.getDomManager(tag.project).getDomElement(tag) as? Include
      }
    }
  }

  /**
   * The descriptor is changed in place, then the text is rebuilt before update() so the refresh
   * shows the new title.
   */
  fun updateTocElementDescriptor(newTitle: TocElement.NebulaTitle) {
    tocElementDescriptor.title = newTitle
    updateTemplatePresentation()
    update()
  }

  /**
   * This flattens the tree in pre-order, so a node's topic comes before its descendants. A node
   * with no topic adds only its descendants. Reading children here forces them to be built.
   */
  fun getChildrenList(): List<Pair<String, NebulaTocElementNode>> =
    buildList {
      if (this@NebulaTocElementNode.topicFileName != null) {
        add(this@NebulaTocElementNode.topicFileName to this@NebulaTocElementNode)
      }
      children.filterIsInstance<NebulaTocElementNode>().forEach { child ->
        addAll(child.getChildrenList())
      }
    }

  /**
   * This is the union of dependsOn across this node and all its descendants, so duplicate names
   * appear once.
   */
  fun getDependsOn(): Set<String> =
    buildSet {
      tocElementDescriptor.title.dependsOn()?.let { addAll(it) }
      children.filterIsInstance<NebulaTocElementNode>().forEach { child ->
        addAll(child.getDependsOn())
      }
    }

  override val isIncluded get() = included
  override fun getChildren(): Array<BaseTocTreeNode> = lazyChildren
  /**
   * The text is cleared first so that repeated calls replace the title and do not add to it.
   */
  private fun updateTemplatePresentation() {
    val title = tocElementDescriptor.title
    val topic = tocElementKey.topic
    templatePresentation.clearText()
    if (title.isSynthetic && topic != null) {
      // The flag passed here is true when the topic file name ends in ".md".
      ITocElementNode.handleNoTitle(templatePresentation, title, topic.endsWith(".md"), isForLibrary)
    }
    else {
      templatePresentation.addText(title.title(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      templatePresentation.setIcon(null)
    }
  }

  /**
   * Only mouse events are consumed, and keyboard Enter events are not. The element opens only if
   * its DOM element is the stardust TocElement type.
   */
  override fun handleDoubleClickOrEnter(tree: SimpleTree, inputEvent: InputEvent) {
    if (inputEvent is MouseEvent) {
      inputEvent.consume()
    }
    val domElement = resolveToDomElement() ?: return
    (domElement as? stardust.project.dom.config.items.trees.TocElement)?.openInEditor()
  }
}
