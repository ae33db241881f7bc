/*
 * Finds references to a file by running word searches for its name and encoded variants. Each hit
 * goes to a processor that reports only references resolving to that file. processQuery builds the
 * name set from the file's own name plus any names a subclass adds through getAdditionalFileNames.
 * It expands each name with URL encodings and registers one case-sensitive word search per variant
 * with the query's optimizer.
 */
package com.intellij.writerside.navigation.usages

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiFile
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor

abstract class WritersideFilePsiReferenceSearcherBase
    : QueryExecutorBase<PsiFile, ReferencesSearch.SearchParameters>() {

    override fun processQuery(
            queryParameters: ReferencesSearch.SearchParameters,
            consumer: Processor<in PsiFile>,
    ) {
        // Only file targets are handled. Any other element returns without searching.
        val target = queryParameters.elementToSearch as? PsiFile ?: return
        val targetFileName = target.name
        val fileNames = setOf(targetFileName) + getAdditionalFileNames(targetFileName)
        // Search for words with additional encodings added.
        val fileNameVariants = computeFileNameVariants(fileNames)
        val collector = queryParameters.optimizer
        val scope = queryParameters.effectiveSearchScope
        // With regular PSI references excluded, only Writerside file symbol references found at
        // the hits are reported.
        val processor = WritersideFileReferenceSearchProcessor(
                target = target,
                includeRegularPsiReferences = false
        )
        fileNameVariants.forEach {
            collector.searchWord(
                    /* word = */ it,
                    /* searchScope = */ scope,
                    /* searchContexts = */ UsageSearchContext.ANY,
                    /* caseSensitively = */ true,
                    /* container = */ target,
                    /* processor = */ processor
            )
        }
    }

    // Subclasses override this to search under extra names. The default adds none.
    open fun getAdditionalFileNames(fileName: String): Set<String> = emptySet()

    /**
     * Generates additional encodings of file name in case it occurs somewhere verbatim
     */
    fun computeSingleFileNameVariants(fileName: String): Set<String> {
        return mutableSetOf<String>().apply {
            add(fileName)
            addAll(FileNameEncoder.encodeFileName(fileName))
        }
    }

    // Returns the union of every name's variants. For example, {"a b.png"} gives "a b.png",
    // "a%20b.png" and "a+b.png".
    fun computeFileNameVariants(fileNames: Set<String>): Set<String> {
        return mutableSetOf<String>().apply {
            fileNames.forEach {
                addAll(computeSingleFileNameVariants(it))
            }
        }
    }
}
