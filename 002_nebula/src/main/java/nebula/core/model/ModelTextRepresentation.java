package nebula.core.model;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

/**
 * All implementations are expected to be children of <code>ModelBaseXmlElement</code>
 */
public interface ModelTextRepresentation {
    /**
     * Return either raw text content of the element without any transformations, or text content wrapped into {@link ModelRootOwner.InterpolationVariable}
     * @return raw text content
     */
    @NotNull String getRawTextContent();

    /**
     * Text after variables of the given scope have been substituted.
     */
    @NotNull String getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope scope);

    default ModelBaseXmlElement<?> asModelBaseElement() {
        // Unchecked cast; it throws ClassCastException for an implementation that does not extend
        // ModelBaseXmlElement.
        return (ModelBaseXmlElement) this;
    }

    /**
     * Get textual content of the element with escaping that make it suitable for XLIFF representation.
     * @return textual representation with entities converted to their corresponding characters
     */
    public default String getTextContentForXLIFF() {
        // Only LOCAL variables are substituted, and HTML entities are decoded afterwards, so
        // "&amp;" becomes "&".
        var withEntities = getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.LOCAL);
        return StringEscapeUtils.unescapeHtml4(withEntities);
    }
}
