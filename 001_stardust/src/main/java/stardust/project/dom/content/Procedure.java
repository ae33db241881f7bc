package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * DOM model for a procedure. It holds steps plus surrounding notes, tips, warnings and images, and
 * offers an alternative title for tables of contents.
 */
public abstract class Procedure extends ContentElement {
    public abstract @NotNull java.util.List<P> getPs();
    public abstract P addP();

    /**
     * The title of the procedure
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getTitle();

    /**
     * Caps mode
     */
            @NotNull public abstract VariableAwareAttributeValue<CapitalizationMode> getCaps();

    /**
     * Style
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getStyle();
    /**
     * The id that is used in the browser address path
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getAnchor();

    /**
     * The string appearing in the clickable link of Table of Contents if the specified content element is used in the List of Procedures element
     */
            @NotNull public abstract VariableAwareAttributeValue<String> getAlternativeTitle();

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
    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    /**
     * Step children hold the body of the procedure, and their order in the document is the order
     * in which they are read.
     */
    public abstract @NotNull java.util.List<Step> getSteps();
    public abstract Step addStep();

    public abstract @NotNull java.util.List<Note> getNotes();
    public abstract Note addNote();

    public abstract @NotNull java.util.List<Img> getImgs();
    public abstract Img addImg();

    public abstract @NotNull java.util.List<Tip> getTips();
    public abstract Tip addTip();

    public abstract @NotNull java.util.List<Warning> getWarnings();
    public abstract Warning addWarning();

    /**
     * Title child elements, which exist alongside the title attribute.
     */
    public abstract @NotNull java.util.List<Title> getTitles();
    public abstract Title addTitle();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();
}
