/*
 * Fills completion inside Markdown link destinations "[...](...)" with either topic file names or
 * element anchors. The entry function uses fillLinks to read the link text and the leaf before the
 * link. It then picks a branch. With no '#' before the caret, processFilesForCompletion walks the
 * article-titles index and adds one entry per indexed file. With a '#', getArticle resolves the
 * target article and fillArticleCompletionVariants adds the ids of its elements.
 */
@file:JvmName("MdContentReferenceCompletionKt")

package stardust.project.completion.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.writerside.indexes.ArticleTitlesIndexer
import javax.swing.Icon
import nebula.icons.NebulaIcons
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

fun fillMdContentReferenceCompletionVariants(
    resultSet: CompletionResultSet,
    parameters: CompletionParameters,
    originalFile : PsiFile,
    position: PsiElement
) {
    // fillLinks returns null when the caret is not inside a link destination, so nothing is
    // suggested.
    val (linkRef, parent) = fillLinks(position, parameters) ?: return

    val project = originalFile.project

    // Image links ("![...](...)") are not completed here
    if (!(parent != null && "!" == parent.text)) {
        val manager = PsiManager.getInstance(project)
        // The index of '#' must lie strictly between -1 and the caret offset. For
        // "intro.md#setup", '#' is at 8, which passes with any offset above 8, so anchors are
        // offered. Without '#' the index is -1, which fails, so file names are listed.
        if (!(linkRef.indexOf("#").between(-1 to parameters.offset))) {
            processFilesForCompletion(resultSet, manager, project)
        } else {
            // If the target article cannot be found, no anchors are added.
            val article = getArticle(originalFile, linkRef, parameters) ?: return
            fillArticleCompletionVariants(resultSet, article)
        }
    }
}

/**
 * Reads every value stored under the key "title" in ArticleTitlesIndexer across the whole project
 * scope, including libraries.
 */
private fun processFilesForCompletion(resultSet: CompletionResultSet, manager: PsiManager, project: Project) {
    FileBasedIndex.getInstance().processValues(
        ArticleTitlesIndexer.NAME,
        "title", null, { virtualFile, title ->
            processFile(resultSet, manager, virtualFile, title)
            // Returning true keeps the index walk going so that every indexed file is visited.
            true
        }, GlobalSearchScope.allScope(project)
    )
}

/**
 * Adds one lookup entry named after the file, with type text built from the file's default title
 * and its module name.
 */
private fun processFile(
    resultSet: CompletionResultSet,
    manager: PsiManager,
    virtualFile: VirtualFile,
    title: ArticleTitlesIndexer.ArticleTitle
) {
    val psiFile = manager.findFile(virtualFile) ?: return
    // Files that resolve to no PSI file or no module are skipped silently.
    val module = ModuleUtil.findModuleForPsiElement(psiFile) ?: return
    val article = Article.getArticleProxy(psiFile)
    val element = LookupElementBuilder.create(psiFile.name).withTypeText(
        StardustBundle.message(
            "converters.md.content.reference.0.from.1.alt", title.defTitle.title, module.name
        ), true
    )
    resultSet.addElement(
        element.withIcon(
            article?.getCompletionIcon() ?: NebulaIcons.TopicFileType
        )
    )
}

/**
 * XML-based articles get the topic icon and other articles get the plain text icon. When no
 * article proxy exists, processFile falls back to the topic icon.
 */
private fun Article.ArticleProxy.getCompletionIcon(): Icon =
    if (isXmlBased) NebulaIcons.TopicFileType else AllIcons.FileTypes.Text
/**
 * Returns the destination text paired with the visible leaf just before the link node. The caller
 * checks that leaf for "!" to skip images.
 */
private fun fillLinks(
    position: PsiElement,
    parameters: CompletionParameters
): Pair<String, PsiElement?>? {
    // The original position is tried first and gives the real destination text. The fallback uses
    // the completion copy's position and yields an empty text, so it never contains '#'.
    val (linkRef, parent) = findParentMarkdownLinkDestination(position)?.let {
        it.text to PsiTreeUtil.prevVisibleLeaf(it.parent)
    } ?: findParentMarkdownLinkDestination(parameters.position)?.let {
        ("" to PsiTreeUtil.prevVisibleLeaf(it.parent))
    } ?: return null
    return linkRef to parent
}

private fun findParentMarkdownLinkDestination(psi: PsiElement?) =
    PsiTreeUtil.getParentOfType(psi, MarkdownLinkDestination::class.java, false)

/**
 * Only elements whose ids count as real become anchor suggestions. The advertisement is added
 * once, even when no ids are found.
 */
private fun fillArticleCompletionVariants(resultSet: CompletionResultSet, article: Article) {
    val root = article.root ?: return
    root.descendantElementsAsList.filter { it.isWithRealId }.filterNotNull()
        .forEach { resultSet.addElement(LookupElementBuilder.create(it.id).withIcon(StardustIcons.Anchor)) }
    resultSet.addLookupAdvertisement(StardustBundle.message("completion.without.icon"))
}

private fun getArticle(
    file: PsiFile,
    linkDestinationText: String,
    parameters: CompletionParameters
): Article? {
    val refFile = file
    val module = HelpSolution.moduleForPsiElement(
        parameters.originalFile
    ) ?: return null
    // Empty trailing parts are dropped. "intro.md#setup" gives ["intro.md", "setup"] and looks up
    // "intro.md". "#setup" gives ["", "setup"] and "#" gives [], and both fall back to the current
    // file's article.
    val split = linkDestinationText.split("#".toRegex()).dropLastWhile { it.isEmpty() }
    return if (split.isNotEmpty() && split[0].isNotEmpty()) {
        module.findArticle(split[0])
    } else {
        Article.getInstance(refFile)
    }
}
/**
 * Both bounds are exclusive, so 3.between(3 to 5) is false.
 */
fun Int.between(that: Pair<Int, Int>): Boolean {
    return this > that.first && this < that.second
}
