/*
 * DOM item for a glossary term, identified by its name attribute. The tag text is its definition,
 * and it has a quick navigation tooltip built from the term message key.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.TagValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.util.StardustMessages;

@SuppressWarnings({"DomUnresolvedReference", "AbstractClassNeverImplemented"})
public abstract class GlossaryTerm extends DomItem {



    // Binds the base id to the name attribute, so the tooltip and references use the term's name.
    @Attribute("name")
    @NotNull
    @Override
    public abstract GenericAttributeValue<Object> getId();

    @TagValue
    public abstract
    @NotNull
    String getDefinition();

    @TagValue
    public abstract void setDefinition(String definition);

    @NotNull
    @Override
    public String getQuickNavTooltip() {
        return StardustMessages.getInstance().getMessage("config.term", getId().getStringValue());
    }

}
