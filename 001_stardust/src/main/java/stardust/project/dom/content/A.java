/*
 * Models a link content element that carries an href and inline children. It adds a target, an
 * anchor that resolves to a content element, and a target-switcher-key resolved through
 * TargetSectionConverter.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.AnchorToContentElementConverter;
import stardust.project.dom.converters.content.TargetSectionConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class A extends HrefableElement implements SimpleInlineableElementContainer {

    public abstract @NotNull VariableAwareAttributeValue<Target> getTarget();

    /**
     * Overrides the inherited anchor accessor so that the "anchor" attribute resolves to the
     * ContentElement it names, instead of staying plain text.
     */
    @Override
    @Attribute("anchor")
    @Convert(AnchorToContentElementConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<ContentElement> getAnchor();

    /**
     * The explicit attribute name pins the XML spelling to "target-switcher-key".
     */
    @Attribute("target-switcher-key")
    @Convert(TargetSectionConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<String> getTargetSwitcherKey();
}
