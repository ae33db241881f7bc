/*
 * Search index contract: update supplies the records, while find and filterByLabel return result
 * builders.
 */
package nebula.search.index

import nebula.search.WrsSearchResult

interface WrsSearchIndex {
    fun find(query: String): WrsSearchResult.Builder
    fun filterByLabel(label: String): WrsSearchResult.Builder
    fun update(searchRecords: List<SearchRecord>)
}
