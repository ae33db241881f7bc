/*
 * Builds the context menus for the TOC tree and the library tree, plus a "copy special" submenu
 * nested in the TOC menu. The order of the add calls is the menu order, and separators split it
 * into groups. It also resolves the article behind the single selected TOC element for actions
 * that work on one topic.
 */
package stardust.ui.tocTree

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.writerside.intentions.SortChildrenAlphabeticallyAction
import com.intellij.writerside.toolwindow.sniplibs.AddExistingLibrariesAction
import com.intellij.writerside.toolwindow.sniplibs.NewLibraryAction
import com.intellij.writerside.toolwindow.sniplibs.RemoveLibraryAction
import com.intellij.writerside.toolwindow.sniplibs.RenameLibraryAction
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.ui.views.dom.tree.actions.DuplicateLibraryAction
import stardust.ui.views.dom.tree.actions.DuplicateTopicAction
import stardust.ui.views.dom.tree.actions.EditTitleAction
import stardust.ui.views.dom.tree.actions.GroupAction
import stardust.ui.views.dom.tree.actions.NavigateToTocElementAction
import stardust.ui.views.dom.tree.actions.NewArticleActionGroup
import stardust.ui.views.dom.tree.actions.PreviewTopicAction
import stardust.ui.views.dom.tree.actions.SetAsStartPageAction
import stardust.ui.views.dom.tree.actions.TemplateFromTopicAction
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.util.StardustBundle

fun createTocTreePopup(tree: IStardustProductTree): ActionGroup {
  // The true flag makes the group show as a named submenu rather than flattened into its parent.
  val actionGroup = DefaultActionGroup(StardustBundle.message("ui.tree.actions"), true)
  actionGroup.addSeparator()
  // Both article groups are built for the tree's project and differ only in the boolean they
  // receive.
  actionGroup.add(NewArticleActionGroup(tree.project, false))
  actionGroup.add(NewArticleActionGroup(tree.project, true))
  actionGroup.add(Separator())
  actionGroup.add(DuplicateTopicAction(tree))
  actionGroup.add(GroupAction(false))
  // Nested as its own popup group, so the copy actions appear as a submenu.
  actionGroup.add(createTocElementCopySpecialActions())
  actionGroup.add(Separator())
  actionGroup.add(PreviewTopicAction())
  actionGroup.add(Separator())
  actionGroup.add(EditTitleAction())
  // The icon is cleared on the template presentation, so this item shows no icon in this menu.
  actionGroup.add(RemoveTocElementAction().apply{templatePresentation.icon = null})
  actionGroup.add(Separator())
  actionGroup.add(SetAsStartPageAction())
  actionGroup.add(TemplateFromTopicAction())
  actionGroup.add(Separator())
  actionGroup.add(NavigateToTocElementAction())
  actionGroup.add(SortChildrenAlphabeticallyAction())
  return actionGroup
}

/**
 * Uses the same popup title as the TOC menu but holds library actions only; the duplicate action
 * is bound to the given tree.
 */
fun createLibraryTreePopup(tree: IStardustProductTree): ActionGroup {
  val actionGroup = DefaultActionGroup(StardustBundle.message("ui.tree.actions"), true)

  actionGroup.add(NewLibraryAction())
  actionGroup.add(AddExistingLibrariesAction())
  actionGroup.addSeparator()
  actionGroup.add(DuplicateLibraryAction(tree))
  actionGroup.add(GroupAction(false))
  actionGroup.add(RenameLibraryAction())
  actionGroup.addSeparator()
  actionGroup.add(RemoveLibraryAction())
  return actionGroup
}

fun createTocElementCopySpecialActions(): ActionGroup {
  return DefaultActionGroup(StardustBundle.message("ui.copy.to.clipboard.special.action.group"), true).apply {
    add(CopyTopicFileNameAction())
    add(CopyTopicFilePathAction())
    add(CopyTopicTitleAction())
    add(CopyTocOwnIdAction())
  }
}

/**
 * Returns null when the event carries no project.
 */
private fun helpSolution(event: AnActionEvent): HelpSolution? {
  return event.project?.let { HelpSolution.getInstance(it) }
}

/**
 * Resolves the article of the single selected TOC element, or null if there is none.
 */
internal fun AnActionEvent.targetArticle(): Article? {
  // Each lookup returns null early, so a missing solution, a missing or multiple selection, or an
  // element without a topic value yields no article.
  val helpSolution: HelpSolution = helpSolution(this) ?: return null
  val element = theOnlySelectedToc() ?: return null
  val articleId = element.topic.stringValue ?: return null
  val moduleId = element.parentProduct?.helpModule?.name

  // The article key is module name and topic joined by a slash; module "docs" and topic "a.topic"
  // give "docs/a.topic".
  return Article.getInstance(helpSolution, "$moduleId/${articleId}")
}
