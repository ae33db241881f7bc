/*
 * DOM element whose tag text is the setting value and whose for attribute, read through a
 * variable-aware wrapper, names the tag it applies to.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.TagValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class CapsSettings extends DomItem {
    @TagValue
    public abstract String getValue();

    @NotNull
    @Attribute("for")
    public abstract VariableAwareAttributeValue<String> tagName();
}
