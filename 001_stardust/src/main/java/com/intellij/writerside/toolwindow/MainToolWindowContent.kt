/*
 * Builds and runs the main Writerside tool window tab: a vertical splitter with the solution tree
 * on top and, below it, either the TOC tree of the current product or the snippet-libraries panel
 * of one module. Listeners on the project message bus drive a single refresh path (tab title,
 * bottom panel, instant preview) whenever the product, solution or Ihp changes. Two private caches
 * keep one bottom panel per product id or module name, and rebuild a panel once it no longer
 * matches or its tree is invalid. The Swing tree is only built when `content` is first read, so
 * that must happen before any method that uses `solutionTree` or `mySplitter`.
 */
package com.intellij.writerside.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content
import com.intellij.writerside.ui.solution.CreateInstanceActionGroup
import com.intellij.writerside.ui.solution.CreateLibraryAction
import com.intellij.writerside.ui.solution.ISolutionTree
import com.intellij.writerside.ui.solution.SolutionTree
import com.intellij.writerside.ui.solution.SolutionTreeModel
import com.intellij.writerside.ui.solution.createManageSolutionActionsForToolWindow
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import nebula.util.fastReadActionIfNeeded
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.HelpSolutionComponent
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.descriptor.Ihp
import stardust.project.dom.config.items.base.DomItem
import stardust.ui.tocTree.IStardustProductTree
import stardust.ui.tocTree.TocElementKey
import stardust.util.StardustBundle

