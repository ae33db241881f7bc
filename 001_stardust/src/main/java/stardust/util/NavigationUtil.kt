/*
 * Resolves element ids across Writerside articles to the PSI that declares them, and fills in
 * variable references in strings using the model element nearest a PSI element. resolveIdentifier
 * interpolates the id in the scope of the referring element, then hands the target article's model
 * root to findElementIdAttribute. That function returns either an XML id attribute value or a
 * position in the original markdown file. The other helpers rebase text ranges, turn reference
 * collections into arrays, climb to markdown header content and scan backwards over visible
 * leaves.
 */
package stardust.util

import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import java.lang.ref.WeakReference
import nebula.core.config.variables.ValueUtils
import nebula.core.model.ModelTagElement
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeaderContent

/**
 * Returns null when the source article (needed only for ids with variables) or the target article
 * is missing or has no root. Ids without variable references skip interpolation and are looked up
 * as written.
 */
fun NebulaHelpSolutionWrapper.resolveIdentifier(
    element: PsiElement,
    elementId: String,
    elementModuleName: String,
    targetModuleName: String,
    targetArticleName: String
): PsiElement? {
    val containingFile = element.containingFile
    val containingFileName = containingFile.name
    
    var refElement: ModelTagElement? = null

    val interpolatedElementId = if (ValueUtils.hasVariableReferences(elementId)) {
        val article = findArticle(elementModuleName, containingFileName) ?: return null
        val elementClass = article.root ?: return null

        // In markdown files the model element at the reference's offset gives the closest variable
        // scope, falling back to the root if none is found there. XML files always use the root.
        val currenElement = if (containingFile is MarkdownFile) {
            elementClass.findElementByOffset(element.textOffset)
                ?: elementClass
        } else {
            elementClass
        }

        // The target is the same article, so its root is already at hand
        if (targetModuleName == elementModuleName && targetArticleName == containingFileName) {
            refElement = elementClass
        }

        // When interpolation gives null, the raw id is used instead.
        val resolved = elementId.let {
            currenElement.interpolateString(elementId)
        }?.result ?: elementId

        resolved
    } else elementId

    // refElement is set only for an id with variables whose target is the referring article
    // itself. Otherwise the target article is looked up by module and article name.
    val element = refElement
        ?: findArticle(targetModuleName, targetArticleName)?.root
        ?: return null

    return element.findElementIdAttribute(interpolatedElementId)
}

/**
 * Elements with no original markdown return the value element of their id attribute. For
 * markdown-derived elements the first declaration in the identifier repository gives an offset in
 * the original file. If there is none, the file's HTML view is searched instead.
 */
fun ModelTagElement.findElementIdAttribute(elementId: String): PsiElement? {
    val element = getDeclaredElementById(elementId)?.baseElement ?: return null

    val originalMarkdown = TransformedMarkdown.findOriginalMarkdown(element)
    return if (originalMarkdown == null) {
        element.getAttribute("id")?.valueElement
    } else {
        val containingFile = TransformedMarkdown.findOriginalMarkdownFile(element) ?: return null

        // Scans every attribute value in the markdown file's HTML PSI view. Returns the first one
        // that equals elementId and sits in an attribute named id.
        fun findInMarkdownFileHtml(): PsiElement? {
            val htmlViewPsi = containingFile.viewProvider.getPsi(HTMLLanguage.INSTANCE) ?: return null
            val attributeValues = PsiTreeUtil.findChildrenOfType(htmlViewPsi, XmlAttributeValue::class.java)

            val foundAttribute = attributeValues.find { attrValue ->
                attrValue.value == elementId && attrValue.parent is XmlAttribute && (attrValue.parent as XmlAttribute).name == "id"
            }
            return foundAttribute
        }

        val offsetMapping = originalMarkdown.identifierRepository
        val declaration = offsetMapping.getDeclarationsByName(elementId).firstOrNull()

        val location = declaration?.range
        if (location != null) {
            // Returns the leaf at the declaration's start offset, which may itself be null.
            return containingFile.findElementAt(location.startOffset)
        }

        findInMarkdownFileHtml()

    }
}

