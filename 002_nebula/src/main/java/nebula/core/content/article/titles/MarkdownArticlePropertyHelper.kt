/*
 * Finds the manipulator for a named article property in a Markdown file by scanning the file's
 * top-level PSI children in order and taking the first one that matches. Properties can sit in
 * HTML blocks holding an XML-style tag, in link-definition comments, in level-one ATX headings or
 * in setext headings. Instance-specific lookups also compare an instance attribute against the
 * product. When nothing matches, an empty manipulator is returned, so callers always get a
 * non-null result.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.text.MessageFormat
import nebula.core.content.article.Article
import org.intellij.lang.annotations.RegExp
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes

class MarkdownArticlePropertyHelper(private val article: Article): ArticleProperties() {
    private val file: PsiFile = article.psiFile

    /**
     * The name passes validatePropertyName first. The first child that yields a manipulator wins,
     * so an earlier property in the file shadows later ones.
     */
    override fun findPropertyManipulator(name: String): ArticlePropertyManipulator {
        name.validatePropertyName()

        return file.children.firstNotNullOfOrNull {
            createManipulator(it, name)
        } ?: EmptyMarkdownPropertyManipulator(file)
    }

    /**
     * Only HTML blocks and ATX headings are recognised here. If none matches, the fallback
     * manipulator receives the name, product and article.
     */
    override fun findInstanceSpecificPropertyManipulator(name: String, product: String): ArticlePropertyManipulator {
        name.validatePropertyName()

        return file.children.firstNotNullOfOrNull {
            createInstanceSpecificManipulator(it, name, product)
        } ?: EmptyXmlTagInMarkdownManipulator(file, name, product, article)
    }

    private fun createManipulator(psi: PsiElement, name: String): ArticlePropertyManipulator? {
        // A MARKDOWN_FILE node is descended into through its first non-whitespace child. Any other
        // element is classified by its own type.
        psi.firstChildExceptWhitespaces()?.let { child ->
            if (psi.hasElementType(MarkdownElementTypes.MARKDOWN_FILE)) {
                return createManipulator(child, name)
            }
        }

        return when {
            // For name "title" the pattern becomes <title>[^<]*</title>, so a block containing
            // <title>Intro</title> anywhere in its text matches.
            psi.isHtml() -> if (psi.text.contains(MessageFormat.format(xmlPropertySearchPattern, name).toRegex()))
                XmlTagManipulator(psi, name, null, article.isXmlBased) else null
            psi.hasElementType(MarkdownElementTypes.LINK_DEFINITION) -> if (psi.matchedMdProperty(name)) MarkdownPropertyManipulator(psi, name) else null
            // Without a product, isDefaultMarkdownTitle accepts every ATX_1 heading, but it only
            // serves the name "title".
            psi.isDefaultMarkdownTitle() -> if (name == "title") MarkdownSpecificTitleManipulator(psi) else null
            // A setext level-one heading only serves the name "title".
            psi.hasElementType(MarkdownElementTypes.SETEXT_1) -> if (name == "title") MarkdownFrontMatterTitleManipulator(psi) else null
            // withName = true makes the manipulator also handle the sibling before this element.
            psi.hasElementType(MarkdownElementTypes.SETEXT_2) -> if (psi.isFrontMatterWithName()) MarkdownFrontMatterTitleManipulator(psi, true) else null
            else -> null
        }
    }

    private fun createInstanceSpecificManipulator(psi: PsiElement, name: String, product: String): ArticlePropertyManipulator? {
        psi.firstChildExceptWhitespaces()?.let { child ->
            if (psi.hasElementType(MarkdownElementTypes.MARKDOWN_FILE)) {
                return createInstanceSpecificManipulator(child, name, product)
            }
        }

        return when {
            // The tag must carry an instance attribute, and the block's instance value must admit
            // the product, e.g. <title instance="web">Intro</title> for product web.
            psi.isHtml() -> if (psi.text.contains(MessageFormat.format(xmlInstanceSpecificPropertySearchPattern, name).toRegex()) && psi.belongsToProduct(product))
                XmlTagManipulator(psi, name, product, article.isXmlBased) else null
            psi.isDefaultMarkdownTitle(product) -> if (name == "title") MarkdownInstanceSpecificTitleManipulator(psi) else null
            else -> null
        }
    }
}

