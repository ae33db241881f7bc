/*
 * Models a note block: the expand attributes set its collapsed state at first load and its button
 * labels, and its children are block content such as paragraphs, tabs, lists, includes and
 * snippets. All of these are read and appended through the IntelliJ DOM framework.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Note extends ContentElement {
    @NotNull public abstract VariableAwareAttributeValue<ExpandableElement> getExpand();
    @NotNull public abstract VariableAwareAttributeValue<String> getExpandTitle();
    @NotNull public abstract VariableAwareAttributeValue<String> getExpandLabel();
    @NotNull public abstract VariableAwareAttributeValue<String> getCollapseLabel();

    public abstract @NotNull java.util.List<Img> getImgs();

    public abstract @NotNull java.util.List<Icon> getIcons();
    public abstract Icon addIcons();

    public abstract @NotNull java.util.List<P> getPs();
    public abstract P addP();

    /**
     * The tag name is pinned to "tabs" by annotation; addTabs is declared non-null, so callers get
     * the created tag back.
     */
    @SubTagList("tabs")
    public abstract @NotNull java.util.List<Tabs> getTabs();
    public abstract @NotNull Tabs addTabs();

    /**
     * Uses this package's own List class as the element type, so a note can hold nested lists;
     * java.util.List is written in full to avoid the name clash.
     */
    public abstract @NotNull java.util.List<stardust.project.dom.content.List> getLists();
    public abstract stardust.project.dom.content.List addList();

    public abstract @NotNull java.util.List<Br> getBrs();
    public abstract Br addBr();

    public abstract @NotNull java.util.List<Hr> getHrs();
    public abstract Hr addHr();

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();
}
