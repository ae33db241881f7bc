/*
 * Resolves which documentation model element the caret or selection points at. When the caret is
 * on a link, that is the element the link leads to in another article; otherwise it is the
 * enclosing topic or chapter in the current article. The public entry points run under
 * readActionIfNeeded and look up the Article for the PsiFile. They then branch on isXmlBased: XML
 * articles are searched through model offsets, and Markdown articles by walking the PSI tree and
 * TransformedMarkdown mappings. A chosen target can then be turned into an insertion offset, and
 * the selected diff editor can be driven to its next difference.
 */
package com.intellij.writerside.llm

import com.intellij.diff.actions.impl.NextDifferenceAction
import com.intellij.diff.editor.DiffEditorViewerFileEditor
import com.intellij.diff.impl.DiffRequestProcessor
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.html.HtmlTagImpl
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlProlog
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.withNebula
import com.vladsch.flexmark.ast.Link
import nebula.core.content.article.Article
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.titles.isMarkdownTitle
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink
import stardust.project.completion.markdown.type
import stardust.project.navigation.AAnchorReferenceProvider

/**
 * Asks the Nebula service for the article owning the file; yields null when the file belongs to no
 * article.
 */
fun Project.findArticleByPsiFile(psiFile: PsiFile): Article? {
    return readActionIfNeeded {
        withNebula {
            it.findArticleForPsiElement(psiFile)
        }
    }
}

/**
 * A link under the selection wins over a positional lookup, so on a link this returns the A
 * element itself rather than what it points to, unlike getTargetElement.
 */
fun Project.getCurrentElement(editor: Editor, file: PsiFile): ModelTagElement? {
    return readActionIfNeeded {
        val article = findArticleByPsiFile(file) ?: return@readActionIfNeeded null
        val currentLink = getCurrentLink(article, editor, file)
        return@readActionIfNeeded if (currentLink == null) {
            article.getTargetElementInplace(editor, file)
        } else {
            currentLink
        }
    }
}

fun Project.getTargetElement(editor: Editor, file: PsiFile, type: String? = null): ModelTagElement? {
    return readActionIfNeeded {
        val article = findArticleByPsiFile(file) ?: return@readActionIfNeeded null
        val currentLink = getCurrentLink(article, editor, file)
        return@readActionIfNeeded if (currentLink == null) {
            article.getTargetElementInplace(editor, file, type)
        } else {
            // For a link, the article named by href is searched. An empty or absent anchor returns
            // that article's root; otherwise the element declared with the anchor id is lifted to
            // the requested topic or chapter. For example, href "b.topic#intro" looks up id
            // "intro".
            val targetArticle = getTargetArticle(file, editor)
            targetArticle?.root?.let {
                val anchor = currentLink.getAnchor()
                if (anchor.isNullOrEmpty()) it else it.getDeclaredElementById(anchor)?.getTargetXmlElement(type)
            }
        }
    }
}

fun Project.getTargetArticle(file: PsiFile, editor: Editor): Article? {
    return readActionIfNeeded {
        val article = findArticleByPsiFile(file) ?: return@readActionIfNeeded null

        // With no link under the selection the current article is its own target.
        val href = getCurrentLink(article, editor, file)?.getProperty("href") ?: return@readActionIfNeeded article
        // Only the part before '#' names the article, so "guide.md#setup" looks up "guide.md".
        article.helpModule.findArticle(href.substringBefore("#"))
    }
}

fun Article.getTargetElementInplace(editor: Editor, file: PsiFile, type: String? = null): ModelTagElement? {
    val content = root ?: return null

    if (isXmlBased) {
        // The nearest tag at the caret is lifted to a topic or chapter; when nothing matches, the
        // article root is the fallback.
        content.findElementByOffset(editor.caretModel.offset)?.getParentTagElement()?.let {
            it.getTargetXmlElement(type)?.let { target -> return target }
        }

        return content
    }

    // Retrying one character back covers a caret at the very end of the text, where no element
    // starts at the caret offset.
    val sourcePsiElement = file.findElementAt(editor.caretModel.offset) ?: file.findElementAt(editor.caretModel.offset - 1)

    return sourcePsiElement?.getTargetMdElement(this)?.let { getCorrespondingModelTagElement(it, this, type) }
}

