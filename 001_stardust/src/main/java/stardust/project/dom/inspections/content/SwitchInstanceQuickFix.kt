/*
 * Switches the current product to an instance whose TOC holds a topic. Candidates are gathered
 * once, when the fix is built, from every help module's product list. With exactly one candidate
 * the fix names it and switches at once; otherwise it shows a numbered popup with a
 * JumpToTopicInInstanceAction for each candidate.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle

internal class SwitchInstanceQuickFix(
    val topic: Article.ArticleProxy,
    helpSolution: HelpSolution
) : LocalQuickFix {

    /**
     * A profile counts unless isLibrary() is explicitly true, so an unset value is treated as not
     * a library. Later changes to the solution are not reflected in this list.
     */
    val instancesWithTopic: List<ProductProfile> =
        helpSolution.helpModules.flatMap { it.productList().filter { it.isLibrary().value != true && it.hasDescendantTocFor(topic.id) } }

    override fun getName() =
        if (instancesWithTopic.size == 1)
            StardustBundle.message(
                /* key = */ "inspection.content.topic.not.in.current.instance.switch.to.instance.fix.name",
                /* ...params = */ instancesWithTopic.first().name,
                instancesWithTopic.first().id
            )
        else StardustBundle.message("inspection.content.topic.not.in.current.instance.switch.instance.fix.name")


    override fun getFamilyName(): String =
        StardustBundle.message("inspection.content.topic.not.in.current.instance.switch.instance.fix.family")


    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // invokeLater defers the work to the UI thread, after applyFix returns.
        ApplicationManager.getApplication().invokeLater {
            if (instancesWithTopic.size == 1) HelpSolution.getInstance(project).currentProduct =
                instancesWithTopic.first()
            else {
                // With no selected editor there is nothing to anchor the popup to, and nothing
                // happens. The popup sits at the editor component's north-east corner and uses its
                // data context, and the final true also shows disabled actions.
                val editor = FileEditorManager.getInstance(project).selectedEditor ?: return@invokeLater
                JBPopupFactory.getInstance()
                    .createActionGroupPopup(
                        StardustBundle.message("inspection.content.topic.not.in.current.instance.switch.to.instance.fix.popup.title"),
                        object : ActionGroup() {
                            override fun getChildren(e: AnActionEvent?): Array<AnAction> =
                                instancesWithTopic.map {
                                    JumpToTopicInInstanceAction(topic.id, it, project)
                                }.toTypedArray()
                        },
                        DataManager.getInstance().getDataContext(editor.component),
                        JBPopupFactory.ActionSelectionAid.ALPHA_NUMBERING,
                        true
                    ).show(RelativePoint.getNorthEastOf(editor.component))
            }

        }
    }
}
