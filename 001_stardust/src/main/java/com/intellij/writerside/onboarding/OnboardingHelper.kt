/*
 * Holds shared helpers for the onboarding page. handleActionRequest turns an incoming request into
 * an action and runs it later on the UI thread. The Project extensions find or close the
 * onboarding editor, which is recognised by the URL of its virtual file. The file also supplies
 * the new-project action, project lookup by name and a lazily acquired web server token.
 */
package com.intellij.writerside.onboarding

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.util.nebulaLazy

import io.netty.handler.codec.http.QueryStringDecoder

import org.jetbrains.builtInWebServer.acquireToken

import stardust.util.StardustBundle

private val SYNTHETIC = "synthetic"
private val STANDALONE = "standalone"

/**
 * Requests that parse to no action are dropped, while valid ones run in a non-modal state and so
 * wait while a modal dialog is open.
 */
fun handleActionRequest(decoder: QueryStringDecoder) {
  OnboardingAction.fromUrl(decoder)?.let { action ->
    ApplicationManager.getApplication().invokeLater({ action.perform() }, ModalityState.nonModal())
  }
}

fun DataContext.createAnActionEvent(): AnActionEvent =
  AnActionEvent.createFromDataContext("unknown", null, this)

/**
 * Closes the onboarding file only in the current editor window; if no window is current, nothing
 * is closed.
 */
fun Project.closeOnboarding() {
  val fileEditorManager = FileEditorManager.getInstance(this) as FileEditorManagerEx
  getOnboardingEditor()?.file?.let { file ->
    fileEditorManager.currentWindow?.let {
      fileEditorManager.closeFile(file, it)
    }
  }

}

/**
 * Falls back to NewDirectoryProject when no action is registered under NewProject.
 */
val newProjectAction: AnAction
  get() = ActionManager.getInstance().getAction("NewProject")
    ?: ActionManager.getInstance().getAction("NewDirectoryProject")

/**
 * Returns the first open project with that name, so duplicate names resolve to the earliest
 * project in the open list.
 */
internal fun getProject(name: String): Project? =
  ProjectManager.getInstance().openProjects.asList().firstOrNull { it.name == name }

fun Project.isOnboardingOpened(): Boolean = getOnboardingEditor() != null

fun Project.getOnboardingEditor(): FileEditor? = FileEditorManager.getInstance(this).allEditors.firstOrNull {
  it.file.isOnboardingFile
}

/**
 * Matches by exact URL built from the localised tab title, so the check depends on the current
 * bundle text.
 */
val VirtualFile.isOnboardingFile: Boolean
  get() = url == onboardingVirtualFileUrl()

/**
 * Acquired on first use and reused for every later read.
 */
internal val onboardingWebToken: String by nebulaLazy { acquireToken() }

private fun onboardingVirtualFileUrl(): String = "mock:///" + StardustBundle.message("onboarding.tab.title")
