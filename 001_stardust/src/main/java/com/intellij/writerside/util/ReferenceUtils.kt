/*
 * Helpers for finding Writerside references, flagging unresolved ones as errors, and resolving an
 * article id to an article or its PSI file. Both report functions filter the same way: they skip
 * empty ranges and content that ContentConditionalAnnotator excludes, then register an error for
 * each reference that resolves to nothing. Article lookup tries the context element's origin
 * attribute first, then the current product's TOC, then the default module.
 */
package com.intellij.writerside.util

import com.intellij.analysis.AnalysisBundle
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.navigation.model.WritersidePsiSymbolReference
import com.intellij.writerside.nebula.markdown.getFlexmarkAttributes
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import nebula.core.compiler.searchInOrigins
import nebula.core.content.article.Article
import nebula.util.extractTokenElement
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.project.navigation.StardustContentReference

/**
 * When no token element is extracted, the whole text is used, so for text "abc" the range is 0..3.
 */
fun XmlAttributeValue.getValueTextRangeInElement() =
    extractTokenElement()?.textRangeInParent ?: TextRange.allOf(text)

fun PsiExternalReferenceHost.getSymbolReferences() =
    PsiSymbolReferenceService.getService().getReferences(this)

/**
 * Asks the service for every reference and then keeps only those of type T.
 */
inline fun <reified T: PsiSymbolReference> PsiExternalReferenceHost.getSymbolReferencesOfType(): Collection<T> =
    PsiSymbolReferenceService.getService().getReferences(this).filterIsInstance<T>()

fun PsiExternalReferenceHost.reportUnresolvedWritersidePsiSymbolReferences(problemsHolder: ProblemsHolder) {
    // A reference counts as unresolved when resolveReference returns an empty collection, and an
    // empty range is skipped so that no zero-width error is registered.
    getSymbolReferencesOfType<WritersidePsiSymbolReference>()
        .asSequence()
        .filterNot { it.rangeInElement.isEmpty }
        .filterNot { ContentConditionalAnnotator.isExcludedContent(it.element) }
        .filter { it.resolveReference().isEmpty() }
        .forEach {
            val range = it.rangeInElement
            // The message quotes the text cut out by the same range that the error highlights.
            problemsHolder.registerProblem(
                it.element,
                AnalysisBundle.message("error.cannot.resolve.default.message", range.substring(it.element.text)),
                ProblemHighlightType.ERROR,
                range
            )
        }
}

fun PsiExternalReferenceHost.reportUnresolvedStardustContentReferences(holder: ProblemsHolder) {
    // Uses the element's PSI references, not the symbol service, and treats a null resolve as
    // unresolved.
    references
        .asSequence()
        .filterIsInstance<StardustContentReference>()
        .filterNot { it.rangeInElement.isEmpty }
        .filterNot { ContentConditionalAnnotator.isExcludedContent(it.element) }
        .filter { it.resolve() == null }
        .forEach {
            holder.registerProblem(it as PsiReference, ProblemHighlightType.ERROR)
        }
}

fun PsiExternalReferenceHost.getOriginAttributeValue(solutionWrapper: NebulaHelpSolutionWrapper): String? {
    // For an attribute value, the parent is the attribute and its parent is the tag that holds
    // origin.
    val attributeValue = when(this) {
        is XmlAttributeValue -> {
            (this.parent?.parent as? XmlTag)?.getAttribute("origin")?.value
        }
        is MarkdownPsiElement -> {
            this.getFlexmarkAttributes(solutionWrapper).find { it.name == "origin" }?.value
        }
        else -> {
            null
        }
    }

    return attributeValue
}

fun NebulaHelpSolutionWrapper.resolveArticleIdReferenceToArticle(
    articleId: String,
    defaultModuleName: String,
    contextElement: PsiExternalReferenceHost?
): Article? {
    // An origin ends the search: its result is returned even when it is null, so neither the TOC
    // nor the default module is tried.
    contextElement?.getOriginAttributeValue(this)?.let { origin ->
        return findArticle(origin, articleId)
    }

    // Searches the origins of the TOC that contains the topic, and a null result falls through to
    // the default module.
    val fromTOCTree = currentProduct.findTocByTopic(articleId)?.let {
        it.searchInOrigins { it.findArticle(articleId) }
    }
    if (fromTOCTree != null) {
        return fromTOCTree
    }

    return findArticle(defaultModuleName, articleId)
}

fun NebulaHelpSolutionWrapper.resolveArticleIdReferenceToPsiFile(
    articleId: String,
    defaultModuleName: String,
    contextElement: PsiExternalReferenceHost?
): PsiFile? {
    return resolveArticleIdReferenceToArticle(articleId, defaultModuleName, contextElement)
        ?.psiFile
}
