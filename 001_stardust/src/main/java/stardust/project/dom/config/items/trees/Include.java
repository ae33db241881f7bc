/*
 * Models an include entry in a table-of-contents tree. It points at an element by its element-id,
 * taken from the product profile named in its from attribute, and can apply a token filter named
 * by use-filter. Each attribute goes through its own converter. Equality and the structure-view
 * text use only the raw attribute strings, so they work even when a reference does not resolve.
 * The include always shows in the structure view.
 */
package stardust.project.dom.config.items.trees;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;

import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.converters.project.ProductProfileIncludeConverter;
import stardust.project.dom.converters.project.TocElementIncludeTargetConverter;
import stardust.project.dom.converters.project.TocElementIncludeTokenFilterConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustBundle;

public abstract class Include extends TocElement {
    @Convert(ProductProfileIncludeConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<ProductProfile> getFrom();

    @Attribute("use-filter")
    @Convert(TocElementIncludeTokenFilterConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<TokenFilter> getUseFilter();

    @Attribute("element-id")
    @Convert(TocElementIncludeTargetConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<TocElement> getIncludedElement();

    /**
     * Two includes are equal when their raw from and element-id strings match through
     * Objects.equals. The converted values are never compared, and two includes that both lack
     * both attributes count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof Include that) {
            final String thisIncludeId = getIncludedElement().getStringValue();
            final String thatIncludeId = that.getIncludedElement().getStringValue();
            final String thisFrom = getFrom().getStringValue();
            final String thatFrom = that.getFrom().getStringValue();
            return Objects.equals(thisFrom, thatFrom) && Objects.equals(thisIncludeId, thatIncludeId);
        }
        return false;
    }

    @Override
    public boolean isVisibleElement() {
        return true;
    }

    @Override
    public Icon getIconForStructure() {
        return StardustIcons.IncludeTag;
    }

    @Override
    public String getDescriptionForStructure() {
        // The element id goes in as the first message argument and the profile name as the second;
        // either can be null when its attribute is missing.
        return StardustBundle.message("config.include.from", getIncludedElement().getStringValue(), getFrom().getStringValue());
    }

    @Override
    public @NotNull String getTreeNodeNameNoVars(boolean forToc, ProductProfile overridingContext) {
        // Both parameters are ignored. The node name is the raw element-id text, or "?" when the
        // attribute is absent. For example, element-id="intro" yields "intro".
        return Optional.ofNullable(getIncludedElement().getStringValue()).orElse("?");
    }

}
