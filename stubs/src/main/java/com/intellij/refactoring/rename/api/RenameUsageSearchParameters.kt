// Stand-in for the host platform's RenameUsageSearchParameters: what is renamed, where to look for usages.
package com.intellij.refactoring.rename.api

import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope

interface RenameUsageSearchParameters {
  val project: Project

  val target: RenameTarget

  val searchScope: SearchScope
}
