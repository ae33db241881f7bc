/*
 * Turns an href value on a or card tags into article and anchor references. The value is reduced
 * to its token and then has variables interpolated against the current product's help module. It
 * is then split into file-name and element-id parts. Values whose interpolation changed the text
 * get at most one reference over the whole value. Plain values get a file reference and an anchor
 * reference over their own ranges. Without a current product, help module or parsable token, no
 * reference is produced.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import nebula.util.Utils
import nebula.util.extractTokenElement
import nebula.util.parseElementReferenceText
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.content.Video
import stardust.util.PsiRefUtil

/**
 * Provides references for the href attribute of the a and card tags:
 * to the referred article and to the element id after it.
 * Values with interpolated variables get a single reference for the whole value.
 */
class AHrefArticleReferenceProvider : ArticleIdReferenceProviderBase() {

    override fun getPattern(): ElementPattern<*> {
        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("href", "a", false),
                PsiRefUtil.patternForValueOf("href", "card", false)
        )
    }

    override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<out PsiReference> {
        val attrValue = psiElement as? XmlAttributeValue
                ?: return PsiReference.EMPTY_ARRAY

        // The token is read from the attribute value; without one there is nothing to point at.
        val tokenComponent = attrValue.extractTokenElement()
                ?: return PsiReference.EMPTY_ARRAY

        // reference ranges are shifted by the token's offset in the attribute value
        val shift = tokenComponent.startOffsetInParent

        val product = HelpSolution.getInstance(attrValue.project)
                .currentProduct
                ?: return PsiReference.EMPTY_ARRAY
        val module = product.helpModule
                ?: return PsiReference.EMPTY_ARRAY

        val interpolatedToken = attrValue.interpolateVariables(module)
        // Any difference between the interpolated text and the raw value marks the value as
        // interpolated; the two cases below depend on this flag.
        val isInterpolationApplied = interpolatedToken != attrValue.value

        // An external link gets a reference only when interpolation produced it; a literal
        // external href gets none.
        if(Utils.isExternalLink(interpolatedToken))
            return if(isInterpolationApplied) arrayOf(InterpolatedHrefReference(attrValue, interpolatedToken))
            else PsiReference.EMPTY_ARRAY

        val components = parseElementReferenceText(interpolatedToken)
                ?: return PsiReference.EMPTY_ARRAY

        // Parsed ranges refer to the interpolated text, not the source text, so they cannot be
        // mapped back; each branch here builds a single reference with no explicit range.
        if(isInterpolationApplied) {
            return when {
                // An element id takes precedence, so an interpolated value with both a file name
                // and an anchor gets only the anchor reference.
                components.elementIdRange != null -> AAnchorReferenceProvider.AAnchorReference(attrValue)
                // The non-null assertion cannot fail here because the branch condition has just
                // checked for a non-empty fileName.
                !components.fileName.isNullOrEmpty() -> InterpolatedHrefReference(attrValue, components.fileName!!)
                else -> null
            }?.let { arrayOf(it) } ?: PsiReference.EMPTY_ARRAY
        }

        val list = mutableListOf<PsiReference>()

        // Ranges are shifted by the token's offset in the value; for example, if the token starts
        // at offset 1, a file-name range of 0..6 becomes 1..7.
        val fileRefElementIdRange = components.elementIdRange?.shiftRight(shift)
        val fileRefFileReferenceRange = components.fileNameRange?.shiftRight(shift)

        // An empty file-name range is skipped, so a value with no file-name part gets only the
        // anchor reference.
        if (fileRefFileReferenceRange != null && !fileRefFileReferenceRange.isEmpty)
            AHrefReference(attrValue, fileRefFileReferenceRange).let(list::add)
        // The condition tests the unshifted range, but shifting preserves nullness, so the shifted
        // range passed below is non-null as well.
        if (components.elementIdRange != null)
            AAnchorReferenceProvider.AAnchorReference(attrValue, fileRefElementIdRange).let(list::add)
        return list.toTypedArray()
    }

    /**
     * Prevents resolving external href paths to any local PSI elements and returns attr value itself
     */
    class AHrefReference(element: PsiElement, textRange: TextRange? = null) :
            ArticleIdReference(element, textRange) {

        override fun extractFromModule(helpModule: HelpModule, articleId: String): PsiElement? {
            // An external URL resolves to the referring element itself rather than to a module
            // article.
            return if (Video.Helpers.isExternalUrl(articleId)) element
            else super.extractFromModule(helpModule, articleId)
        }

    }

    /** The same as [AHrefReference] but for href paths interpolated */
    private class InterpolatedHrefReference(element: PsiElement, private val interpolatedValue: String): ArticleIdReference(element, interpolatedValue) {

        override fun extractFromModule(helpModule: HelpModule, articleId: String): PsiElement? {
            return if (Video.Helpers.isExternalUrl(articleId)) element
            else super.extractFromModule(helpModule, articleId)
        }
    }
}