/**
 * Gives the offset where a summary can be inserted in the target. For XML this is the end of the
 * target's title child, else just past its opening tag, else 0. Markdown uses markdownTargetOffset
 * with the target's element name as the type.
 */
fun Article.getTargetOffsetForLinkSummary(editor: Editor, file: PsiFile, target: ModelTagElement): Int {
    return readActionIfNeeded {
        if (isXmlBased) {
            target.childElementsAsList.firstOrNull {
                it.elementName == "title"
            }?.let { title ->
                title.baseElement
            }?.textRange?.endOffset ?: target.baseElement?.getPlaceInside() ?: 0
        } else {
            markdownTargetOffset(this, editor, file, target.elementName)
        }
    }
}

/**
 * An anchor property wins; otherwise the text after '#' in href is used, or an empty string when
 * href has no '#', which getTargetElement treats as the whole article. The result is null only
 * when neither property exists.
 */
fun A.getAnchor(): String? = getProperty("anchor") ?: getProperty("href")?.let {
    if (it.contains("#")) it.substringAfter("#") else ""
}

/**
 * Walks up parents. For "topic" or "chapter", the nearest ancestor of that kind is returned. If
 * none is found, or the type is unknown, the nearest topic or chapter of either kind is returned.
 * For example, a paragraph in a chapter in a topic gives the topic for "topic" and the chapter for
 * null.
 */
fun ModelTagElement.getTargetXmlElement(targetType: String? = null): ModelTagElement? {
    val isTopic = this is Topic
    val isChapter = this is Chapter
    val parent = this.parent

    targetType?.let {
        val target = when (targetType) {
            "topic" -> if (isTopic) this else parent?.getTargetXmlElement(targetType)
            "chapter" -> if (isChapter) this else parent?.getTargetXmlElement(targetType)
            else -> null
        }

        target?.let { return it }
    }

    return if (isTopic || isChapter) this else parent?.getTargetXmlElement()
}

/**
 * Runs the first NextDifferenceAction on the toolbar, with an event built from the registered
 * "NextDiff" action and the toolbar component's data context. Does nothing when the selected
 * editor is not a diff viewer.
 */
fun Project.triggerNextDifferenceAction() {
    val toolbar = findDiffEditorToolbar(this) ?: return
    toolbar.actions.filterIsInstance<NextDifferenceAction>().firstOrNull()?.actionPerformed(
        AnActionEvent.createFromAnAction(
            ActionManager.getInstance().getAction("NextDiff"),
            null,
            "DiffToolbar",
            DataManager.getInstance().getDataContext(toolbar.component),
        )
    )
}

/**
 * Pads the text with one space on each side.
 */
fun String.toPopupTitle(): @NlsSafe String {
    return " $this "
}

/**
 * Both steps are safe casts, so any other kind of selected editor yields null.
 */
private fun findDiffEditorToolbar(project: Project): ActionToolbar? {
    return FileEditorManager.getInstance(project).selectedEditor.let {
        (it as? DiffEditorViewerFileEditor)?.editorViewer
    }.let {
        (it as? DiffRequestProcessor)?.toolbar
    }
}

/**
 * Checks the element and at most three ancestors (depth 1 to 4) for an HTML a tag or a Markdown
 * inline link; links further up are not found.
 */
private fun parentLink(element: PsiElement, depth: Int = 1): PsiElement? {
    return if (element is HtmlTagImpl && element.name == "a" || element is MarkdownInlineLink) {
        element
    } else if (depth > 3) {
        null
    } else {
        element.parent?.let { parentLink(it, depth + 1) }
    }
}

/**
 * For XML the selection start is used, which equals the caret offset when nothing is selected.
 */
private fun getCurrentLink(article: Article, editor: Editor, file: PsiFile): A? {
    return readActionIfNeeded {
        if (article.isXmlBased) {
            val range = TextRange(editor.selectionModel.selectionStart, editor.selectionModel.selectionEnd)
            val element = article.root?.findElementByOffset(range.startOffset) ?: return@readActionIfNeeded null

            // Only the element itself and its direct parent are considered as the link.
            if (element is A) element else element.parent?.takeIf { el -> el is A } as? A
        } else {
            getSelectedLinkToMd(editor, file)
        }
    }
}

