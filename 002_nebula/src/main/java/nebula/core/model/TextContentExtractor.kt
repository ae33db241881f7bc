package nebula.core.model

import com.intellij.openapi.progress.ProgressIndicatorProvider
import java.util.ArrayDeque
import java.util.Deque
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Chapter
import nebula.core.content.article.tags.Code
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Procedure
import nebula.core.content.article.tags.Title
import nebula.core.model.ModelRootOwner.InterpolationVariable
import nebula.util.CapsUtils.CapsModifier
import nebula.util.capitalize

/**
 * Visitor rendering the PSI as a raw String applying terminology and capitalization
 */
internal class TextContentExtractor(private val rootElement: ModelTagElement,
                                    private val capsOverride: CapsModifier,
                                    private val interpolationScope: InterpolationVariable.Scope = InterpolationVariable.Scope.ALL): ModelTextContentVisitor() {

    /*
     * Stack for the processing of capitalization flow
     */
    private val modifiersStack: Deque<CapsModifier> = ArrayDeque<CapsModifier>().apply {
        // The override sits at the bottom and is never popped, so peek in visitTextElement always
        // has a modifier even outside any tag that sets one.
        push(capsOverride)
    }

    // Formatting support functions

    /**
     * Looks for the value of a potential `caps` property on this element
     *
     * @param element The element that we want to extract [CapsModifier] from
     */
    private fun mayBeOverriddenCapsValue(element: ModelTagElement): CapsModifier? =
        if (element != rootElement) element.localPropertyCapsValue() else null

    /**
     * Visits the element after optionally pushing a new [CapsModifier] on the current
     * caps modifier stack. After visiting the element and all its children, immediately pops the
     * optional caps modifier from the stack.
     *
     * @param element The element to visit
     * @param localCaps The caps modifier (if any) to apply locally when visiting `element` and all its children
     */
    private fun visitElementWithLocalCap(element: ModelTagElement, localCaps: CapsModifier?) {
        ProgressIndicatorProvider.checkCanceled()

        // Push and pop are guarded by the same null check, so the stack depth after the visit
        // equals the depth before it; the pop must stay paired with the push.
        if (localCaps != null) {
            modifiersStack.push(localCaps)
        }

        // Children are visited while the local modifier is on top, so it applies to all nested
        // text until an inner element pushes its own.
        visitTagElement(element)

        if (localCaps != null) {
            modifiersStack.pop()
        }
    }

    // Visitor methods

    /**
     * [Code] element : text inside is left untouched
     */
    override fun visitCode(element: Code) {
        // Forcing ASWRITTEN keeps code text verbatim even when an enclosing element asks for
        // another capitalization.
        visitElementWithLocalCap(element, CapsModifier.ASWRITTEN)
    }

    /**
     * [CodeBlock] element: all text inside is left untouched
     */
    override fun visitCodeBlock(element: CodeBlock) {
        visitElementWithLocalCap(element, CapsModifier.ASWRITTEN)
    }

    /**
     * [Title] element : capitalization propagates from "enclosing" element
     * except when `caps` property is set
     */
    override fun visitTitle(element: Title) {
        val localCaps = mayBeOverriddenCapsValue(element)
        visitElementWithLocalCap(element, localCaps)
    }

    /**
     * [Chapter] element : capitalization propagates from "enclosing" element
     * except when `caps` property is set.
     */
    override fun visitChapter(element: Chapter) {
        val localCaps = mayBeOverriddenCapsValue(element)
        visitElementWithLocalCap(element, localCaps)
    }

    /**
     * [Procedure] element : capitalization propagates from "enclosing" element
     * except when `caps` property is set
     */
    override fun visitProcedure(element: Procedure) {
        val localCaps = mayBeOverriddenCapsValue(element)
        visitElementWithLocalCap(element, localCaps)
    }

    /**
     * [A] element : capitalization propagates from "enclosing" element except
     * when `caps` property is set.
     */
    override fun visitA(element: A) {
        val localCaps = mayBeOverriddenCapsValue(element)
        visitElementWithLocalCap(element, localCaps)
    }

    /**
     * Text element: default handling (no specific element node, just plain text)
     */
    override fun visitTextElement(element: ModelTextElement) {
        ProgressIndicatorProvider.checkCanceled()

        // Interpolation happens before capitalization, so substituted variable values are
        // capitalized too.
        val nextContent = element.getInterpolatedText(interpolationScope)
        // The modifier on top of the stack comes from the innermost element that set one, or from
        // the override when none did.
        val capitalized = modifiersStack.peek().capitalize(nextContent, element)
        this.appendContent(capitalized)
    }
}
