// Stand-in for the host platform's UsageSearchParameters: what to search usages of, where.
package com.intellij.find.usages.api

import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope

interface UsageSearchParameters {
  val project: Project

  val target: SearchTarget

  val searchScope: SearchScope
}
