/*
 * Builds usage-search queries for Writerside symbols. Each non-empty search text becomes a
 * case-insensitive word search, and all of them are merged into one query. A declared symbol also
 * gets a single-item query for its own range. Every word hit is mapped back to references by
 * walking up the PSI tree from the hit and keeping the Writerside references that cover the hit's
 * offset and resolve to the target.
 */
@file:JvmName("WritersideSymbolUsageSearcherKt")

package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.PsiUsage
import com.intellij.model.Pointer
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.model.search.LeafOccurrence
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.walkUp
import com.intellij.util.Query

fun buildWritersideSearchRequests(
    project: Project,
    target: WritersideSearchableSymbol,
    searchScope: SearchScope
): Collection<Query<out PsiUsage>> {
    val requests = mutableListOf<Query<out PsiUsage>>()

    val searchText = target.searchText
    // Empty texts are skipped, so a symbol with only empty texts contributes an empty list to the
    // merge.
    if (searchText.isNotEmpty()) {
        requests += buildSingleWritersideSearchRequest(project, target, searchText, searchScope)
    }

    target.additionalSearchTexts
        .filter(String::isNotEmpty)
        .forEach { requests += buildSingleWritersideSearchRequest(project, target, it, searchScope) }

    // The returned collection always holds exactly one merged query.
    return listOf(SearchService.getInstance().merge(requests))
}

fun buildWritersideDirectTargetQuery(target: WritersideDeclaredSymbol): Query<PsiUsage> {
    val usage = WritersidePsiReferenceUsage.create(target.file, target.range, true)
    return WritersideSymbolDirectUsageQuery(usage)
}

fun buildSingleWritersideSearchRequest(
    project: Project,
    target: WritersideSymbol,
    searchText: String,
    searchScope: SearchScope
): Query<out PsiUsage> {
    // A hard pointer keeps the target instance itself, so the mapper receives that same object for
    // every occurrence.
    val symbolPointer = Pointer.hardPointer<WritersideSymbol>(target)
    return SearchService.getInstance().searchWord(project, searchText)
        .caseSensitive(false)
        .inContexts(
            SearchContext.IN_CODE_HOSTS,
            SearchContext.IN_CODE,
            SearchContext.IN_COMMENTS,
            SearchContext.IN_STRINGS
        )
        .inScope(searchScope)
        .buildQuery(
            LeafOccurrenceMapper.withPointer(symbolPointer, ::findReferencesToWritersideSymbol)
        )
        .mapping { WritersidePsiReferenceUsage.create(it) }
}

private fun findReferencesToWritersideSymbol(
    symbol: WritersideSymbol,
    leafOccurrence: LeafOccurrence
): Collection<WritersidePsiSymbolReference> {
    val service = PsiSymbolReferenceService.getService()
    val (scope, element, offset) = leafOccurrence

    // Only external reference hosts between the leaf and the scope element are checked. The
    // innermost host with a matching reference wins, and its references are returned at once.
    walkUp(element, offset, scope)
        .asSequence()
        .filter { (element, _) -> element is PsiExternalReferenceHost }
        .forEach { (element, offsetInElement) ->
            val references = service.getReferences(element, PsiSymbolReferenceHints.offsetHint(offsetInElement))
                .asSequence()
                .filterIsInstance<WritersidePsiSymbolReference>()
                .filter { it.rangeInElement.containsOffset(offsetInElement) }
                .filter { it.resolvesTo(symbol) }

            // The sequence is lazy, so any() and toList() each run the filters again, including
            // resolvesTo.
            if (references.any()) {
                return references.toList()
            }
        }

    return emptyList()
}