/**
 * A Markdown title maps to the root when the type is "topic" or null. Otherwise the first
 * identifier declaration whose range covers the element is resolved by id to a model element. That
 * element is then narrowed to an ancestor with the given elementName, or returned unchanged when
 * no such ancestor exists.
 */
private fun getCorrespondingModelTagElement(element: PsiElement, article: Article, type: String? = null): ModelTagElement? {
    val root = article.root ?: return null

    if (element.isMarkdownTitle() && (type == "topic" ||  type == null)) {
        return root
    }

    val rootTag = root.baseElement ?: return null
    val markdown = TransformedMarkdown.findOriginalMarkdown(rootTag) ?: return null
    val elementInplace = markdown.identifierRepository
        .getDeclarationsByRange(element.textRange)
        .firstOrNull()?.name?.let {
            root.getDeclaredElementById(it)
        }

    type?.let {
        elementInplace?.getParentOfType(type)?.let { return it }
    }

    return elementInplace
}

/**
 * Matches on elementName, including this element itself.
 */
private fun ModelTagElement.getParentOfType(type: String): ModelTagElement? {
    if (elementName == type) return this

    return parent?.getParentOfType(type)
}

/**
 * Climbs from a non-tag node, such as text, to the nearest tag ancestor.
 */
private fun ModelBaseElement<*>.getParentTagElement(): ModelTagElement? {
    val parent = this.parent

    return when {
        this is ModelTagElement -> this
        parent != null -> parent.getParentTagElement()
        else -> null
    }
}

/**
 * Prefers the anchor attribute over href and resolves its value through AAnchorReference to the
 * declaring PSI element.
 */
private fun getPsiElementLinkLeadsTo(link: A): PsiElement? {
    return link.baseElement?.children?.filterIsInstance<XmlAttribute>()?.let { xmlAttributes ->
        ((xmlAttributes.firstOrNull { it.name == "anchor" }) ?: xmlAttributes.firstOrNull { it.name == "href" })?.children?.filterIsInstance<XmlAttributeValue>()?.firstOrNull()?.let {
            AAnchorReferenceProvider.AAnchorReference(it).resolve()
        }
    }
}

private fun getSelectedLinkToMd(originEditor: Editor, originFile: PsiFile): A? {
    val offset = originEditor.caretModel.offset
    val project = originFile.project
    val article = project.findArticleByPsiFile(originFile) ?: return null

    if (article.isXmlBased) {
        // Unlike getCurrentLink, this uses the caret offset and does not check the parent.
        return article.root?.findElementByOffset(offset) as? A
    }

    val element = originFile.findElementAt(offset) ?: return null
    val parentLinkElement = parentLink(element) ?: return null

    // Inline links are mapped through the position mapping. HTML a tags are matched by identical
    // source text, so the first of several identical links wins.
    if (parentLinkElement is MarkdownInlineLink) {
        return parentLinkElement.getModelTagElementFromMdLink(article) as? A
    }

    return article.root?.descendantElementsAsList?.filterIsInstance<A>()?.firstOrNull {
        it.baseElement?.text == parentLinkElement.text
    }
}

// Finds the model element built from this Markdown link by matching its position mapping index.
private fun PsiElement.getModelTagElementFromMdLink(originArticle: Article): ModelTagElement? {
    val root = originArticle.root
    val reference = root?.baseElement?.let { TransformedMarkdown.findOriginalMarkdown(it) }
    // Takes the first Link node index recorded at this element's start offset.
    val tagIndex = reference?.positionMapping
        ?.findIndexesByOffsetAndNodeClass(textOffset, Link::class.java)?.firstOrNull()

    return readActionIfNeeded {
        tagIndex?.let { index ->
            root?.findFirstElementByPredicate { model ->
                model.getProperty("\u00d1") == index
            }
        }
    }
}

/**
 * For "topic", the first title among the article file's children is used. In the same file the
 * element at the caret is walked up; from another file the link under the caret is followed to its
 * destination first. HTML tags give the position after their opening tag, other elements their end
 * offset, and 0 when nothing is found.
 */
