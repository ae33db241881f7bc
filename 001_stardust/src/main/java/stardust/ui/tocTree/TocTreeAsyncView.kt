/*
 * Shows one product's table of contents as an asynchronously built Swing tree that supports drag
 * and drop, a popup menu and multi-selection, and keeps it current as the project changes. The
 * constructor configures the tree from TocTreeImpl, registers this view as the tree's data
 * provider and subscribes to internal solution events. Change events reach the tree either
 * directly as a rebuild or through a merging queue. That queue coalesces bursts of product and
 * topic changes before calling back into TocTreeImpl. TocTreeImpl does all rebuilding, state
 * restoring and single-node refreshing, and TocTreeNodeRenderer draws each node's icon and tooltip
 * from its node type.
 */
package stardust.ui.tocTree

import com.intellij.ide.DataManager
import com.intellij.ide.DefaultTreeExpander
import com.intellij.ide.DeleteProvider
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.render.RenderingHelper
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.toolwindow.makeScrollable
import java.awt.Graphics2D
import javax.swing.DropMode
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.ScrollPaneConstants
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeSelectionModel
import org.jetbrains.concurrency.Promise
import stardust.project.HelpSolution
import stardust.project.HelpSolutionComponent
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.containers.Vars
import stardust.project.dom.config.descriptor.Ihp
import stardust.project.dom.config.items.base.DomItem
import stardust.project.dom.content.Topic
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import stardust.ui.tocTree.IStardustProductTree.TocTreeSelection
import stardust.ui.tocTree.IStardustProductTree.TocTreeSelectionImpl

