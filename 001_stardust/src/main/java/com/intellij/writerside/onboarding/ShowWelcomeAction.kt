package com.intellij.writerside.onboarding

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.writerside.analytics.OnboardingUsageCollector
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.jetbrains.ide.BuiltInServerManager
import stardust.project.compiler.preview.PreviewAssetsUrlHandler
import stardust.util.StardustBundle

/**
 * Shows the welcome (onboarding) page of the project in an editor tab. The page is served by the
 * built-in web server from the plugin's onboarding resources and opens at a [TargetPage].
 */
class ShowWelcomeAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    show(project, fromContextMenu = true, afterShown = null)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * The step of the onboarding page to show; [pageName] is the page's "page" query parameter.
   */
  enum class TargetPage(val pageName: String) {
    STARTING_PAGE("start"),
    ADD_TOPICS_PAGE("add-topics"),
  }

  companion object {
    private const val INDEX_PAGE = "index.html"

    /**
     * Opens the welcome page at its starting page, or brings its tab to the front when it is open
     * already. [afterShown] runs once the page is shown, for example to give the focus back to a
     * file.
     */
    fun showWelcomePage(project: Project, afterShown: (() -> Unit)? = null) {
      show(project, fromContextMenu = false, afterShown)
    }

    private fun show(project: Project, fromContextMenu: Boolean, afterShown: (() -> Unit)?) {
      ApplicationManager.getApplication().invokeLater {
        if (project.isDisposed) return@invokeLater
        val openedPage = project.getOnboardingEditor()?.file
        if (openedPage != null) {
          FileEditorManager.getInstance(project).openFile(openedPage, true)
        }
        else {
          openPage(project, TargetPage.STARTING_PAGE)
          OnboardingUsageCollector.logOnboardingOpen(fromContextMenu)
        }
        afterShown?.invoke()
      }
    }

    /**
     * Shows [targetPage] in the welcome page's tab when the tab is open; does nothing otherwise.
     */
    @JvmStatic
    fun reloadOnboardingIfOpened(project: Project, targetPage: TargetPage) {
      ApplicationManager.getApplication().invokeLater {
        if (project.isDisposed) return@invokeLater
        val openedPage = project.getOnboardingEditor()?.file ?: return@invokeLater
        FileEditorManager.getInstance(project).closeFile(openedPage)
        openPage(project, targetPage)
      }
    }

    private fun openPage(project: Project, targetPage: TargetPage) {
      HTMLEditorProvider.openEditor(
        project,
        StardustBundle.message("onboarding.tab.title"),
        pageUrl(project, targetPage),
        null,
      )
    }

    /**
     * The page's address on the built-in web server: it names the project, so the page's actions
     * act on it, the step to show, and a token that lets the page call back.
     */
    private fun pageUrl(project: Project, targetPage: TargetPage): String {
      val port = BuiltInServerManager.getInstance().port
      val prefix = PreviewAssetsUrlHandler.ResourcesDataType.ONBOARDING.urlPart
      val projectName = URLEncoder.encode(project.name, StandardCharsets.UTF_8)
      return "http://localhost:$port$prefix$INDEX_PAGE?${OnboardingCreationType.PROJECT.value}=$projectName" +
             "&page=${targetPage.pageName}&${PreviewAssetsUrlHandler.SERVER_TOKEN}$onboardingWebToken"
    }
  }
}