class MainToolWindowContent(
    val solution: HelpSolution,
    val toolWindow: ToolWindow,
) : Disposable {
    /**
     * Both caches register themselves as Disposer children of this object, so they are released
     * together with the tool window content.
     */
    private val myTocContentPanelCache = TocContentPanelCache(this)
    private val mySnippetLibsPanelCache = SnippetLibsPanelCache(this)

    /**
     * Reading this creates `rootPanel`, which also assigns the `lateinit` fields `solutionTree`
     * and `mySplitter`.
     */
    val content: Content by lazy { createContent() }
    private val rootPanel: JComponent by lazy { createRootPanel() }
    private lateinit var mySplitter: Splitter
    /**
     * Assigned only in `createRootPanel`; reading it before `content` is touched throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var solutionTree: SolutionTree
    private var solutionTreePanel: JComponent? = null
    /**
     * Whichever panel currently fills the splitter's second slot: the TOC panel or the
     * snippet-libraries panel.
     */
    private var showedPanel: WrsTopicsPanel? = null
    private var tocContentPanel: TocContentPanel? = null
    private var snippetLibsPanel: SnippetLibrariesPanel? = null

    init {
        // Ties this object's lifetime to the tool window, so disposing the tool window disposes
        // this content and its children.
        Disposer.register(toolWindow.disposable, this)

        // Passing `this` to `connect` drops the subscription when this object is disposed.
        solution.ideaProject.messageBus.connect(this).subscribe(HelpSolutionComponent.STARDUST_INTERNAL_EVENTS, object :
            HelpSolutionComponent.StardustInternalEventsListener {
            override fun helpModuleAdded(module: HelpModule) {
                onProductSelectionChanged(module.solution.currentProduct)
            }

            override fun productSelectionChanged(product: ProductProfile?) {
                onProductSelectionChanged(product)
            }

            // A `ProductProfile` edit only renames the tab, while an `Ihp` edit rebuilds the whole
            // view for the current product.
            override fun solutionDomItemChanged(item: DomItem) {
                if (item is ProductProfile) {
                    updateContentTabName(solution.currentProduct)
                } else if (item is Ihp) {
                    onProductSelectionChanged(solution.currentProduct)
                }
            }

            override fun solutionRecreated() {
                onProductSelectionChanged(solution.currentProduct)
            }

            override fun openSnippetsLibrary(module: HelpModule) {
                showLibsTreeFor(module)
            }

            // Swaps the TOC panel back in without calling the cache, so it stays empty if no
            // product was shown yet.
            override fun showToc() {
                showedPanel = tocContentPanel
                mySplitter.secondComponent = showedPanel
            }

        })
    }

    /**
     * Left empty because the bus connection and both caches are Disposer children and are released
     * by the framework.
     */
    override fun dispose() {
    }

  /**
   * Does nothing when there is no current product; otherwise it may create a cached panel even
   * when that panel is not on screen.
   */
  fun tryOpenTreeAt(articleId: String) {
    solution.currentProduct?.let { toc ->
      myTocContentPanelCache.findOrCreateTocContentPanel(toc).tocTree.getTreeOpener().tryOpenTreeAt(articleId)
    }
  }

  fun rebuildTreeAndSelectLater(key: TocElementKey) {
    solution.currentProduct?.let { toc ->
      myTocContentPanelCache.findOrCreateTocContentPanel(toc).tocTree.rebuildTreeAndSelectLater(key)
    }
  }

    private fun createContent() =
        toolWindow.contentManager.factory.createContent(rootPanel, getMainToolWindowName(), false).also {
            it.putUserData(ToolWindow.SHOW_CONTENT_ICON, true)
            it.putUserData(DATA_KEY_WHOLE_CONTENT, this)
        }


    /**
     * Uses `solutionTree`, so `content` must already have been created.
     */
    internal fun createToolWindowGearActions(): ActionGroup {
        val actions = arrayOf<AnAction>(
            solution.createManageSolutionActionsForToolWindow(),
            Separator(),
            CreateInstanceActionGroup(solutionTree),
            CreateLibraryAction(solutionTree),
            Separator(),
        )
        return DefaultActionGroup(*actions)
    }

    @TestOnly
    fun findOrCreateTocTree(toc: ProductProfile): IStardustProductTree {
        return myTocContentPanelCache.findOrCreateTocContentPanel(toc).tocTree
    }

    @TestOnly
    fun findCurrentTocTree(): IStardustProductTree? {
        return solution.currentProduct?.let { toc ->
            myTocContentPanelCache.findOrCreateTocContentPanel(toc).tocTree
        }
    }

    /**
     * Selecting the initial product in the tree comes first, so `currentProduct` reflects it
     * before the view is refreshed.
     */
    fun restoreInitialState() {
        solutionTree.selectInitialProduct()
        solution.currentProduct?.let { onProductSelectionChanged(it) }
    }

    fun createNewToc(isLibrary: Boolean) {
        solutionTree.createWrsInstanceInteractive(isLibrary)
    }

    /**
     * Tab title, bottom panel and instant preview are updated in this order for every product or
     * solution change.
     */
    private fun onProductSelectionChanged(productProfile: ProductProfile?) {
        updateContentTabName(productProfile)
        showTocTreeFor(productProfile)
        solution.findInstantPreviewPanel()?.onProductSelectionChanged()
    }

    private fun updateContentTabName(productProfile: ProductProfile?) {
        // With no product selected, the tab falls back to the generic tool window title.
        content.displayName = productProfile?.let { getProductName(it) } ?: getMainToolWindowName()
    }

    @NlsSafe
    private fun getProductName(productProfile: ProductProfile): String {
        // The name is read under a read action if needed, the literal "IntellijIdeaRulezzz " text
        // is removed wherever it appears, and the result is padded for display.
        return fastReadActionIfNeeded { productProfile.name }!!.replace("IntellijIdeaRulezzz ", "")
            .let { MainToolWindowTabActions.padContentDisplayName(it) }
    }

    private fun createRootPanel() = JPanel().also { rootPanel ->
            rootPanel.layout = BorderLayout()

            // The cast assumes `createSolutionTree` returns the concrete `SolutionTree`.
            solutionTree = createSolutionTree(solution) as SolutionTree
            solutionTreePanel = solutionTree.component.makeScrollable()

            // Initialize splitter without children; the first one is set in refreshSolutionTreeVisibility
            mySplitter = Splitter(true, 0.3f).apply {
                dividerWidth = 3
                setShowDividerControls(false)
                setShowDividerIcon(false)
                setLayout(BoxLayout(this, BoxLayout.Y_AXIS))
                firstComponent = null // Will be set by refreshSolutionTreeVisibility
                secondComponent = null
            }
            // Puts the solution tree into the first slot right away, so the tree is visible from
            // the start.
            refreshSolutionTreeVisibility()
            rootPanel.add(mySplitter)
        }


    fun isSolutionTreeShown(): Boolean {
        return mySplitter.firstComponent != null
    }

    /**
     * Calling this again is a no-op; the TOC panel shows a top border only while the tree sits
     * above it.
     */
    fun showSolutionTree() {
        if (mySplitter.firstComponent != null) {
            return
        }
        tocContentPanel?.setShowTopBorder(true)
        mySplitter.firstComponent = solutionTreePanel
        rootPanel.revalidate();
        rootPanel.repaint();
    }

    /**
     * Clears the first slot so the bottom panel takes the full height; calling it when the tree is
     * already hidden does nothing.
     */
    fun hideSolutionTree() {
        if (mySplitter.firstComponent == null) {
            return
        }
        tocContentPanel?.setShowTopBorder(false)
        mySplitter.firstComponent = null
        rootPanel.revalidate();
        rootPanel.repaint();
    }

    /**
     * Always puts the tree back, so any product or library switch undoes an earlier
     * `hideSolutionTree`.
     */
    private fun refreshSolutionTreeVisibility() {
        mySplitter.firstComponent = solutionTreePanel
    }

    private fun showTocTreeFor(productProfile: ProductProfile?) {
        refreshSolutionTreeVisibility()
        // A null product leaves the bottom slot empty.
        tocContentPanel = productProfile?.let { myTocContentPanelCache.findOrCreateTocContentPanel(it) }
        showedPanel = tocContentPanel
        mySplitter.secondComponent = showedPanel
    }

    private fun showLibsTreeFor(module: HelpModule) {
        refreshSolutionTreeVisibility()
        snippetLibsPanel = mySnippetLibsPanelCache.findOrCreateSnippetLibsPanel(module)
        showedPanel = snippetLibsPanel
        mySplitter.secondComponent = showedPanel
    }

    private fun createSolutionTree(helpSolution: HelpSolution): ISolutionTree {
        val solutionTreeModel = SolutionTreeModel(helpSolution)
        return SolutionTree(solutionTreeModel, this)
    }

    private class TocContentPanelCache(private val myParentDisposable: Disposable) : Disposable {
        private val myByProductIdMap = mutableMapOf<String, TocContentPanel>()
        private var myIsDisposed = false

        init {
            Disposer.register(myParentDisposable, this)
        }

        /**
         * Panels are keyed by `ownerId`; for example, a cached panel for id "A" is returned only
         * if it still belongs to this exact profile and its tree is valid, otherwise it is
         * disposed and replaced under "A".
         */
        fun findOrCreateTocContentPanel(toc: ProductProfile): TocContentPanel {
            val id = fastReadActionIfNeeded { toc.ownerId }

            var result = myByProductIdMap[id]
            if (result != null && result.isForToc(toc) && !result.tocTree.isInvalid) return result

            if (result != null) {
                Disposer.dispose(result)
            }

            // The new panel is parented to the tool window content, not to this cache, so clearing
            // the map does not dispose the panels.
            return TocContentPanel(myParentDisposable, toc).also { myByProductIdMap[id] = it }
        }

        override fun dispose() {
            // Only forgets the references; the panels themselves are disposed through their own
            // parent.
            myByProductIdMap.clear()
            myIsDisposed = true
        }
    }

    private class SnippetLibsPanelCache(private val myParentDisposable: Disposable) : Disposable {
        private val myByProductIdMap = mutableMapOf<String, SnippetLibrariesPanel>()
        private var myIsDisposed = false

        init {
            Disposer.register(myParentDisposable, this)
        }

        /**
         * Same reuse rule as the TOC cache, keyed by module name and checked with `isForModule`.
         */
        fun findOrCreateSnippetLibsPanel(module: HelpModule): SnippetLibrariesPanel {
            val id = fastReadActionIfNeeded { module.name }

            var result = myByProductIdMap[id]
            if (result != null && result.isForModule(module) && !result.tocTree.isInvalid) return result

            if (result != null) {
                Disposer.dispose(result)
            }

            return SnippetLibrariesPanel(myParentDisposable, module).also { myByProductIdMap[id] = it }
        }

        override fun dispose() {
            myByProductIdMap.clear()
            myIsDisposed = true
        }
    }

    companion object {
        /**
         * Lets code holding only the `Content` tab get back this object through the user data set
         * in `createContent`.
         */
        val DATA_KEY_WHOLE_CONTENT = Key.create<MainToolWindowContent>("com.intellij.writerside.toolwindow.WholeSolutionContent")

        @NlsContexts.TabTitle
        @Nls
        private fun getMainToolWindowName(): String {
            return StardustBundle.message("writerside.main.toolwindow")
        }
    }
}
