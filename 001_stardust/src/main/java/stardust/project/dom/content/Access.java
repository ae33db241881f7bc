/*
 * Models an access content element with a style attribute and repeatable shortcut, toolbar and br
 * children. Each add method appends a new child of that kind.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Access extends ContentElement implements SimpleInlineableElementContainer {
    /**
     * The style text is parsed into AccessStyle, which also accepts the combined value
     * "nobr,nohr".
     */
    public abstract @NotNull VariableAwareAttributeValue<AccessStyle> getStyle();

    public abstract @NotNull java.util.List<Shortcut> getShortcuts();
    public abstract Shortcut addShortcut();

    public abstract @NotNull java.util.List<Toolbar> getToolbars();
    public abstract Toolbar addToolbar();

    public abstract @NotNull java.util.List<Br> getBrs();
    public abstract Br addBr();
}
