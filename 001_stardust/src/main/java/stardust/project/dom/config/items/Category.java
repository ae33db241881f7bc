/*
 * Named DOM item with a required integer order attribute that supplies completion, tooltip and
 * display texts. The tooltip and display name are filled into StardustMessages keys from the id,
 * the name and the base display name.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.Stubbed;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.NamedDomItem;
import stardust.project.dom.converters.IntegerValueConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public abstract class Category extends NamedDomItem {

    @NotNull
    @Override
    public Icon getCompletionIcon() {
        return StardustIcons.Category;
    }

    /**
     * Stubbed lets the order be read from stubs without parsing the whole XML.
     * IntegerValueConverter parses the text.
     */
    @Required
    @Stubbed
    @Convert(IntegerValueConverter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<Integer> getOrder();

    @Override
    public String toString() {
        // Concatenates the attribute value objects, so the output depends on their toString.
        return getId() + " (" + getOrder() + ")";
    }

    @Override
    public String getCompletionTipToDisplay() {
        // Uses the raw order text, so an order that does not parse still appears in the tip.
        return getName().getValue() + ", order " + getOrder().getStringValue();
    }

    @NotNull
    @Override
    public String getQuickNavTooltip() {
        return StardustMessages.getInstance().getMessage("config.category.quick.tooltip", getId().getStringValue(), getName().getValue());
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return StardustMessages.getInstance().getMessage("dom.category.name", super.getDisplayName());
    }
}
