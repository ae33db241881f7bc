/*
 * Extends the morph base with a plain string to attribute alongside the converted element
 * attribute.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class MorphElementWithTarget extends MorphElementBase {
    @NotNull public abstract VariableAwareAttributeValue<String> getTo();
}
