/*
 * Sets up each opened project after startup by creating its help structures, guiding the user
 * through the EAP license and welcome page, and showing the Writerside tool windows. execute does
 * the blocking work first: it creates HelpSolution and starts the welcome flow, then schedules the
 * tool windows. The license flow uses the event thread twice. The first call shows the agreement
 * outside any modal dialog. The second acts on the answer, either showing the welcome page or
 * disabling the plugin and removing its tool windows from open projects. The nested close listener
 * saves the selected file and whether onboarding was open, keyed by base path, and the welcome
 * step reads both back on the next start.
 */
package com.intellij.writerside.onboarding

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.updateSettings.impl.UpdateChecker
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerEx
import com.intellij.writerside.WritersideStandaloneIdeChecker
import com.intellij.writerside.eula.EAPLicensing
import stardust.project.HelpSolution
import stardust.project.InstantPreviewToolWindowListener
import stardust.util.StardustBundle

internal class WritersideStartupActivities : ProjectActivity {
  private val runInfoService = service<RunInfoService>()

  /**
   * Throwing ExtensionNotApplicableException from the constructor makes the platform skip this
   * activity in command-line, headless and unit-test runs.
   */
  init {
    val application: Application = ApplicationManager.getApplication()
    if (application.isCommandLine || application.isHeadlessEnvironment || application.isUnitTestMode) {
      throw ExtensionNotApplicableException.create()
    }
  }

  override suspend fun execute(project: Project) {
    // blockingContext lets the synchronous platform calls below run inside this suspend function,
    // and HelpSolution is created before the welcome flow starts.
    blockingContext {
      // some structures should be created at startup
      HelpSolution.getInstance(project).create()
      showWelcomeActivity(project)
    }
    startToolWindows(project)
  }

  private fun startToolWindows(project: Project) {
    // Applies only to the standalone IDE with no editors open, where the project view is not
    // opened on startup and silent notification mode is off.
    if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      val editors: Array<FileEditor> = FileEditorManager.getInstance(project).allEditors
      if (
        editors.isEmpty() && !Registry.`is`("ide.open.project.view.on.startup") &&
        // only open the Writerside tool window when we don't show the project view immediately
        !ProjectUtil.isNotificationSilentMode(project)
      ) {
        // The lookup is deferred through the tool window manager, and a missing window is passed
        // over by the null check.
        ToolWindowManager.getInstance(project).invokeLater {
          val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Writerside")
          toolWindow?.show {}
        }
      }
    }

    // The rest runs only when RunInfoService reports a first run, so later starts stop here.
    if (!runInfoService.isFirstRun) {
      return
    }