private fun markdownTargetOffset(article: Article, originEditor: Editor, originFile: PsiFile, targetType: String?): Int {
    val targetPsiElement = if (targetType == "topic") {
        article.psiFile.children.firstOrNull { it.isMarkdownTitle() }
    } else if (article.psiFile == originFile) {
        (originFile.findElementAt(originEditor.caretModel.offset) ?:
        originFile.findElementAt(originEditor.caretModel.offset - 1))?.getTargetMdElement(article, targetType)
    } else {
        getSelectedLinkToMd(originEditor, originFile)?.let {
            getPsiElementLinkLeadsTo(it)
        }?.getTargetMdElement(article, targetType)
    }

    return if (targetPsiElement is HtmlTagImpl) {
        targetPsiElement.getPlaceInside()
    } else {
        targetPsiElement?.textRange?.endOffset ?: 0
    }
}

/**
 * The offset right after the token that ends the start tag, or 0 when that token is absent.
 */
private fun XmlTag.getPlaceInside(): Int {
    return (children.firstOrNull {
        it is XmlToken && it.type()?.debugName == "XML_TAG_END"
    })?.textRange?.endOffset ?: 0
}

/**
 * Elements inside an HTML chapter tag in Markdown use the chapter-tag walk; all others use the
 * Markdown header walk.
 */
private fun PsiElement.getTargetMdElement(article: Article, targetType: String? = null): PsiElement? {
    return if (isInXmlChapter()) this.getTargetXmlChapterFromMd(targetType) else this.getTargetMdParent(article, targetType)
}

/**
 * The search stops at the MarkdownFile, so only tags inside the document count.
 */
private fun PsiElement.isInXmlChapter(): Boolean {
    return when {
        this is HtmlTagImpl && this.name == "chapter" -> true
        this is MarkdownFile -> false
        parent == null -> false
        else -> parent?.isInXmlChapter() == true
    }
}

/**
 * Moves to the previous sibling, else the parent, so a chapter tag opened earlier at the same
 * level is found. A topic is a Markdown title, the file itself, or the outer-language element
 * right after the XML prolog.
 */
private fun PsiElement.getTargetXmlChapterFromMd(targetType: String? = null): PsiElement? {
    val isTopic = this.isMarkdownTitle() || this is MarkdownFile || (this is OuterLanguageElement && this.prevSibling is XmlProlog)
    val isChapter = this is HtmlTagImpl && this.name == "chapter"
    val next = prevSibling ?: parent

    return when(targetType) {
        null -> if (isChapter) this else next!!.getTargetXmlChapterFromMd()
        "topic" -> if (isTopic) this else next!!.getTargetXmlChapterFromMd(targetType)
        "chapter" -> if (isChapter) this else next!!.getTargetXmlChapterFromMd(targetType)
        else -> null
    }
}

/**
 * Walks backward by previous sibling, else parent, so the nearest preceding title or header counts
 * as the enclosing section. XML elements jump to the top-level Markdown child covering their
 * start, and the walk stops at a file.
 */
private fun PsiElement.getTargetMdParent(article: Article, targetType: String? = null): PsiElement? {
    var currentElement: PsiElement? = this

    while (currentElement != null && currentElement !is PsiFileSystemItem) {
        val isTopic = currentElement.isMarkdownTitle()
        if (isTopic && (targetType == null || targetType == "topic")) return currentElement

        val isChapter = currentElement is MarkdownHeader
        if (isChapter && (targetType == null || targetType == "chapter")) return currentElement

        currentElement = if (currentElement is XmlElement) {
            currentElement.getMarkdownParent(article)
        } else {
            currentElement.prevSibling ?: currentElement.parent
        }
    }

    // When the walk reached a file, the first top-level title or header of the original file is
    // the fallback; null means getMarkdownParent broke the chain.
    return if (currentElement != null) {
        containingFile.originalFile.children.firstOrNull { it.isMarkdownTitle() || it is MarkdownHeader }
    } else {
        null
    }
}

/**
 * Finds the top-level child of the article's original Markdown file whose range contains this
 * element's start offset; null when the article has no Markdown source.
 */
private fun XmlElement.getMarkdownParent(article: Article): PsiElement? {
    val baseTag = article.root?.baseElement
    val markdown = (baseTag?.let { TransformedMarkdown.findOriginalMarkdownFile(it) }) ?: return null

    return markdown.children.firstOrNull { it.textRange.contains(textRange.startOffset) }
}
