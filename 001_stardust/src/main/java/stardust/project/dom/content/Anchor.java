/*
 * Anchor content element whose id is read from the "name" attribute instead of the inherited id
 * attribute.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.NameValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Anchor extends ContentElement {

    @Override
    @NameValue
    @Attribute("name")
    public abstract @NotNull VariableAwareAttributeValue<Object> getId();
}
