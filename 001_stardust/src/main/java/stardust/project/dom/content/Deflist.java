/*
 * Models a definition list with sorting, expand and collapse settings, a printable flag, and
 * children that are definitions, includes, snippets and conditional blocks.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Deflist extends ContentElement {

    public abstract @NotNull VariableAwareAttributeValue<Sort> getSorted();

    public abstract @NotNull VariableAwareAttributeValue<ExpandableElement> getExpand();

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandTitle();

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandLabel();

    public abstract @NotNull VariableAwareAttributeValue<String> getCollapseLabel();

    /**
     * The printable attribute is converted to a Boolean.
     */
    public abstract @NotNull VariableAwareAttributeValue<Boolean> getPrintable();

    /**
     * Each Def child is one entry of this list and can itself contain further Deflist elements.
     */
    public abstract @NotNull java.util.List<Def> getDefs();
    public abstract Def addDef();

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();

}
