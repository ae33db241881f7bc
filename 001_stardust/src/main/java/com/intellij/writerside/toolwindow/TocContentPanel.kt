/*
 * Shows one product profile's table of contents as an asynchronously loaded tree, with a header
 * row (greyed title on the left, action toolbar on the right) above it. The constructor ties the
 * panel's lifetime to the parent disposable, builds the tree, then places the header at the top
 * and the tree's scroll pane in the centre. The header must exist before setShowTopBorder runs,
 * because that call sets the header's border. isForToc lets a caller check whether an existing
 * panel already shows a given profile.
 */
package com.intellij.writerside.toolwindow

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.MouseInfo
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import nebula.util.fastReadActionIfNeeded
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.tocTree.IStardustProductTree
import stardust.ui.tocTree.TocTreeAsyncView
import stardust.ui.tocTree.TocTreeCollapseAllAction
import stardust.ui.tocTree.TocTreeDeleteProvider
import stardust.ui.tocTree.TocTreeExpandAllAction
import stardust.ui.tocTree.createTocTreePopup
import stardust.ui.views.dom.tree.actions.NewArticleActionGroup
import stardust.ui.views.dom.tree.actions.SyncEditorAndTreeAction
import stardust.util.StardustBundle

class TocContentPanel(parentDisposable: Disposable, toc: ProductProfile) : WrsTopicsPanel(), Disposable {

    private val myToolbarPanel: JComponent

    internal val tocTree: IStardustProductTree
    override val productId = toc.uniqueId
    /**
     * The `!!` throws when the profile has no help module, so a panel can only be built for a
     * profile that has one.
     */
    override val moduleId = toc.helpModule!!.name
    private val project = toc.project

    init {
        // Registered first, so disposing parentDisposable also disposes this panel.
        Disposer.register(parentDisposable, this)

        tocTree = TocTreeAsyncView(
            this,
            project,
            productId,
            moduleId,
            false,
            { TocTreeDeleteProvider(toc.project) },
            ::createTocTreePopup,
            { emptyText, tree ->
                emptyText.text = StardustBundle.message("ui.no.topics")
                // Shown when the tree has no topics: a message plus a link line. Clicking the link
                // opens the new-article actions as a mnemonic popup.
                emptyText.appendLine(StardustBundle.message("ui.add.first.topic"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
                    // The popup's data context comes from the tree component, so the new-article
                    // actions see the same context as actions fired from the tree.
                    val popup: ListPopup = JBPopupFactory.getInstance()
                        .createActionGroupPopup(
                            null,
                            NewArticleActionGroup.RightAligned(project, false),
                            DataManager.getInstance().getDataContext(tree.tree),
                            JBPopupFactory.ActionSelectionAid.MNEMONICS,
                            true
                        )

                    // The popup opens at the current pointer position, which is where the link was
                    // just clicked.
                    popup.show(RelativePoint(MouseInfo.getPointerInfo().location))
                }
            }
        )

        setLayout(BorderLayout())

        // Must come after tocTree is assigned: createActionToolbar reads tocTree.tree for the
        // toolbar's target component.
        myToolbarPanel = createToolbarPanel()
        // The cast on the next line always succeeds, because tocTree was just assigned a
        // TocTreeAsyncView.
        myToolbarPanel.also { add(it, BorderLayout.NORTH) }
        (tocTree as TocTreeAsyncView).scrollPanel.also { add(it, BorderLayout.CENTER) }

        setShowTopBorder(true)
    }

    /**
     * Empty because the panel releases nothing itself; as a Disposable it only marks a point in
     * the disposal tree.
     */
    override fun dispose() {}

    override fun setShowTopBorder(showBorder: Boolean) {
        // Passing false removes the border entirely rather than hiding a line.
        myToolbarPanel.border = if (showBorder) JBUI.Borders.customLineTop(JBUI.CurrentTheme.ToolWindow.borderColor()) else null
    }

    fun isForToc(toc: ProductProfile): Boolean {
        val productId = tocTree.productId
        // The module names are compared first, and `&&` short-circuits, so the read action runs
        // only when they match. A profile with no help module gives a null name and always yields
        // false. A match also requires the profile to still be valid and its ownerId to equal the
        // tree's productId.
        return toc.helpModule?.name == moduleId && fastReadActionIfNeeded { toc.isValid && productId == toc.ownerId }
    }

    /**
     * BorderLayout gives three regions: the title label on the west, an empty filler in the centre
     * that takes the spare width, and the toolbar pushed to the east.
     */
    private fun createToolbarPanel(): JComponent = JPanel().apply {
        layout = BorderLayout()

        JLabel(StardustBundle.message("writerside.main.toolwindow.table.of.contents")).apply {
            // A disabled label is drawn in the muted colour, so the title reads as a caption
            // rather than as content.
            isEnabled = false
            border = JBUI.Borders.empty(JBUI.CurrentTheme.ToolWindow.headerTabLeftRightInsets())
        }.also { add(it, BorderLayout.WEST) }

        JPanel().also { add(it, BorderLayout.CENTER) }

        add(createActionToolbar(), BorderLayout.EAST)
    }

    /**
     * Expand/collapse receive lambdas, so tocTree is read when the action runs. Targeting the tree
     * component makes all four actions take their data from the tree.
     */
    private fun createActionToolbar(): ActionToolbarImpl {
        val group: ActionGroup = DefaultActionGroup(
            listOf(
                NewArticleActionGroup.RightAligned(project, false),
                TocTreeExpandAllAction.RightAligned { tocTree },
                TocTreeCollapseAllAction.RightAligned { tocTree },
                SyncEditorAndTreeAction.RightAligned(),
            )
        )

        val toolbar = ActionToolbarImpl(MY_TOOLBAR_PLACE, group, true)
        toolbar.targetComponent = tocTree.tree
        return toolbar
    }
}

/**
 * The place string identifies this toolbar to the action system.
 */
private const val MY_TOOLBAR_PLACE = "WRS.TocContents.Toolbar";