fun XmlTag.interpolateAttributeValue(
    element: XmlAttributeValue,
    root: ModelTagElement
) = interpolateStringWithTagContext(element.value, root)


fun XmlTag.interpolateStringWithTagContext(
    str: String,
    root: ModelTagElement
) : String? {
    // Strings without variable references come back unchanged, before any model lookup.
    if (!ValueUtils.hasVariableReferences(str)) return str

    // Scope is taken in this order: the model element held weakly in the tag's user data (absent
    // once collected), then the element at the tag's offset in root, then root.
    val element = (getUserData(ModelTagElement.MODEL_ELEMENT_KEY) as? WeakReference<*>)?.get() as ModelTagElement?
        ?: (root.findElementByOffset(textOffset) as? ModelTagElement)
        ?: root

    // Each interpolation error is passed to addError on the chosen scope element.
    return element.interpolateString(str)

        .unwrapErrors { element.addError(it) }
}


/**
 * Null or variable-free strings, elements outside any article and articles without a root all
 * return str unchanged. Only XML-based articles narrow scope to the element at the PSI element's
 * offset. If interpolation gives null, str is returned.
 */
fun NebulaHelpSolutionWrapper.interpolateForArticleElement(str: String?, element: PsiElement): String? {
    if (str == null || !ValueUtils.hasVariableReferences(str)) return str

    val article = this.findArticleForPsiElement(element) ?: return str
    val elementClass = article.root ?: return str


    val currentElement = if (article.isXmlBased) {
        elementClass.findElementByOffset(element.textOffset) ?: elementClass
    } else elementClass

    return str.let { string ->
        currentElement.interpolateString(string)
    }.result ?: str
}


fun XmlElement.getParentTag() = PsiTreeUtil.getParentOfType(this, XmlTag::class.java)

/**
 * A range inside the element's text range is made relative to the element's start; any other range
 * becomes the element's whole text. Example: element at 100..120, range 105..110 gives 5..10,
 * while 90..110 gives 0..20.
 */
fun TextRange.adjustToElement(element: PsiElement): TextRange {
    val elementRange = element.textRange

    val range = if (elementRange.contains(this)) shiftLeft(elementRange.startOffset)
    else TextRange.allOf(element.text)

    return range
}

fun <T: PsiReference>Collection<T>.toPsiReferenceArray(): Array<PsiReference> {
    // An empty collection returns the shared empty array instead of a new one.
    return if (this.isEmpty()) PsiReference.EMPTY_ARRAY else this.toTypedArray<PsiReference>()
}

/**
 * Tries to adjust the given PsiElement to its corresponding MarkdownHeaderContent element.
 *
 * @return The adjusted MarkdownHeaderContent element if found, otherwise the original element.
 */
fun PsiElement.adjustToHeaderIfPossible(): PsiElement {
    // Climbs from the parent, not from the element itself, up to the first MarkdownHeaderContent.
    // The climb stops with no match on reaching a PsiFile, and a PsiFile receiver is never
    // adjusted.
    val headerContent = if (this !is PsiFile) {
        var parent: PsiElement? = this.parent
        while (parent != null) {
            if (parent is MarkdownHeaderContent) {
                break
            }
            if (parent is PsiFile) {
                parent = null
                break
            }
            parent = parent.parent
        }
        parent
    } else null

    return headerContent as? MarkdownHeaderContent ?: this
}

/**
 * Walks back over visible leaves before ofWhat and returns the first whose text equals text. The
 * walk gives null on reaching a ")" leaf or the start of the file, so asking for ")" itself always
 * gives null.
 */
fun findPrecedingSiblingWithText(ofWhat: PsiElement, text: String): PsiElement? {
    var element: PsiElement? = PsiTreeUtil.prevVisibleLeaf(ofWhat)
    while (element != null && element.text != ")") {
        if (element.text == text) {
            return element
        }
        element = PsiTreeUtil.prevVisibleLeaf(element)
    }
    return null
}