    ApplicationManager.getApplication().invokeLater {
      val helpToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Writerside")
      helpToolWindow?.show()

      // On first run the preview window is shown unless InstantPreviewToolWindowListener reports
      // that the user closed it manually.
      if (!InstantPreviewToolWindowListener.wasPreviewClosedManually()) {
        val previewToolWindow = ToolWindowManager.getInstance(project).getToolWindow(
          "Writerside Preview")
        previewToolWindow?.show()
      }
    }
  }

  private fun showWelcomeActivity(project: Project) {
    // If the license is already accepted, the welcome step runs at once. Otherwise the agreement
    // is queued with nonModal modality, so it waits until no modal dialog is open.
    if (EAPLicensing.isAccepted) {
      showWelcomePageIfNeeded(project)
      return
    }

    ApplicationManager.getApplication().invokeLater({ acceptLicense(project) }, ModalityState.nonModal())
  }

  private fun acceptLicense(project: Project) {
    // showAgreement decides the follow-up. That follow-up is queued with another invokeLater
    // instead of running inline, so it starts only after the agreement call has returned.
    val nextStep: () -> Unit = if (EAPLicensing.showAgreement()) {
      { showWelcomePageIfNeeded(project) }
    } else {
      { onLicenseRejected() }
    }

    ApplicationManager.getApplication().invokeLater {
      nextStep()
    }
  }

  private fun showWelcomePageIfNeeded(project: Project) {
    // Example: a first run shows the welcome page with no follow-up. A later start where
    // onboarding was open at the last close shows it with a follow-up that refocuses the saved
    // file, but only if that file is already among the open files.
    val wasOpenedOnLastProjectClose = WritersideProjectCloseListener.wasOnboardingOpenedOnProjectClose(project)
    if (runInfoService.isFirstRun || wasOpenedOnLastProjectClose) {
      val activityAfterWelcomePageClosed: (() -> Unit)? = if (wasOpenedOnLastProjectClose) {
        {
          val fileEditorManager = FileEditorManager.getInstance(project)
          val openedFiles: Array<out VirtualFile> = fileEditorManager.openFiles
          openedFiles.firstOrNull{ file -> file.path == WritersideProjectCloseListener.lastOpenedFilePathForProject(project) }?.let{file ->
            fileEditorManager.openFile(file, true)
          }
        }
      }
      else {
        null
      }
      // The callback passed here does nothing when activityAfterWelcomePageClosed is null.
      ShowWelcomeAction.showWelcomePage(project) { activityAfterWelcomePageClosed?.invoke() }
    }
  }

  /**
   * On rejection, tool windows are removed, the plugin is disabled by its id, and a notification
   * offers a restart.
   */
  private fun onLicenseRejected() {
    unregisterToolWindows()
    PluginManager.disablePlugin("com.jetbrains.writerside")
    showNotification()
  }

  private fun showNotification() {
    UpdateChecker.getNotificationGroupForIdeUpdateResults()
      .createNotification(StardustBundle.message("eula.rejected.notification.text"), NotificationType.INFORMATION)
      .setTitle(StardustBundle.message("eula.rejected.notification.title"))
      .setDisplayId("plugins.updated.restart.required")
      .addAction(object : DumbAwareAction(IdeBundle.message("ide.restart.action")) {
        override fun actionPerformed(e: AnActionEvent) {
          ApplicationManager.getApplication().restart()
        }
      })
      .notify(null)
  }

  private fun unregisterToolWindows() {
    // The default project is skipped, and both Writerside tool windows are unregistered in every
    // other open project.
    ProjectManager.getInstance().openProjects
      .filter { !it.isDefault }
      .forEach {
        val toolWindowManagerEx = ToolWindowManagerEx.getInstanceEx(it)
        toolWindowManagerEx.unregisterToolWindow("Writerside")
        toolWindowManagerEx.unregisterToolWindow("Writerside Preview")
      }
  }

  class WritersideProjectCloseListener : ProjectCloseListener {
    override fun projectClosing(project: Project) {
      // This path is null when no text editor is selected, and the null is stored as is. Both keys
      // append project.basePath, so each project directory gets its own entries.
      val lastOpenedPath: String? = FileEditorManager.getInstance(project).selectedTextEditor?.virtualFile?.path
      PropertiesComponent.getInstance().setValue(LAST_OPENED_FILE + project.basePath, lastOpenedPath)
      PropertiesComponent.getInstance().setValue(WAS_ONBOARDING_OPENED_ON_PROJECT_CLOSE + project.basePath,
                                                 project.isOnboardingOpened())
      super.projectClosing(project)
    }

    companion object {
      private const val WAS_ONBOARDING_OPENED_ON_PROJECT_CLOSE = "WAS_ONBOARDING_OPENED_ON_PROJECT_CLOSE"
      private const val LAST_OPENED_FILE = "LAST_OPENED_FILE"

      fun wasOnboardingOpenedOnProjectClose(project: Project): Boolean {
        return PropertiesComponent.getInstance().getBoolean(WAS_ONBOARDING_OPENED_ON_PROJECT_CLOSE + project.basePath)
      }

      fun lastOpenedFilePathForProject(project: Project): String? {
        return PropertiesComponent.getInstance().getValue(LAST_OPENED_FILE + project.basePath)
      }
    }
  }
}
