/*
 * Content element named File, which is not java.io.File, with a single anchor attribute kept as
 * plain text.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class File extends ContentElement {

    public abstract @NotNull VariableAwareAttributeValue<String> getAnchor();

}
