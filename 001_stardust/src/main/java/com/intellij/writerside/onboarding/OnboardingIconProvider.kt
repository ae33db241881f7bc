/*
 * Gives the onboarding tab an information icon; returning null for any other file leaves its icon
 * to other providers or the default.
 */
package com.intellij.writerside.onboarding

import com.intellij.icons.AllIcons
import com.intellij.ide.FileIconProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

class OnboardingIconProvider : FileIconProvider {
  override fun getIcon(file: VirtualFile, flags: Int, project: Project?): Icon? = if (file.isOnboardingFile) {
    AllIcons.General.Information
  } else {
    null
  }
}
