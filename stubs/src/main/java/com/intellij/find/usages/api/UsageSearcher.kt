// Stand-in for the host platform's UsageSearcher: gives the queries that find usages of a target; searchUsages runs the
// registered searchers (<usageSearcher>).
package com.intellij.find.usages.api

import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope
import com.intellij.util.Query
import host.Extensions

interface UsageSearcher {
  fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>>

  companion object {
    @JvmStatic
    fun searchUsages(project: Project, target: SearchTarget, scope: SearchScope): List<Usage> {
      val parameters = object : UsageSearchParameters {
        override val project: Project = project
        override val target: SearchTarget = target
        override val searchScope: SearchScope = scope
      }
      val result = ArrayList<Usage>()
      for (searcher in Extensions.instances("com.intellij.usageSearcher")) {
        if (searcher is UsageSearcher) searcher.collectSearchRequests(parameters).forEach { result.addAll(it.findAll()) }
      }
      return result
    }
  }
}
