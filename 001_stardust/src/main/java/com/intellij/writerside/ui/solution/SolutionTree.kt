/*
 * Shows a help solution's modules, instances and libraries in a Swing tree backed by an
 * asynchronous model, and turns the user's selection into the solution's current product.
 * Selection handling remembers the last chosen instance node in an atomic reference. That
 * reference is reused by the data provider and by the second-click check, which publishes a TOC
 * event instead of reselecting. Instance creation validates dialog data, creates the instance in
 * an existing or new first module, refreshes the model and schedules selection of the new node. An
 * updater listens on the solution's internal event bus for the lifetime of the given disposable.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ide.DataManager
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.PopupHandler
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.writerside.onboarding.ShowWelcomeAction
import com.intellij.writerside.ui.solution.ISolutionTree.Companion.DATA_KEY_SELECTED_NODES
import com.intellij.writerside.ui.solution.ISolutionTree.Companion.DATA_KEY_SELECTED_PRODUCT_NODES
import com.intellij.writerside.ui.solution.ISolutionTree.Companion.DELETE_PROVIDER
import com.intellij.writerside.ui.solution.changes.ConfigureInstanceDialog
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.createHelpInstance
import com.jetbrains.rd.util.AtomicReference
import nebula.util.ReadActionHelper
import nebula.util.fastReadActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.HelpSolutionComponent
import stardust.project.getHelpModuleForNewInstance
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.descriptor.ProductsSource
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreeSelectionModel

class SolutionTree(
  val solutionTreeModel: SolutionTreeModel,
  disposable: Disposable,
) : Tree(AsyncTreeModel(solutionTreeModel, disposable)), ISolutionTree {
  /**
   * Instance node whose product was last made current; the selection listener compares each new
   * selection against it.
   */
  private val selectedProductNode = AtomicReference<InstanceNode?>(null)
  val solution: HelpSolution
    get() = solutionTreeModel.solution
  private val project: Project
    get() = solution.ideaProject

  override val component: JComponent
    get() = this

  override val statusTextWhenEmpty: StatusText
    get() = emptyText

  /**
   * Created only on first request, both for the data provider and for direct callers.
   */
  override val deleteProvider: DeleteProvider by lazy { SolutionTreeDeleteProvider(project) }

  init {
    initTree()

    // Tying the connection to the disposable ends the updater's subscription together with the
    // tree.
    val connection = solution.messageBus.connect(disposable)
    connection.subscribe(HelpSolution.STARDUST_INTERNAL_EVENTS, createUpdater())
  }

  private fun initTree() {
    this.isRootVisible = false
    this.showsRootHandles = true

    this.cellRenderer = MyRenderer()
    // The listener and the data provider read a single selected node, so only one selection is
    // allowed.
    this.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION

    putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
    PopupHandler.installPopupMenu(this, createSolutionTreePopupMenu(), "WRS.SolutionsTree.Popup")
    DataManager.registerDataProvider(this) { getData(it) }
    setUpEmptyText()

    // Resolution order: a libraries node publishes the snippet-library event and never changes the
    // current product. Next, a module that is the parent of the remembered instance keeps that
    // instance. Otherwise the target is the selected instance node or the selected node's first
    // instance child.
    addTreeSelectionListener { e ->
      val selectedTreeNode: SolutionTreeNode? = selectedSolutionTreeNode
      val previouslySelectedInstanceNode: InstanceNode? = selectedProductNode.get()

      if (selectedTreeNode is LibrariesNode) {
        selectedTreeNode.findModule()?.let { module ->
          solution.messageBus
            .syncPublisher(HelpSolution.STARDUST_INTERNAL_EVENTS)
            .openSnippetsLibrary(module)
        }
        return@addTreeSelectionListener
      }

      // For example, clicking the module that holds the current instance does not switch to that
      // module's first instance.
      if (selectedTreeNode is ModuleNode && previouslySelectedInstanceNode?.parent as? ModuleNode == selectedTreeNode) {
        /** keep previous selection */
        return@addTreeSelectionListener
      }

      val instanceNode: InstanceNode? = when (selectedTreeNode) {
        is InstanceNode -> selectedTreeNode
        else -> selectedTreeNode?.childrenList?.filterIsInstance<InstanceNode>()?.firstOrNull()
      }

      /** trigger toc toggle on the second click */
      if (instanceNode?.sameAs(previouslySelectedInstanceNode) == true) {
        // Reaching the same instance again, directly or through its module, only publishes showToc
        // and leaves the current product untouched.
        solution.messageBus
          .syncPublisher(HelpSolution.STARDUST_INTERNAL_EVENTS)
          .showToc()

        return@addTreeSelectionListener
      }

      // If no instance is found, neither the current product nor the remembered node changes.
      instanceNode?.findInstance()?.let {
        solution.currentProduct = it
        selectedProductNode.getAndSet(instanceNode)
      }
    }
  }

  private fun getData(dataId: String): Any? = when {
    // The selection is captured now, and slow data is later resolved against that snapshot by the
    // background data provider, not against the live tree.
    PlatformCoreDataKeys.BGT_DATA_PROVIDER.`is`(dataId) -> selectedSolutionTreeNodes.let { selection -> DataProvider { this.getSlowData(selection, it) } }

    DELETE_PROVIDER.`is`(dataId) -> deleteProvider

    else -> null
  }

  private fun getSlowData(selection: List<SolutionTreeNode>, dataId: String) = when {
    // Yields the containing file of the first selected instance's XML element; any non-instance
    // first node gives null.
    CommonDataKeys.PSI_ELEMENT.`is`(dataId) -> selection.firstOrNull()
      ?.let { it as? InstanceNode }?.findInstance()?.xmlElement?.originalElement?.containingFile

    DATA_KEY_SELECTED_NODES.`is`(dataId) -> selection
    // Returns the remembered product node rather than the current selection, wrapped as a
    // one-element list, or null before any product was chosen.
    DATA_KEY_SELECTED_PRODUCT_NODES.`is`(dataId) -> selectedProductNode.get()
      ?.let { listOf(it) }

    else -> null
  }


  override fun selectInitialProduct() {
    if (solution.helpModules.isEmpty()) return
    LOG.debug { "selectInitialProduct(): helpModules not empty" }

    // The current product's id is read under a read action when one is needed.
    val productId = fastReadActionIfNeeded { solution.currentProduct?.id?.stringValue }

    // With no current product, any instance matches, so the first one found is selected; otherwise
    // only the instance with the same id matches.
    val isInitialNode: Function1<SolutionTreeNode, Boolean> = { node ->
      (node is InstanceNode) && (productId == null || node.data.id == productId)
    }

    // The path search is asynchronous; selection happens only when its promise resolves.
    solutionTreeModel.findPath(isInitialNode).then { path -> TreeUtil.promiseSelect(this, path) }
  }

  override fun createWrsInstance(
    isLibrary: Boolean,
    instanceData: InstanceData,
    createStarterFiles: Boolean,
  ): ProductsSource {

    val success = instanceData.isValid()
    if (!success) {
      throw IllegalStateException("Invalid data from dialog")
    }

    fun exe(): ProductsSource {
      // Uses the module offered for a new instance, or creates the first module when the solution
      // has none suitable.
      val module = solution.getHelpModuleForNewInstance()
        ?: solution.setupFirstModule(FIRST_MODULE_NAME)

      return instanceData.createHelpInstance(solution, module, isLibrary, createStarterFiles)
    }

    return exe().also {
      // Refreshes the tree, schedules selection of the new node, and throws if the source did not
      // resolve.
      updateTreeAndVerify(true, instanceData, it)
      ShowWelcomeAction.reloadOnboardingIfOpened(solution.ideaProject, ShowWelcomeAction.TargetPage.ADD_TOPICS_PAGE)
    }
  }

  internal fun createWrsInstanceInteractive(isLibrary: Boolean) {
    val dialog = when (isLibrary) {
      true -> ConfigureInstanceDialog.forCreateLibrary(solution)
      false -> ConfigureInstanceDialog.forCreateInstance(solution)
    }

    // A cancelled dialog creates nothing.
    if (dialog.showAndGet()) {
      createWrsInstance(isLibrary, dialog.data)
    }
  }

  internal fun updateTreeAndVerify(selectLater: Boolean, data: InstanceData, source: ProductsSource): ProductProfile {
    // Roots are refreshed before selection is scheduled, so the predicate can find the newly
    // created node.
    solutionTreeModel.rootsChanged()

    if (selectLater) {
      selectLater { node ->
        node is InstanceNode && node.data.id == data.id
      }
    }

    // A null src means creation produced nothing, which is reported with the offending data.
    return ReadActionHelper.wrapperSlowOperationKnownIssue { source.src }.value
      ?: throw IllegalStateException("Creation of instance failed from $data")
  }

  private class MyRenderer : ColoredTreeCellRenderer() {
    override fun customizeCellRenderer(
      tree: JTree,
      value: Any?,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean,
    ) {
      // Values that are not solution nodes are left with the default empty rendering.
      val item = value as? SolutionTreeNode ?: return
      icon = item.icon
      item.renderIn(this)
    }
  }

  private fun createUpdater(): HelpSolutionComponent.StardustInternalEventsListener = SolutionTreeUpdater(this)
}
