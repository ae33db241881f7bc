/*
 * Decides whether an element renders inline or as a block. An implementor may report a known
 * style; otherwise the style is computed from the content parent, then the children, then the
 * nearest meaningful sibling on each side. computeDisplayStyle casts this to ModelTagElement, so
 * implementors must extend that class.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Optional;
import java.util.function.Function;

import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelBaseXmlElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FlexiblyDisplayed {

    static final Function<ModelBaseXmlElement, ModelBaseXmlElement> PREV = ModelBaseXmlElement::firstPrevSibling;
    static final Function<ModelBaseXmlElement, ModelBaseXmlElement> NEXT = ModelBaseXmlElement::firstNextSibling;

    default boolean isInlineElement() {
        return DisplayStyle.INLINE.equals(getDisplayStyle());
    }

    default @Nullable DisplayStyle getKnownDisplayStyle() {
        return null;
    }

    default @NotNull DisplayStyle getDisplayStyle() {
        return Optional.ofNullable(getKnownDisplayStyle())
                .orElseGet(() -> computeDisplayStyle());
    }

    default @NotNull DisplayStyle computeDisplayStyle() {
        ModelTagElement _this = (ModelTagElement) this;

        // Inside a P or an inline content parent the element is always inline; a null parent falls
        // through to the checks below.
        if (_this.getContentParent() instanceof P || Optional.ofNullable(_this.getContentParent()).map(ModelBaseElement::isInlineElement).orElse(false)) {
            return DisplayStyle.INLINE;
        } else {
            // A single block child forces BLOCK before any sibling is looked at.
            if (ContainerUtil.exists(_this.getChildren(), ModelBaseElement::isBlockElement)) {
                return DisplayStyle.BLOCK;
            }

            ModelBaseXmlElement prevSibling = PREV.apply(_this);
            ModelBaseXmlElement nextSibling = NEXT.apply(_this);
            // An inline neighbour on either side is enough to make the element inline.
            boolean shouldBeInline = isInlineElement(prevSibling, PREV) || isInlineElement(nextSibling, NEXT);
            return shouldBeInline
                   ? DisplayStyle.INLINE
                   : DisplayStyle.BLOCK;
        }
    }

    /**
     * Walks in one direction only. A sibling with a known style decides the result. Blank text, or
     * a FlexiblyDisplayed without a known style, is skipped and the next sibling that way is
     * checked. Example: if the previous sibling is whitespace and the one before it is the text
     * "foo", the result is inline. Running out of siblings gives false.
     */
    private static boolean isInlineElement(@Nullable ModelBaseXmlElement element, @NotNull Function<ModelBaseXmlElement, ModelBaseXmlElement> siblingExtractor) {
        if (element == null) {
            return false;
        } else if (element instanceof FlexiblyDisplayed || element instanceof ModelTextElement) {
            if (element instanceof FlexiblyDisplayed sibling) {
                DisplayStyle siblingStyle = sibling.getKnownDisplayStyle();
                if (siblingStyle != null) {
                    return DisplayStyle.INLINE.equals(siblingStyle);
                }
            } else {
                ModelTextElement modelTextElement = (ModelTextElement) element;
                String text = modelTextElement.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL);
                if (!StringUtil.isEmptyOrSpaces(text)) {
                    return true;
                }
            }
            return isInlineElement(siblingExtractor.apply(element), siblingExtractor);
        } else {
            // Other elements answer for themselves through their own isInlineElement.
            return element.isInlineElement();
        }
    }

    @NonNls
    public enum DisplayStyle {

        /**
         * computeDisplayStyle only ever returns INLINE or BLOCK, never AUTO.
         */
        INLINE("inline"), BLOCK("block"), AUTO("auto")
        ;

        private final String value;

        DisplayStyle(String value) {this.value = value;}

        public @NotNull String getValue() {return value; }
    }

}
