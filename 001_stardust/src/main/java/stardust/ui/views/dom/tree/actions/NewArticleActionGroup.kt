/*
 * Builds the "new topic" popup menu in the topics tree. `getChildren` fetches the empty Markdown
 * and XML topic templates from the project's template manager on every call. For snippet libraries
 * it returns only the two empty-topic actions and a section action. Otherwise it adds API doc
 * generation, topics from templates, a separator, linking of existing files and Markdown import.
 * `isNested` is passed to every child and also picks the group's label. The companion object
 * supplies the icon and template lookups, which throw an `AssertionError` when a template is
 * absent.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.NewUI
import com.intellij.writerside.ui.apidoc.generation.GenerateApiDocTopicsAction
import com.intellij.writerside.ui.views.dom.tree.actions.ImportMdFilesAction
import javax.swing.Icon
import stardust.ui.icons.StardustIcons
import stardust.ui.views.dom.tree.CreateSectionAction
import stardust.ui.views.dom.tree.TopicFromTemplate
import stardust.util.StardustBundle

internal open class NewArticleActionGroup(
    private val project: Project,
    private val isNested: Boolean = false,
    private val forSnippetLibrary: Boolean = false,
) : ActionGroup(getActionText(isNested), null, getPlusIcon()) {

    init {
        // Makes the group open as its own submenu instead of inlining its children into the parent
        // menu.
        isPopup = true
    }

    /**
     * Differs only by the `RightAlignedToolbarAction` marker, which makes toolbars place the group
     * at their right edge.
     */
    class RightAligned(
        project: Project,
        isNested: Boolean,
        forSnippetLibrary: Boolean = false,
    ) : NewArticleActionGroup(project, isNested, forSnippetLibrary), RightAlignedToolbarAction

    override fun getChildren(anActionEvent: AnActionEvent?): Array<AnAction> {
        val templateManager = FileTemplateManager.getInstance(project)
        val emptyMDTopic = templateManager.emptyMDTopic()
        val emptyXMLTopic = templateManager.emptyXMLTopic()

        // In this branch `forSnippetLibrary` is true, so `createLibraryTree` is true and the
        // section action also receives the library flag.
        if (forSnippetLibrary) return arrayOf(
            CreateArticleAction(emptyMDTopic, isNested, custom = false, createLibraryTree = forSnippetLibrary),
            CreateArticleAction(emptyXMLTopic, isNested, custom = false, createLibraryTree = forSnippetLibrary),
            CreateSectionAction(isNested, forSnippetLibrary)
        )

        // Here `forSnippetLibrary` is false, so the article actions get `createLibraryTree =
        // false` and the section action uses its default.
        return arrayOf(
            CreateArticleAction(emptyMDTopic, isNested, custom = false, createLibraryTree = forSnippetLibrary),
            CreateArticleAction(emptyXMLTopic, isNested, custom = false, createLibraryTree = forSnippetLibrary),
            CreateSectionAction(isNested),
            GenerateApiDocTopicsAction(isNested),
            TopicFromTemplate(isNested),
            Separator.create(),
            LinkTopicFileToTocAction(isNested),
            ImportMdFilesAction(isNested, StardustBundle.message("ui.add.local.md.files"))
        )
    }

    companion object {
        /**
         * Uses the platform's Add icon under the new UI and the plugin's own icon otherwise.
         */
        internal fun getPlusIcon(): Icon = if (NewUI.isEnabled()) AllIcons.General.Add else StardustIcons.Add

        internal fun FileTemplateManager.emptyMDTopic(): FileTemplate = requireTemplate("Writerside Empty MD Topic")

        internal fun FileTemplateManager.emptyXMLTopic(): FileTemplate = requireTemplate("Writerside Empty XML Topic")

        private fun FileTemplateManager.requireTemplate(templateName: String): FileTemplate {
            // Only internal templates are searched, by exact name, and the first match wins.
            val template = getInternalTemplates().firstOrNull { it.name == templateName }
            return template ?: throw AssertionError("No template found")
        }

        @NlsActions.ActionText
        private fun getActionText(isNested: Boolean): String {
            return when {
                isNested -> StardustBundle.message("actions.new.nested.topic")
                else -> StardustBundle.message("actions.new.topic")
            }
        }
    }


}
