/*
 * Shows a filterable topic popup and hands the chosen topic back as an Article through a
 * CompletableFuture that is returned to the caller at once. Both public entry points build the
 * same chooser with prepareTopicListPopup, whose item-chosen callback resolves the picked topic
 * and completes the future. The second entry point adds a footer link that cancels the future,
 * closes the popup and opens an import wizard for the given ProductProfile. No cancel callback is
 * registered here, so dismissing the popup without choosing leaves the future incomplete.
 */
package stardust.ui.topic

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.writerside.ui.SimpleWizard
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class TopicPopup {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun selectExistingArticle(location: RelativePoint, project: Project, @NlsContexts.PopupTitle title: String? = null, articles: List<PresentableTopic> = HelpSolution.getInstance(project).topicList()): CompletionStage<Article> {
            val promise = CompletableFuture<Article>()

            val factory = prepareTopicListPopup(project, promise, title, articles)

            factory.createPopup().show(location)

            // Returned before any choice is made; it completes later, when the user picks an item.
            return promise
        }

        @JvmStatic
        @JvmOverloads
        fun selectExistingArticleOrImport(location: RelativePoint,
                                          project: Project, helpInstance: ProductProfile,
                                          @NlsContexts.PopupTitle title: String? = null,
                                          articles: List<PresentableTopic> = HelpSolution.getInstance(project).topicList()): CompletionStage<Article> {
            val promise = CompletableFuture<Article>()

            val factory = prepareTopicListPopup(project, promise, title, articles)

            // Declared before the panel so the link handler can close a popup that is only created
            // further down; it stays null until then, hence the safe call.
            var closePopup: (() -> Unit)? = null

            val panel = panel {
                row {
                    comment(StardustBundle.message("ui.only.module.topics.available")) {
                        // Callers waiting on the stage see it cancelled before the wizard opens.
                        promise.cancel(false)
                        closePopup?.invoke()

                        SimpleWizard.importMdFilesToInstance(helpInstance).showAndDoOkAction()
                    }
                }
            }

            panel.border = JBUI.Borders.empty(2, 7)
            factory.setSouthComponent(panel)

            val popup = factory.createPopup()

            // Disposing the popup closes it; this is assigned after createPopup because the lambda
            // needs the popup instance.
            closePopup = { Disposer.dispose(popup) }

            popup.show(location)

            return promise
        }

        private fun prepareTopicListPopup(
            project: Project,
            promise: CompletableFuture<Article>,
            @NlsContexts.PopupTitle title: String? = null,
            articles: List<PresentableTopic> = HelpSolution.getInstance(project).topicList()
        ): PopupChooserBuilder<PresentableTopic> {
            // The cast to PopupChooserBuilder gives the caller setSouthComponent, which the footer
            // link depends on.
            val factory = JBPopupFactory.getInstance().createPopupChooserBuilder(articles) as PopupChooserBuilder<PresentableTopic>

            if (title != null) {
                factory.setTitle(title)
            }
            factory.setResizable(true)
            // Typed text is matched against the title plus the file name, so typing a file name
            // finds a topic even when its title does not contain it.
            factory.setNamerForFiltering { it.textContent }
            factory.setRenderer(PresentableTopic.ListRenderer())
            factory.setItemChosenCallback {
                // A topic whose file has no PSI file or no Article throws here instead of
                // completing the future.
                val result = it.getArticleInstance(project) ?: error("Can not parse $it")
                assert(promise.complete(result)) { "Future was already completed." }
            }

            return factory
        }
    }
}
