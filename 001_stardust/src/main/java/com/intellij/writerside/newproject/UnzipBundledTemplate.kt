/*
 * Unpacks a zip template bundled as a class resource into a project directory, then makes the IDE
 * see and use it. The top-level function blocks while extraction runs under background progress
 * and refreshes the virtual file system. After that it creates the help solution and, once
 * indexing ends, opens the welcome page and arranges tool windows.
 */
package com.intellij.writerside.newproject

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.io.ZipUtil
import com.intellij.writerside.onboarding.ShowWelcomeAction
import com.intellij.writerside.toolwindow.forcePreviewToolWindow
import com.intellij.writerside.toolwindow.resizeWrsMainToolWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import stardust.project.HelpSolution
import stardust.util.StardustBundle
import java.nio.file.Files
import java.nio.file.Path

fun unzipBundledTemplateAndRefreshWithModalProgress(project: Project, baseDir: VirtualFile, template: String) {
  // runBlocking holds the calling thread until extraction finishes and the refresh is requested;
  // the work itself runs on the IO dispatcher.
  runBlocking(Dispatchers.IO) {
    withBackgroundProgress(project, StardustBundle.message("project.generator.progress.title")) {
      // we are already under background task here
      unzipBundledTemplate(template, baseDir)

      // Creating the solution waits for the refresh callback, so it runs after the extracted files
      // are in the VFS.
      baseDir.refreshJustAfterBigChanges {
        val solution = HelpSolution.getInstance(project)

        solution.create()

        ApplicationManager.getApplication().executeOnPooledThread {
          // runWhenSmart defers the welcome page and tool window changes until the project leaves
          // dumb mode.
          DumbService.getInstance(project).runWhenSmart {
            ShowWelcomeAction.showWelcomePage(project)
            project.resizeWrsMainToolWindow()

            project.forcePreviewToolWindow(false)
          }
        }
      }
    }
  }
}

fun unzipBundledTemplate(template: String, destDir: VirtualFile): Path {
  // The template is a resource path resolved against WritersideProjectGeneratorBase's class; a
  // missing resource ends in IllegalStateException.
  WritersideProjectGeneratorBase::class.java.getResourceAsStream(template).use {
    if (it == null) {
      throw IllegalStateException("Can't find bundled template: $template")
    }

    val bytes = FileUtil.loadBytes(it)
    // Bytes go through a temp file because ZipUtil.extract reads from a path; the true flag also
    // marks the file for deletion on exit.
    val tempFile = FileUtilRt.createTempFile("wrs", ".zip", true)

    FileUtil.writeToFile(tempFile, bytes)
    ZipUtil.extract(tempFile.toPath(), destDir.toNioPath(), null)
    FileUtil.delete(tempFile)
  }

  // Sanity check

  val rootArchiveFolder = "Writerside"
  val path = destDir.toNioPath().resolve(rootArchiveFolder)
  // The archive must hold a top-level Writerside folder, but this check runs only with assertions
  // enabled; the path is returned either way.
  assert(Files.exists(path) && Files.isDirectory(path)) { "Unexpected root folder for template $template" }

  return path
}

fun VirtualFile.refreshJustAfterBigChanges(
  async: Boolean = true,
  onRefreshed: () -> Unit,
) {
  // Marks this directory and its children dirty so the refresh rescans all of it, not just changes
  // the VFS already knows about.
  VfsUtil.markDirty(true, true, this)

  // Recursive refresh; onRefreshed runs after it completes, asynchronously by default.
  refresh(async, true) { onRefreshed() }
}
