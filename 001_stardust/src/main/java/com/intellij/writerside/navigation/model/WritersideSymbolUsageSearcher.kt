package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.util.Query

/**
 * Collects usages of [WritersideSearchableSymbol]s by searching for their texts and,
 * for [WritersideDeclaredSymbol]s, adds the declaration itself as a usage.
 */
class WritersideSymbolUsageSearcher : UsageSearcher {
    override fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>> {
        // Targets that are not searchable produce no requests at all.
        val target = parameters.target as? WritersideSearchableSymbol ?: return emptyList()
        val project = parameters.project

        val requests = mutableListOf<Query<out Usage>>()
        requests += buildWritersideSearchRequests(project, target, parameters.searchScope)

        // Declared symbols also report their declaration site, which text search alone may not
        // return as a usage.
        if (target is WritersideDeclaredSymbol) {
            requests += buildWritersideDirectTargetQuery(target)
        }

        return requests
    }
}
