/*
 * Shows a product's table of contents as a Swing tree. A root node feeds a StructureTreeModel,
 * which is wrapped in an AsyncTreeModel that the tree uses as its model. Resets and selection
 * restores go through TreeSelectionRestore, which is given a path finder and a reset function.
 * Node lookups and single-node updates all run on the structure model's invoker, so they are
 * ordered against model rebuilds. A changed title is computed in a non-blocking read action,
 * coalesced per file name, and then applied on that invoker.
 */
package stardust.ui.tocTree

import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.Invoker
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.util.containers.TreeTraversal
import nebula.core.config.product.TocElement
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.LinkedList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

class TocTreeImpl(val project: Project, val productId: String, parentDisposable: Disposable) : SimpleTree() {
  /**
   * Only incremented by the unit-test reset function, and read through resetCounter.
   */
  private val resetCounterCount: AtomicInteger = AtomicInteger(0)
  
  private val rootNode: RootTocTreeNode = RootTocTreeNode(project, productId)

  private val tocTreeModel = StructureTreeModel(TocTreeStructure(project, rootNode, parentDisposable), parentDisposable)
  private var asyncTreeModel: AsyncTreeModel
    get() = model as AsyncTreeModel
    set(value) {
      // The new model is installed before the old one is disposed, so the tree never holds a
      // disposed model; a previous model that is not Disposable is simply dropped.
      val oldModel = model as? Disposable
      model = value
      if (oldModel != null) Disposer.dispose(oldModel)
    }

  init {
    asyncTreeModel = AsyncTreeModel(tocTreeModel, parentDisposable)
    initTree()
  }

  /**
   * This must stay above treeSelectionRestore, because Kotlin initializes properties in
   * declaration order and that constructor call reads it. It clears the root's structure, then
   * invalidates the whole model; the returned future lets the caller wait for the rebuild.
   */
  private val resetModel: () -> CompletableFuture<*> = {
    rootNode.resetStructure()
    tocTreeModel.invalidateAsync()
  }

  private val resetModelForTests: () -> CompletableFuture<*> = {
    resetCounterCount.incrementAndGet()
    rootNode.resetStructure()
    tocTreeModel.invalidateAsync()
  }
  
  /**
   * In unit-test mode the counting reset is passed instead, so tests can check how many resets
   * happened.
   */
  private val treeSelectionRestore = TreeSelectionRestore(this, parentDisposable, invoker,
    { matcher -> doFindModelPath(matcher) },
    if (ApplicationManager.getApplication().isUnitTestMode) resetModelForTests else resetModel
  )
  
  private fun initTree() {
    isRootVisible = false
    setShowsRootHandles(true)
    cellRenderer = NodeRenderer()
  }

  internal fun getRootTocTreeNode(): RootTocTreeNode {
    return rootNode
  }

  fun invokeLater(op: () -> Unit) {
    asyncTreeModel.onValidThread { op() }
  }

  fun resetAndTryToRestoreState() {
    treeSelectionRestore.resetStructureAndRestoreState()
  }

  fun promiseFindAndSelect(matcher: TocElementKeyMatcher): Promise<TocTreeState.RestoreResult> {
    return treeSelectionRestore.promiseFindAndSelect(matcher)
  }

  private fun updateOneNode(newTitle: TocElement.NebulaTitle, oldNodeTitle: NebulaTocElementNode) {
    // Runs on the invoker; any topics the new title depends on are added to the root's metadata
    // set when that metadata exists.
    oldNodeTitle.updateTocElementDescriptor(newTitle)
    val dependsOn = newTitle.dependsOn()
    if (!dependsOn.isNullOrEmpty()) {
      rootNode.titlesMetadata?.titleDependsOnOtherTopics?.addAll(dependsOn)
    }
    // Passing false invalidates only this node, not its subtree.
    tocTreeModel.invalidateAsync(oldNodeTitle, false)
  }
  
  fun optionallyUpdateOneNode(topicFilename:String, oldNodeTitle: NebulaTocElementNode, calculateNewTitle: () -> TocElement.NebulaTitle?) {
    // The title is computed off the UI thread. It is applied only when it is non-null and differs
    // from the current title. coalesceBy keys on project, tree and file name, so rapid edits to
    // one file keep only the latest computation.
    ReadAction.nonBlocking{
      calculateNewTitle()?.let { newTitle ->
        if (newTitle.title()!=null && newTitle.title()!=oldNodeTitle.tocElementDescriptor.title.title()) 
          invoker.invoke{updateOneNode(newTitle, oldNodeTitle)}
      }
    }.coalesceBy(project, this, topicFilename).submit(AppExecutorUtil.getAppExecutorService() )
  }

  @get:TestOnly
  val resetCounter: Int
    get() = resetCounterCount.get()

  fun resetAndForceSelect(key: TocElementKey) {
    treeSelectionRestore.resetStructureAndSelectElement(key)
  }

  private val invoker: Invoker get() {
    return tocTreeModel.invoker
  }

  /**
   * Searches the model breadth-first for the first node matching [keyMatcher]
   * and resolves its path from the root.
   */
  private fun doFindModelPath(
    keyMatcher: TocElementKeyMatcher
  ): Promise<PathOfModelObjects> {
    // The promise is settled on the invoker thread, after the model has been walked there.
    val result = AsyncPromise<PathOfModelObjects>()
    invoker.invoke {

      // Breadth-first order makes the shallowest match win; for example, a key present at depth 1
      // and at depth 3 resolves to the depth-1 node. Nodes that are not NebulaTocElementNode never
      // match.
      val found: SimpleNode? = JBTreeTraverser.from<SimpleNode> { parent -> parent.children.toList() }
        .withRoots(*arrayOf<SimpleNode>(rootNode))
        .traverse(TreeTraversal.PLAIN_BFS)
        .filter { node ->
          (node as? NebulaTocElementNode)?.tocElementKey
            ?.let { keyMatcher.matches(it) }
            ?: false
        }
        .first()

      if (found == null) {
        // With no match the promise is rejected rather than resolved with an empty path.
        result.setError("Not found")
      } else {
        val pathOfModelObjects = toPathOfModelObjects(found)
        result.setResult(pathOfModelObjects)
      }
    }
    return result
  }

  private fun toPathOfModelObjects(node: SimpleNode): PathOfModelObjects {
    val path = LinkedList<SimpleNode>()
    var cur: SimpleNode? = node
    // Follows parent links up to the root, adding each node at the front. For root→A→B this gives
    // [root, A, B], the root-first order a tree path needs.
    do{
      val current = cur!!
      path.addFirst(current)
      cur = current.parent
    } while(cur != null)

    return PathOfModelObjects(path.toTypedArray<Any>() )
  }
}
