/*
 * Declares the inline child tags a content element may hold. One getter returns all fourteen
 * inline tag names together, and one getter per tag name returns just that kind. Every list is
 * typed SimpleInlineableElement, so that one class stands for each tag; Li, P, Pre and
 * SimpleInlineableElement implement this interface.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.SubTagsList;

import org.jetbrains.annotations.NotNull;

public
interface SimpleInlineableElementContainer extends DomElement {
    /**
     * SubTagsList merges the listed tag names into a single list in document order. A new inline
     * tag must be added here and also given its own getter below to be reachable both ways.
     */
    @SubTagsList({
            "property", "emphasis", "i", "format", "tooltip", "s", "u", "sub", "sup",
            "path", "code", "ui-path", "control", "b"
    })
    public @NotNull java.util.List<SimpleInlineableElement> getSimpleInlineableElements();

    @SubTagList("property")
    public @NotNull java.util.List<SimpleInlineableElement> getProperties();

    @SubTagList("emphasis")
    public @NotNull java.util.List<SimpleInlineableElement> getEmphasises();

    @SubTagList("i")
    public @NotNull java.util.List<SimpleInlineableElement> getITags();

    @SubTagList("format")
    public @NotNull java.util.List<SimpleInlineableElement> getFormats();

    @SubTagList("tooltip")
    public @NotNull java.util.List<SimpleInlineableElement> getTooltips();

    @SubTagList("s")
    public @NotNull java.util.List<SimpleInlineableElement> getSTags();
    @SubTagList("u")
    public @NotNull java.util.List<SimpleInlineableElement> getUTags();

    @SubTagList("sub")
    public @NotNull java.util.List<SimpleInlineableElement> getSubs();
    @SubTagList("sup")
    public @NotNull java.util.List<SimpleInlineableElement> getSups();

    @SubTagList("path")
    public @NotNull java.util.List<SimpleInlineableElement> getPaths();
    /**
     * Holds inline "code" tags only; block code lives under "code-block" in the elements that
     * implement this interface.
     */
    @SubTagList("code")
    public @NotNull java.util.List<SimpleInlineableElement> getInlineCodeTags();

    @SubTagList("ui-path")
    public @NotNull java.util.List<SimpleInlineableElement> getUiPaths();
    @SubTagList("control")
    public @NotNull java.util.List<SimpleInlineableElement> getControls();
    @SubTagList("b")
    public @NotNull java.util.List<SimpleInlineableElement> getBTags();
}
