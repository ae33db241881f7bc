/*
 * Saves the topic behind the single selected TOC element as a new file template. The topic text is
 * copied with its title and id replaced by TITLE and ID template variables. XML topics are matched
 * through attribute patterns, and other topics through a list of Markdown heading forms. The
 * template is added to the Default templates, and a notification then offers to open the file
 * template settings.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.util.ArrayUtil
import com.intellij.writerside.analytics.TemplateUsageCollector
import stardust.project.content.article.model.Article
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle
import java.util.Locale
import org.jetbrains.annotations.TestOnly

class TemplateFromTopicAction : AnAction(StardustBundle.message("ui.toc.action.create.template.from.topic")) {

    override fun update(e: AnActionEvent) {
        // Enabled only for a single selection whose topic attribute has a value. actionPerformed
        // still returns silently when no base topic resolves.
        e.presentation.isEnabled = e.theOnlySelectedToc()?.topic?.value != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val tocElement = e.theOnlySelectedToc() ?: return
        val article = tocElement.baseTopic ?: return
        val project = e.project ?: return
        val templateManager = FileTemplateManager.getInstance(project)

        if (createTemplate(templateManager, tocElement, article)) {
            val notificationMessage = StardustBundle.message(
                "ui.template.created.notification",
                article.name,
                IdeBundle.message("title.file.templates")
            )
            val notification = NotificationGroupManager.getInstance().getNotificationGroup("Writerside")
                .createNotification(notificationMessage, NotificationType.INFORMATION)
            notification
                .setTitle(StardustBundle.message("ui.template.created.notification.title"))
                .addAction(OpenSettings(project, notification))
                .notify(project)
            TemplateUsageCollector.logSaveAsTemplate()
        }
    }

    private fun createTemplate(templateManager: FileTemplateManager, tocElement: TocElement, article: Article): Boolean {
        // A topic without a backing file or a file extension yields false, so no notification is
        // shown and no usage is logged.
        val articleFile = article.containerFile ?: return false
        val extension = articleFile.extension ?: return false

        val templates = templateManager.allTemplates
        // The name comes from the topic file name without its extension, for example 'intro' from
        // 'intro.md'.
        val templateName = StardustBundle.message("ui.writerside.template.mame", articleFile.nameWithoutExtension)
        val fileText = article.associatedFile.text
        val topicTitle = article.getTitle(tocElement.parentProduct)
        val tocElementId = article.contentDom?.id?.stringValue
        val createdTemplate = FileTemplateUtil.createTemplate(
            templateName,
            extension,
            createTemplateText(fileText, topicTitle, tocElementId, article.isXmlBased),
            templates
        )
        // setTemplates replaces the whole Default list, so the existing templates are passed along
        // with the new one.
        val allTemplates = ArrayUtil.append(templates, createdTemplate)
        templateManager.setTemplates("Default", listOf(*allTemplates))
        return true
    }

    @TestOnly
    fun createTemplateTextForTest(text: String, title: String?, id: String?, isXmlBased: Boolean): String {
        return createTemplateText(text, title, id, isXmlBased)
    }

    private fun createTemplateText(text: String, title: String?, id: String?, isXmlBased: Boolean): String =
        text
            .applyReplacement(title, "title", isXmlBased)
            .applyReplacement(id, "id", isXmlBased)

    private fun String.applyReplacement(value: String?, variable: String, isXmlBased: Boolean): String {
        // Returns the text unchanged when the value is null or no pattern is found.
        val (regex, replacement) = createReplacement(this, value, variable, isXmlBased) ?: return this
        val findMatchResult = regex.find(this) ?: return this
        // The matched text is replaced literally, so every occurrence of that exact text changes,
        // not only the first match.
        return replace(findMatchResult.value, replacement)
    }

    private fun createReplacement(
        text: String,
        value: String?,
        variable: String,
        isXmlBased: Boolean
    ): Pair<Regex, String>? =
        when (value) {
            null -> null
            else -> {
                val upperCase = variable.uppercase(Locale.getDefault())
                if (!isXmlBased) {
                    val title = findMdTitleRegex(text, value, variable)
                    // Every Markdown form is rewritten as an ATX heading. For title 'Intro', the
                    // text 'Intro' followed by a line of '===' becomes '# ${TITLE}'.
                    title?.let { it to "# \${$upperCase}" }
                } else {
                    // Matches, for example, title = "Intro, with optional whitespace around '='
                    // and no closing quote. The rewrite therefore leaves the original closing
                    // quote in place, giving title="${TITLE}".
                    val title = "${Regex.escape(variable)}$WS=$WS\\\"${Regex.escape(value)}".toRegex()
                    title to "$variable=\"\${$upperCase}"
                }
            }
        }

    private fun findMdTitleRegex(
        text: String,
        value: String,
        variable: String
    ): Regex? {
        val finalValue = Regex.escape(value)
        val finalVariable = Regex.escape(variable)
        // Candidate forms in priority order: a parenthesised form naming the variable, an ATX '#'
        // heading, a '---' block with name or title, and a '===' underline. The first form found
        // anywhere in the text is used.
        val mdTitleRegexList = listOf(
            "\\(${WS}$finalVariable${WS}:${WS}\$$finalValue${WS}\\)",
            "#$WS$finalValue",
            "$WS---${WS}(name|title):${WS}$finalValue${WS}---",
            "$finalValue${WS}===+"
        ).map { it.toRegex() }
        return mdTitleRegexList.firstOrNull { it.containsMatchIn(text) }
    }

    /**
     * Notification action that expires its notification, then opens the File Templates settings
     * page through invokeLater.
     */
    private class OpenSettings(private val project: Project, private val notification: Notification) :
        AnAction(
            StardustBundle.message(
                "ui.template.created.notification.open.settings",
                IdeBundle.message("title.file.templates")
            )
        ) {
        override fun actionPerformed(event: AnActionEvent) {
            notification.expire()
            invokeLater {
                ShowSettingsUtilImpl.showSettingsDialog(project, "fileTemplates", "")
            }
        }
    }
}

/**
 * Optional whitespace spliced between tokens in every pattern, so 'title = "X' and 'title="X' both
 * match.
 */
private const val WS = """(\s+)?"""