/**
 * Takes the text before the first colon ("title: Intro" gives "title") and accepts it only if it
 * is name or title. Text starting with a colon finds nothing and fails.
 */
private fun PsiElement.isFrontMatterWithName(): Boolean {
    return "^[^:]+".toRegex().find(text)?.value in mdFrontMatterProperties
}

private fun PsiElement.isHtml(): Boolean {
    return hasElementType(MarkdownTokenTypes.HTML_BLOCK_CONTENT) || hasElementType(MarkdownElementTypes.HTML_BLOCK)
}

private fun PsiElement.matchedMdProperty(name: String): Boolean {
    return MessageFormat.format(mdPropertySearchPattern, name).toRegex().matches(text)
            || MessageFormat.format(mdTitleSearchPattern, name).toRegex().matches(text)
}

/**
 * With no product, any ATX_1 heading qualifies. With a product, the instance attribute is read
 * from the heading itself, or otherwise from a paragraph directly after it. A heading with neither
 * is rejected.
 */
private fun PsiElement.isDefaultMarkdownTitle(product: String? = null): Boolean {
    return if (hasElementType(MarkdownElementTypes.ATX_1)) {
        return product?.let {
            if (text.contains("instance=")) {
                belongsToProduct(product)
            } else {
                getNextSiblingIgnoringWhitespaces()?.let { nextSibling ->
                    nextSibling.hasElementType(MarkdownElementTypes.PARAGRAPH)
                            && nextSibling.text.contains("instance=")
                            && nextSibling.belongsToProduct(product)
                } ?: false
            }
        } ?: true
    } else false
}

/**
 * Mirrors createManipulator's checks with the name fixed to "title", without descending into
 * MARKDOWN_FILE nodes.
 */
fun PsiElement.isMarkdownTitle(): Boolean {
    return when {
        isHtml() -> text.contains(MessageFormat.format(xmlPropertySearchPattern, "title").toRegex())
        hasElementType(MarkdownElementTypes.LINK_DEFINITION) -> matchedMdProperty("title")
        isDefaultMarkdownTitle() -> true
        hasElementType(MarkdownElementTypes.SETEXT_1) -> true
        hasElementType(MarkdownElementTypes.SETEXT_2) -> isFrontMatterWithName()
        else -> false
    }
}

private fun PsiElement.belongsToProduct(product: String): Boolean {
    // 9 is the length of "instance="; the value runs up to the last quote
    val start = text.indexOf("instance=") + 9
    val end = text.lastIndexOf("\"")
    if (end < start) return false
    val instanceProperty = text.substring(start, end)
    // The match is by substring. With instance="web,!mobile", product web passes, while mobile
    // fails because "!mobile" is present.
    return instanceProperty.contains(product) && !instanceProperty.contains("!$product")
}

@RegExp
private const val mdPropertySearchPattern = "\\[//]:\\s*#\\s+\\(({0}: .*)"

@RegExp
private const val mdTitleSearchPattern = "\\s*#\\s+.*"

/**
 * MessageFormat puts the tag name in place of {0}. The tag must have an instance attribute and
 * contain only text.
 */
@RegExp
const val xmlInstanceSpecificPropertySearchPattern = "<{0}\\s+instance=\"[^\"]*\"\\s*>[^<]*</{0}>"

/**
 * Matches a tag with no attributes and no nested tags.
 */
@RegExp
const val xmlPropertySearchPattern = "<{0}>[^<]*</{0}>"

@RegExp
const val mdFrontMatterPropNamePattern = "^[^:]+"

/**
 * Front-matter keys that isFrontMatterWithName treats as titles.
 */
private val mdFrontMatterProperties = listOf("name", "title")
