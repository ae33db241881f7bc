/*
 * DOM item for a layout, keyed by its mode attribute, which is also its stubbed name value. It has
 * a variable-aware display name, a hidden flag, and values from the xsl, style and views sub-tags.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.NameValue;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTag;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

@SuppressWarnings({"AbstractClassNeverImplemented"})
public abstract class Layout extends DomItem {

    // Mode serves as the name value, so DOM identifies layouts by mode and not by the name
    // attribute.
    @NameValue
    @Attribute("mode")
    @NotNull
    @Stubbed
    @Override
    public abstract GenericAttributeValue<Object> getId();

    @Attribute("name")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getName();

    @Attribute("hidden")
    @NotNull
    public abstract GenericAttributeValue<Boolean> getHidden();

    // Goes through Utils.defaultFalse so that callers get a primitive boolean instead of an
    // attribute value that may be unset.
    public boolean isHidden() {
        return Utils.defaultFalse(getHidden());
    }

    @SubTag("xsl")
    @NotNull
    public abstract GenericDomValue<String> getXsl();

    @SubTag("style")
    @NotNull
    public abstract GenericDomValue<String> getStyle();

    // Maps the views sub-tag, even though the getter name is singular.
    @SubTag("views")
    @NotNull
    public abstract GenericDomValue<String> getView();
}
