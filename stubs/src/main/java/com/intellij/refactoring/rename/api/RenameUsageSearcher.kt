// Stand-in for the host platform's RenameUsageSearcher: gives the queries that find usages to rename.
package com.intellij.refactoring.rename.api

import com.intellij.util.Query

interface RenameUsageSearcher {
  fun collectSearchRequests(parameters: RenameUsageSearchParameters): Collection<Query<out RenameUsage>>
}
