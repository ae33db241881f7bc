/*
 * Builds and inspects the text and PSI of article properties. Format strings and regexes describe
 * a property as a Markdown header or an XML tag. Parsing helpers turn such text into a throwaway
 * PSI file so the resulting element can be inserted into a real tree, and sibling helpers step
 * past whitespace to find neighbours.
 */
@file:JvmName("ArticlePropertiesKt")

package nebula.core.content.article.titles

import com.intellij.lang.Language
import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import java.text.MessageFormat
import kotlin.text.Regex
import kotlin.text.RegexOption
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader

internal const val mdPropertyFormat =
    "# {0}\n"

private const val mdOldPropertyFormat =
    "[//]: # ({0}: {1})\n"

internal const val xmlPropertyFormat =
    "<{0}>{1}</{0}>\n"

/**
 * Argument order is tag name, instance, value: "title", "p", "Hi" gives <title
 * instance="p">Hi</title> and a newline.
 */
internal const val xmlInstanceSpecificPropertyFormat =
    "<{0} instance=\"{1}\">{2}</{0}>\n"

const val instanceMarker = "instance="

/**
 * The receiver goes into the pattern unescaped and the content may hold no '<', so "title" matches
 * <title instance="p">Hi</title> but not a title containing nested tags.
 */
fun String.toInstanceSpecificRegex(): Regex {
    return MessageFormat.format("<{0}\\s+instance=\"[^\"]*\"\\s*>[^<]*</{0}>", this)
        .toRegex(RegexOption.MULTILINE)
}

/**
 * Matches only the bare tag without attributes, leaving instance-specific tags to the regex above.
 */
fun String.toUniversalTagRegex(): Regex {
    return MessageFormat.format("<{0}>[^<]*</{0}>", this)
        .toRegex(RegexOption.MULTILINE)
}

fun compileMarkdownContent(project: Project, xmlContent: String): PsiElement? {
    return compileNewPsiFromContent(project, MarkdownLanguage.INSTANCE, xmlContent)
}

/**
 * Returns the first XmlTag in the parsed text, skipping leading whitespace, and throws
 * IllegalArgumentException when there is none.
 */
fun compileXmlTag(project: Project, xmlTagWithContent: String): XmlTag {
    return compileNewPsiFromContent(project, XMLLanguage.INSTANCE, xmlTagWithContent, XmlTag::class.java) as? XmlTag
        ?: throw IllegalArgumentException("Cannot parse $xmlTagWithContent, XmlTag expected")
}

fun addNewLineAfter(element: PsiElement) {
    // The assertion runs only with assertions enabled; a missing parent always throws.
    assert(element is XmlElement) { "XmlElement expected: $element of type: ${element::class}" }
    val parent = element.parent ?: throw IllegalStateException()
    val project = element.project
    // A newline text element is taken from a parsed helper tag and copied after the element
    val tagWithNewLine = compileXmlTag(project, "<aaa><b/>\n<c/></aaa>")
    val tagB = tagWithNewLine.findFirstSubTag("b")!!
    // The cast relies on the helper text placing exactly the newline text between <b/> and <c/>.
    val newLine = tagB.nextSibling as XmlText
    parent.addAfter(newLine, element)
}

fun compileMarkdownHeader(project: Project, headerText: String): PsiElement {
    return compileNewPsiFromContent(project, MarkdownLanguage.INSTANCE, headerText, MarkdownHeader::class.java)
        ?: throw IllegalArgumentException("Can't parse the $headerText, MarkdownHeader expected")
}

/**
 * With a class it returns the first descendant of that type, otherwise the file's first child,
 * which may itself be whitespace.
 */
fun compileNewPsiFromContent(project: Project, language: Language, content: String, clazz: Class<out PsiElement>? = null): PsiElement? {
    val psiFile = PsiFileFactory.getInstance(project)
        .createFileFromText("", language, content)
    return if (clazz != null) {
        PsiTreeUtil.findChildOfType(psiFile, clazz)
    } else psiFile.firstChild
}

fun PsiElement.isWhitespace(): Boolean {
    return this is PsiWhiteSpace
}

/**
 * Only PsiWhiteSpace is skipped, and a file yields null at once.
 */
fun PsiElement.getNextSiblingIgnoringWhitespaces(): PsiElement? {
    if (this is PsiFile) {
        return null
    }
    var cur = this.nextSibling
    while (cur != null && cur is PsiWhiteSpace) {
        cur = cur.nextSibling
    }

    return cur
}

/**
 * Unlike the forward walk, this skips any sibling whose text is empty or spaces only, and first
 * climbs to the parent when the element spans its parent's whole text.
 */
fun PsiElement.getPrevSiblingIgnoringWhitespaces(): PsiElement? {
    val current = if (this.text == this.parent.text) this.parent else this
    val prev = current.prevSibling ?: return null
    return if (StringUtil.isEmptyOrSpaces(prev.text)) {
        prev.getPrevSiblingIgnoringWhitespaces()
    } else prev
}

fun PsiElement.firstChildExceptWhitespaces(): PsiElement? {
    return this.children.firstOrNull { !it.isWhitespace() }
}

fun PsiElement.hasElementType(type: IElementType): Boolean {
    return PsiUtilCore.getElementType(this) == type
}
