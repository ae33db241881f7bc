/*
 * Builds TocData titles for a TOC element from its topic's article in the current module, and
 * commits a PsiFile's pending document changes.
 */
package stardust.ui.changes

import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.dom.config.items.trees.TocElement

fun createTocDataFromToc(tocElement: TocElement): TocData = tocElement.project.withNebula { nebula ->
    val solutionName = nebula.currentModule.name
    // A missing topic ID, article or title support each throw the same shared exception.
    val topicId = tocElement.topic.stringValue ?: throw nebulaProblem
    val article = nebula.findArticle(solutionName, topicId) ?: throw nebulaProblem
    val titleSupport = article.titleSupportForCurrentProduct ?: throw nebulaProblem
    // Universal title defaults to empty, and the instance and TOC titles each fall back to it.
    val universalTitle = titleSupport.universalTitle ?: ""
    val instanceTitle = titleSupport.instanceSpecificTitle ?: universalTitle
    val tocTitle = tocElement.tocTitle.value ?: universalTitle
    TocData(universalTitle, instanceTitle, tocTitle)
}

/**
 * Created once and rethrown, so its stack trace shows where it was created rather than the failing
 * call.
 */
private val nebulaProblem = RuntimeException("There is the problem with CachingNebulaHelpSolutionService.")

internal fun PsiFile.commit() {
    val documentManager = PsiDocumentManager.getInstance(this.project)
    val document = documentManager.getDocument(this)
    if (document != null) {
        documentManager.commitDocument(document)
    }
}
