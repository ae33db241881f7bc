/*
 * Maps an XML element's type, location and enabled attributes onto typed values that may hold
 * variables, with each abstract getter implemented by the DOM framework.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Attribute;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class SubsystemSettings extends DomItem {
    @Attribute("type")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getType();

    @Attribute("location")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getLocation();

    @Attribute("enabled")
    @NotNull
    public abstract VariableAwareAttributeValue<Boolean> getEnabled();
}
