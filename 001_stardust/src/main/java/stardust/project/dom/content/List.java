package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * DOM model for a list element. Attributes go through VariableAwareAttributeValue, so their values
 * may hold variable references.
 */
public abstract class List extends ContentElement {
    /**
     * For unordered list
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getType();

    /**
     * For sorting existent list
     */
            @NotNull public abstract VariableAwareAttributeValue<Sort> getSorted();

    /**
     * For definition lists with nested <li>
     */
            @NotNull public abstract VariableAwareAttributeValue<Boolean> getNest();


    /**
     * For ordered list
     */
            @NotNull public abstract VariableAwareAttributeValue<Integer> getStart();

    /**
     * Element expanded state at first load
     */
            @NotNull public abstract VariableAwareAttributeValue<ExpandableElement> getExpand();

    /**
     * Expandable element title
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getExpandTitle();

    /**
     * Expand button label
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getExpandLabel();

    /**
     * Collapse button label
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getCollapseLabel();

    /**
     * Whether the element will be included while article PDF exporting
     */
            @NotNull public abstract VariableAwareAttributeValue<Boolean> getPrintable();
    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();
    /**
     * Li children of this list. Li can nest lists in turn, so the tree can be deeper than one
     * level.
     */
    public abstract @NotNull java.util.List<Li> getLis();
    public abstract Li addLi();
    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();
}
