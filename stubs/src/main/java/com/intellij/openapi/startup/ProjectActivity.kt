// Stand-in for the host platform's ProjectActivity: work the start runs once a project is open (postStartupActivity).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
