/*
 * Describes a product's TOC tree view as a disposable component. It exposes its Swing tree, scroll
 * pane, expander and selection, and can rebuild itself or open an element by id. Opening goes
 * through getTreeOpener, whose opener calls tryOpenTreeAt on the host. If the returned promise
 * settles without true, the opener shows an error balloon naming the id and the product.
 * TocTreeSelectionImpl wraps the selected nodes, resolves them lazily to TocElement objects, and
 * answers its emptiness and inclusion queries from that resolved list.
 */
package stardust.ui.tocTree

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import kotlin.jvm.JvmField
import org.jetbrains.concurrency.Promise
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle
import stardust.util.Utils
import javax.swing.JTree

interface IStardustProductTree : Disposable {
  val productId: String

  val project: Project

  val tree: JTree

  fun rebuildTreeLater()

  fun rebuildTreeAndSelectLater(key: TocElementKey?)

  val expander: TreeExpander

  val product: ProductProfile?

  val scrollPanel: JBScrollPane

  /**
   * Each call builds a new opener bound to this tree, and the opener holds no state except the
   * host.
   */
  fun getTreeOpener(): TreeOpener {
    return TreeOpenerImpl(this)
  }

  /**
   * The promise carries whether a match was found, and TreeOpenerImpl treats any result other than
   * true as a miss.
   */
  fun tryOpenTreeAt(id: String): Promise<Boolean>

  val tocTreeSelection: TocTreeSelection

  val isInvalid: Boolean


  interface TreeExpander {
    fun expandAll()
    fun collapseAll()
  }

  interface TreeOpener {
    /**
     * The only method available to open another tree at id
     *
     * The finding request is passed on to another tree.
     */
    fun tryOpenTreeAt(id: String)

    companion object {
      @JvmField
      val TREE_OPENER = DataKey.create<TreeOpener>("tree_opener")
    }
  }

  interface TocTreeSelection {
    val selectedTreeNodes: List<ITocElementNode>
    val selectedTocElements: List<TocElement>

    fun selectionHasTreeElements(): Boolean

    fun selectionHasIncludedElements(): Boolean

    fun selectionIsEmpty(): Boolean

    fun getFirstSelectedTocElement(): TocElement? {
      return selectedTocElements.firstOrNull()
    }


    companion object {
      /**
       * The key is named after the interface's fully qualified class name.
       */
      val DATA_KEY_TOC_TREE_SELECTION: DataKey<TocTreeSelection> =
        DataKey.create<TocTreeSelection>(TocTreeSelection::class.java.getName())
    }
  }

  private class TreeOpenerImpl(private val host: IStardustProductTree) : TreeOpener {
    override fun tryOpenTreeAt(id: String) {
      val promise = host.tryOpenTreeAt(id)

      promise.onProcessed { found ->
        if (found == true) return@onProcessed

        onNotFound(id)
      }
    }

    private fun onNotFound(id: String) {

      val product = host.productId
      val project = host.project

      Utils.showError(
        StardustBundle.message("ui.no.matching.toc.element.in.product.balloon", Utils.unknownIfNull(id), product),
        project,
        null
      )
    }
  }

  class TocTreeSelectionImpl(
    private val host: IStardustProductTree,
    private val _selectedNodes: List<ITocElementNode>
  ) : TocTreeSelection {
    /**
     * Resolved once, on first access. Nodes whose DOM element is gone or is not a TocElement are
     * dropped, so this list can be shorter than the node list.
     */
    private val _selectedTocElements: List<TocElement> by lazy {
      _selectedNodes.mapNotNull { it.resolveToDomElement() as? TocElement }
    }

    override val selectedTreeNodes: List<ITocElementNode>
      get() = _selectedNodes

    override val selectedTocElements: List<TocElement>
      get() = _selectedTocElements

    /**
     * Emptiness is judged by resolved elements, not nodes. Two selected nodes that both fail to
     * resolve still count as empty.
     */
    override fun selectionIsEmpty(): Boolean {
      return _selectedTocElements.isEmpty()
    }

    override fun selectionHasTreeElements(): Boolean {
      return !selectionIsEmpty()
    }

    override fun selectionHasIncludedElements(): Boolean {
      return _selectedTocElements.any { it.isIncludedElement() }
    }

    /**
     * With host product "A", an element whose parent product id is "B" counts as included. So does
     * one whose parent product id is null.
     */
    private fun TocElement.isIncludedElement(): Boolean {
      return this.parentProduct.id.stringValue != host.productId
    }
  }


}
