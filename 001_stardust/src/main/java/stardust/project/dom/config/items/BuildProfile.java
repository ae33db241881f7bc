/*
 * DOM item for a profile keyed by its instance attribute. Its default flag is parsed by
 * BooleanValueConverter and allows variable substitution, and the profile is kept out of
 * unused-item checks.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

@SuppressWarnings({"DomUnresolvedReference", "AbstractClassNeverImplemented"})
public abstract class BuildProfile extends DomItem {

    @Convert(BooleanValueConverter.class)
    public abstract
    @NotNull
    VariableAwareAttributeValue<Boolean> isDefault();

    @Override
    public boolean shouldCheckIfUnused() {
        return false;
    }

    // Overrides the base id so that the instance attribute, not id, identifies the profile and
    // resolves references to it.
    @Attribute("instance")
    @NotNull
    @Override
    public abstract GenericAttributeValue<Object> getId();
}
