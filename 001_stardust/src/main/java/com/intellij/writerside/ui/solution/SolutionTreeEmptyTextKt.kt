/*
 * Sets up the text the solution tree shows while it is empty: a link that pops up a menu of ways
 * to add documentation, and a link that opens a getting-started page in the browser. The menu is
 * built from anonymous action groups, and their children are created each time they are requested.
 * In the standalone IDE the "add to this project" entries sit at the top level; elsewhere they
 * form a popup submenu beside an action that creates a new project. Each leaf action hands off to
 * the tree, a wizard, the new-project action or the API-doc generation dialog.
 */
package com.intellij.writerside.ui.solution

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.awt.RelativePoint
import com.intellij.writerside.WritersideStandaloneIdeChecker
import com.intellij.writerside.analytics.ApiGenerateDocActionUsageCollector
import com.intellij.writerside.onboarding.ShowWelcomeAction
import com.intellij.writerside.ui.SimpleWizard
import com.intellij.writerside.ui.apidoc.generation.ApiDocGenerationDialogData
import com.intellij.writerside.ui.apidoc.generation.ApiGenerationDialog
import com.intellij.writerside.ui.apidoc.generation.generateInstance
import java.awt.MouseInfo
import java.util.Optional
import stardust.util.StardustBundle

@JvmName("setUpEmptyText")
fun ISolutionTree.setUpEmptyText() {
    statusTextWhenEmpty.apply {
        setText(StardustBundle.message("ui.no.documentation.added"))
        // The popup takes its data context from the tree component and opens at the mouse pointer,
        // where the link was just clicked; the last argument keeps disabled actions visible.
        appendLine(StardustBundle.message("ui.add.documentation"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            JBPopupFactory.getInstance().createActionGroupPopup(
                null,
                createAddDocumentationActionGroup(),
                DataManager.getInstance().getDataContext(component),
                JBPopupFactory.ActionSelectionAid.MNEMONICS,
                true
            ).show(RelativePoint(MouseInfo.getPointerInfo().getLocation()))
        }
        // The empty line separates the add-documentation link from the getting-started link.
        appendLine("")
        appendLine(AllIcons.General.ContextHelp, StardustBundle.message("ui.getting.started"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            BrowserUtil.browse(StardustBundle.message("ui.documentation.link"))
        }
    }
}

@Suppress("DialogTitleCapitalization")
private fun ISolutionTree.createAddDocumentationActionGroup(): ActionGroup = object : ActionGroup() {
    // The receiver must be a SolutionTree; the cast runs as soon as the group object is created.
    val tree = this@createAddDocumentationActionGroup as SolutionTree
    // In the standalone IDE the submenu's three actions are inlined at the top level; elsewhere
    // the submenu and a new-documentation-project action appear side by side.
    override fun getChildren(anActionEvent: AnActionEvent?): Array<AnAction> =
        if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
            createToThisProjectGroup(tree).getChildren(anActionEvent)
        } else {
            arrayOf(createToThisProjectGroup(tree), createDocumentationAction())
        }
}

@Suppress("DialogTitleCapitalization")
private fun createToThisProjectGroup(tree: SolutionTree): ActionGroup =
    object : ActionGroup(StardustBundle.message("ui.add.to.this.project"), true) {
        override fun getChildren(anActionEvent: AnActionEvent?): Array<AnAction> =
            arrayOf(createNewAction(tree), createFromExistingAction(tree), createApiDocAction(tree))
    }

private fun createNewAction(tree: SolutionTree): AnAction =
    object : AnAction(StardustBundle.message("ui.add.to.this.project.new")) {
        override fun actionPerformed(anActionEvent: AnActionEvent) {
            tree.createWrsInstanceInteractive(false)
        }
    }

private fun createFromExistingAction(tree: SolutionTree): AnAction =
    object : AnAction(StardustBundle.message("ui.add.to.this.project.from.existing.sources")) {
        override fun actionPerformed(e: AnActionEvent) {
            SimpleWizard.createInstanceFromMdFiles(tree).showAndDoOkAction()
        }
    }

private fun createDocumentationAction(): AnAction =
    object : AnAction(StardustBundle.message("ui.create.new.documentation.project")) {
        override fun actionPerformed(anActionEvent: AnActionEvent) {
            val actionManager = ActionManager.getInstance()
            // Falls back to the NewDirectoryProject action when no NewProject action is
            // registered, and runs the chosen action with the same event.
            val realAction = Optional.ofNullable(actionManager.getAction("NewProject"))
                .orElseGet { actionManager.getAction("NewDirectoryProject") }
            realAction.actionPerformed(anActionEvent)
            // Once the new-project action has run, any open onboarding page for the event's
            // project is reloaded on its add-topics page.
            anActionEvent.project?.let {
                ShowWelcomeAction.reloadOnboardingIfOpened(it, ShowWelcomeAction.TargetPage.ADD_TOPICS_PAGE)
            }
        }
    }

private fun createApiDocAction(tree: SolutionTree): AnAction {
    return object : AnAction(StardustBundle.message("ApiDocGeneratorAction.title")) {
        override fun actionPerformed(e: AnActionEvent) {
            // The menu opening is logged before the dialog appears, so a cancelled dialog is still
            // counted.
            ApiGenerateDocActionUsageCollector.logMenuOpened(ApiGenerateDocActionUsageCollector.ApiDocGenerationType.NEW_DOCUMENT)
            val project = tree.solution.ideaProject
            val data: ApiDocGenerationDialogData? = ApiGenerationDialog(project).showAndGetData()
            // A null result means the dialog was cancelled, and then no instance is generated.
            data?.let {
                it.generateInstance(tree, project)
            }
        }
    }
}