class TocTreeAsyncView(
    parentDisposable: Disposable,
    override val project: Project,
    override val productId: String,
    val moduleName: String,
    private val isLibrary: Boolean = false,
    deleteProviderProvider: () -> DeleteProvider,
    customPopup: (IStardustProductTree) -> ActionGroup,
    setEmptyText: (StatusText, IStardustProductTree) -> Unit
) : Disposable, DataProvider, IStardustProductTree {
    private val module = moduleName
    internal val treeImpl: TocTreeImpl = TocTreeImpl(project, productId, this)
    private val dataProvider: TocTreeDataProvider by lazy {
        TocTreeDataProvider(this, deleteProviderProvider)
    }

    override val tree: JTree = treeImpl
    /**
     * Updates with equal identity that arrive within 100 ms are merged, and the queue is tied to
     * this view so it stops when the view is disposed.
     */
    internal val queue: MergingUpdateQueue = MergingUpdateQueue("UpdateQueue-${productId}", 100, true, null, this)
    override val scrollPanel: JBScrollPane
    override val expander: IStardustProductTree.TreeExpander

    init {
        // Registered first so that the queue and the message bus connection, both parented to
        // this, are released together with the parent.
        Disposer.register(parentDisposable, this)

        tree.dragEnabled = true
        ClientProperty.put(tree, RenderingHelper.SHRINK_LONG_RENDERER, true)
        ClientProperty.put(tree, RenderingHelper.SHRINK_LONG_SELECTION, true)
        tree.cellRenderer = TocTreeNodeRenderer(isLibrary)
        tree.addTreeSelectionListener(RestoreSelectionListener())
        tree.expandsSelectedPaths = false
        tree.dropMode = DropMode.ON_OR_INSERT
        tree.selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION

        treeImpl.setPopupGroup(
            actionGroup = customPopup(this),
            popupPlace = POPUP_PLACE,
        )

        setEmptyText(treeImpl.getEmptyText(), this)

        // Makes getData below answer data requests that originate from the tree component.
        DataManager.registerDataProvider(tree, this)

        TocsDragAndDropHandler.setupDnd(this)

        attachUpdater()

        // scrollPanel and expander are vals, so they must be assigned exactly once here, after the
        // tree is configured.
        scrollPanel = tree.makeScrollable().apply {
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
        }
        scrollPanel.verticalScrollBar.apply {
            ClientProperty.put(this, JBScrollPane.IGNORE_SCROLLBAR_IN_INSETS, false)
        }

        expander = TocTreeExpander { tree }
    }

    override fun getData(dataId: String): Any? {
        return dataProvider.getData(dataId)
    }

    override val product: ProductProfile? get() {
        return HelpSolution.getInstance(project).getProductById(productId)
    }

    /**
     * Children registered with Disposer (the queue and the bus connection) are disposed by
     * Disposer itself.
     */
    override fun dispose() {
        // nothing to do
    }

    /**
     * Keeps the last user object of each selected path only if it is an ITocElementNode, so rows
     * holding other objects drop out of the selection.
     */
    override val tocTreeSelection: TocTreeSelection
        get() {
            val selectedNodes =
                TreeUtil.collectSelectedObjects(tree) { TreeUtil.getLastUserObject(ITocElementNode::class.java, it) }
                    .filterNotNull()
            return TocTreeSelectionImpl(this, selectedNodes)
        }

    /**
     * Only a known but empty set of connected products counts as invalid; a null set (not yet
     * known) yields false.
     */
    override val isInvalid
        get() = if (treeImpl.getRootTocTreeNode().getConnectedProducts()?.isEmpty() == true) {
            true
        } else {
            false
        }

    /**
     * A null or empty key cannot be selected, so the tree falls back to restoring its previous
     * expansion and selection state.
     */
    override fun rebuildTreeAndSelectLater(key: TocElementKey?) {
        if (key != null && !key.isEmpty) {
            treeImpl.resetAndForceSelect(key)
        } else {
            treeImpl.resetAndTryToRestoreState()
        }
    }

    override fun rebuildTreeLater() {
        treeImpl.resetAndTryToRestoreState()
    }


    /**
     * The title is computed inside the lambda handed to TocTreeImpl, which decides whether the
     * refresh happens. The node's own module is used when it has one, otherwise this view's
     * module. If the article is not found, the lambda yields null.
     */
    internal fun updateOneNodeIfNeeded(topicFilename: String, oldNodeTitle: NebulaTocElementNode) {
        treeImpl.optionallyUpdateOneNode(topicFilename, oldNodeTitle) {
            project.withNebula {
                val articleModule = oldNodeTitle.module ?: module
                val article = it.findArticle(articleModule, topicFilename)
                article?.getTitleWithDependencies(productId)
            }
        }
    }

    /**
     * Resolves to true only when the search restored a selection; every other result gives false.
     */
    override fun tryOpenTreeAt(id: String): Promise<Boolean> {
        val matcher = TocElementKey.forTopic(id).asSearchPattern()
        return treeImpl
            .promiseFindAndSelect(matcher)
            .then { it == TocTreeState.RestoreResult.RESTORED }
    }

    /**
     * Runs on the tree's own later-invocation path, so cached title metadata is dropped before the
     * rebuild reads it.
     */
    internal fun invalidateTopicTitlesAndRebuildTree() {
        treeImpl.invokeLater {
            treeImpl.getRootTocTreeNode().invalidTitlesMetadata()
            rebuildTreeLater()
        }
    }

    private fun attachUpdater() {
        HelpSolution.getInstance(project).messageBus.connect(this)
            .subscribe(
                HelpSolutionComponent.STARDUST_INTERNAL_EVENTS,
                object : HelpSolutionComponent.StardustInternalEventsListener {

                    override fun solutionDomItemChanged(item: DomItem) {
                        // A descriptor of this view's module changes the tree structure, so it
                        // rebuilds right away instead of going through the queue.
                        if (item is Ihp && item.containingModule?.name == moduleName) {
                            rebuildTreeLater()
                            return
                        }

                        if (item is ProductProfile) {
                            val connectedProducts = treeImpl.getRootTocTreeNode().getConnectedProducts()

                            // When connected products are not yet known, any product change
                            // triggers a rebuild, since relevance cannot be checked.
                            if (connectedProducts == null || connectedProducts.contains(item.containerFile)) {
                                queue.queue(
                                    ProductUpdate(productId) {
                                        rebuildTreeLater()
                                    }
                                )
                            }
                        } else if (item is Topic) {
                            processArticleChanges(item.containerFile)
                        } else if (item is Vars) {
                            // Variables can appear in any title, so all title metadata is
                            // invalidated rather than one node.
                            invalidateTopicTitlesAndRebuildTree()
                        }
                    }

                    override fun solutionMdItemChanged(virtualFile: VirtualFile) =
                        processArticleChanges(virtualFile)

                    private fun processArticleChanges(containerFile: VirtualFile?) {
                        // Changes without a file are ignored. Updates are keyed by file name, so
                        // repeated edits to the same file inside the merge window run once.
                        val fileName = containerFile?.name ?: return
                        queue.queue(
                            TopicUpdate(fileName) {
                                val rootTitleMetadata = treeImpl.getRootTocTreeNode().titlesMetadata

                                // Missing metadata, or a title that is built from other topics,
                                // cannot be patched node by node, so the whole tree is rebuilt.
                                if (rootTitleMetadata == null
                                    || rootTitleMetadata.titleDependsOnOtherTopics.contains(fileName)
                                ) {
                                    rebuildTreeLater()
                                    return@TopicUpdate
                                }
                                val treeTitle = rootTitleMetadata.nodeByTopicMap[fileName]
                                // Nodes whose TOC entry supplies its own title are skipped,
                                // because a topic edit cannot change what they show.
                                if (treeTitle != null && treeTitle.tocElementKey.tocTitle == null) {
                                    updateOneNodeIfNeeded(fileName, treeTitle)
                                }
                            }
                        )
                    }
                }
            )
    }

    internal class ProductUpdate(currentProductId: String, val consumer: () -> Unit) :
        Update(currentProductId) {
        override fun isExpired(): Boolean {
            return isDisposed
        }

        override fun run() {
            consumer.invoke()
        }

        /**
         * A pending product update rebuilds the whole tree, so it absorbs any queued product or
         * topic update; otherwise it only absorbs an update equal to itself.
         */
        override fun canEat(update: Update): Boolean {
            if (update is ProductUpdate) return true
            if (update is TopicUpdate) return true
            return this == update
        }
    }

    internal class TopicUpdate(topicFileName: String, val consumer: () -> Unit) :
        Update(topicFileName) {
        /**
         * Once disposed, the update is reported as expired.
         */
        override fun isExpired(): Boolean {
            return isDisposed
        }

        override fun run() {
            consumer.invoke()
        }

    }

    private class TocTreeNodeRenderer(private val isLibrary: Boolean): NodeRenderer() {

        override fun doPaintIcon(g: Graphics2D, icon: Icon, offset: Int) {
            // Every icon except the URL icon is pushed to the right edge, at width minus icon
            // width minus the right padding; the URL icon keeps the offset it was given.
            super.doPaintIcon(g, icon, if (icon != StardustIcons.url) width - icon.iconWidth - ipad.right else offset)
        }

        override fun customizeCellRenderer(
            tree: JTree,
            value: Any?,
            selected: Boolean,
            expanded: Boolean,
            leaf: Boolean,
            row: Int,
            hasFocus: Boolean
        ) {
            super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
            // Rows whose user object is not a NebulaTocElementNode keep the default rendering from
            // the superclass.
            val tocObject = (value as DefaultMutableTreeNode).userObject as? NebulaTocElementNode ?: return
            val topicFileName = tocObject.topicFileName
            val externalUrl = tocObject.externalUrl
            val originalPsiFile = tocObject.originalPsiFile

            setIconOnTheRight(true)
            isIconOpaque = true
            isFocusBorderAroundIcon = true

            // This is the default tooltip, which the node-type branches below may replace.
            this.toolTipText = topicFileName
            val setUpWrapper = {
                this.toolTipText = StardustBundle.message("ui.tree.tooltip.wrapper")
                icon = StardustIcons.wrapper
            }

            // Library trees only mark wrappers; hidden, URL, included and home styling is not
            // applied.
            if (isLibrary) {
                if (tocObject.nodeType == TocElementNodeType.WRAPPER) {
                    setUpWrapper()
                }
                return
            }

            when (tocObject.nodeType) {
                TocElementNodeType.HIDDEN -> {
                    topicFileName?.let {
                        this.toolTipText = StardustBundle.message("ui.tree.tooltip.hidden", it)
                    }
                    foreground = JBColor.GRAY
                }
                TocElementNodeType.WRAPPER -> {
                    setUpWrapper()
                }
                TocElementNodeType.URL -> {
                    val maxUrlLength = 50
                    externalUrl?.let {
                        // For example, a 70-character URL shows its first 50 characters plus an
                        // ellipsis, while a 30-character URL is shown whole.
                        val briefUrl = externalUrl.take(maxUrlLength) + if (externalUrl.length > maxUrlLength) "\u2026" else ""
                        this.toolTipText = StardustBundle.message("ui.tree.tooltip.url", briefUrl)
                        icon = StardustIcons.url
                    }
                }
                TocElementNodeType.INCLUDED -> {
                    originalPsiFile?.let {
                        this.toolTipText = StardustBundle.message(
                            "ui.tree.tooltip.included", topicFileName, it.name
                        )
                    }
                    // The icon is set even when no original file is known; only the tooltip
                    // depends on it.
                    icon = StardustIcons.included
                }
                TocElementNodeType.HOME -> {
                    topicFileName?.let {
                        this.toolTipText = StardustBundle.message("ui.tree.tooltip.home", it)
                    }
                    icon = StardustIcons.home
                }
                else -> Unit
            }
        }
    }

    /**
     * The tree is passed as a supplier, so expand and collapse act on the tree as it is when
     * called.
     */
    private class TocTreeExpander(tree: () -> JTree) : DefaultTreeExpander(tree), IStardustProductTree.TreeExpander
}
