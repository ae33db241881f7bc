/*
 * A single class models every simple inline tag. Implementing the container interface lets inline
 * tags nest inside one another, such as i inside b, alongside A and Shortcut children.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.GlossaryTermConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class SimpleInlineableElement extends ContentElement implements SimpleInlineableElementContainer {
    @SubTagList("a")
    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    @SubTagList("shortcut")
    public abstract @NotNull java.util.List<Shortcut> getShortcuts();
    public abstract Shortcut addShortcut();

    /**
     * The term attribute is resolved through GlossaryTermConverter but is still exposed as a
     * String.
     */
    @Convert(GlossaryTermConverter.class)
    @Attribute("term")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getTerm();
}
