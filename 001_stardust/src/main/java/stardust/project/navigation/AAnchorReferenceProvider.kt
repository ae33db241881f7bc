/*
 * Attaches anchor references to the anchor attribute values of a and card tags and memoises what
 * they resolve to. The provider wraps each matching XmlAttributeValue in one AAnchorReference. The
 * reference defers resolution to its ArticleElementIdReference base. It keeps that result until
 * the current product's modification tracker moves on.
 */
package stardust.project.navigation

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import stardust.project.HelpSolution
import stardust.util.PsiRefUtil

/**
 * Provides references for the "anchor" attribute of the a and card tags.
 * The derived references point to the element id given by the attribute value.
 */
class AAnchorReferenceProvider : ArticleElementIdReferenceProviderBase() {

    override fun getPattern(): ElementPattern<*> = PlatformPatterns.or(
            PsiRefUtil.patternForValueOf("anchor", "a", false),
            PsiRefUtil.patternForValueOf("anchor", "card", false)
    )

    /**
     * Any element that is not an XmlAttributeValue yields an empty array, so no null range reaches
     * the reference.
     */
    override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<out PsiReference> {
        return when (psiElement) {
            is XmlAttributeValue ->  arrayOf(AAnchorReference(psiElement))
            else -> PsiReference.EMPTY_ARRAY
        }
    }

    class AAnchorReference @JvmOverloads constructor(element: XmlAttributeValue, textRangeInElement: TextRange? = null):
            ArticleElementIdReference<XmlAttributeValue>(element, textRangeInElement) {

        /* The resolve result is cached and reused only while the current product
         * has not been modified.
         */
        private var myCachedResolveResult: Ref<PsiElement>? = null
        /**
         * Holds the product modification count read just after the cached result was computed; it
         * is compared against the live count on every resolve.
         */
        private var myCachedForProductModificationCount: Long = 0
        private val solution = HelpSolution.getInstance(element.project)

        override fun resolve(): PsiElement? {
            // A cache hit returns the stored value even when it is null, because Ref wraps null
            // too; if the tracker count has changed since caching, the chain yields null and
            // resolution runs again.
            myCachedResolveResult?.let { ref -> ref.takeIf { isCachedForTheSameProduct() } }?.let { return it.get() }
            val result = super.resolve()
            myCachedResolveResult = Ref(result)
            // The count is recorded after super.resolve() finishes, so the cache is tagged with
            // the product state current at that moment.
            myCachedForProductModificationCount = solution.currentProductModificationTracker.modificationCount
            return result
        }

        private fun isCachedForTheSameProduct() =
                solution.currentProductModificationTracker.modificationCount == myCachedForProductModificationCount
    }
}
