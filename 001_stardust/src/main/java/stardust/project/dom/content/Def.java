/*
 * Models a definition entry: a titled, sortable container for inline and block content such as
 * paragraphs, links, lists, code blocks, notes, nested definition lists, steps and conditional
 * blocks. The getters return the children of one tag, and the adders, where declared, append a new
 * child of that tag.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Like Chapter, it writes java.util.List in full because the package's own List element shares
 * that name.
 */
public abstract class Def extends ContentElement implements TitleHolder, SimpleInlineableElementContainer {

    /**
     * Re-declared from TitleHolder so that the title attribute is bound on this class.
     */
    @Override
    public abstract @NotNull VariableAwareAttributeValue<String> getTitle();

    /**
     * The sorted attribute is parsed into the Sort type.
     */
    public abstract @NotNull VariableAwareAttributeValue<Sort> getSorted();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    /**
     * Images are read-only here because no add method is declared.
     */
    public abstract @NotNull java.util.List<Img> getImgs();

    public abstract @NotNull java.util.List<Icon> getIcons();
    public abstract Icon addIcons();

    public abstract @NotNull java.util.List<P> getPs();
    public abstract P addP();

    /**
     * Explicitly maps to the "tabs" tag instead of the singular name derived from the getter.
     */
    @SubTagList("tabs")
    public abstract @NotNull java.util.List<Tabs> getTabs();
    public abstract @NotNull Tabs addTabs();

    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    public abstract @NotNull java.util.List<List> getLists();
    public abstract List addList();

    public abstract @NotNull java.util.List<Shortcut> getShortcuts();
    public abstract Shortcut addShortcut();

    public abstract @NotNull java.util.List<Br> getBrs();
    public abstract Br addBr();

    public abstract @NotNull java.util.List<Hr> getHrs();
    public abstract Hr addHr();

    public abstract @NotNull java.util.List<Value> getValues();
    public abstract Value addValue();

    /**
     * Both code accessors name "code-block", so the adder creates the same tag that the getter
     * reads.
     */
    @SubTagList("code-block")
    public abstract @NotNull java.util.List<Code> getCodes();
    @SubTagList("code-block")
    public abstract Code addCode();

    public abstract @NotNull java.util.List<Anchor> getAnchors();
    public abstract Anchor addAnchor();

    public abstract @NotNull java.util.List<Font> getFonts();
    public abstract Font addFont();

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<Annotation> getAnnotations();
    public abstract Annotation addAnnotation();

    public abstract @NotNull java.util.List<Note> getNotes();
    public abstract Note addNote();

    public abstract @NotNull java.util.List<Tip> getTips();
    public abstract Tip addTip();

    public abstract @NotNull java.util.List<Warning> getWarnings();
    public abstract Warning addWarning();

    /**
     * Definition lists can contain definitions that in turn contain definition lists, so nesting
     * is recursive.
     */
    public abstract @NotNull java.util.List<Deflist> getDeflists();
    public abstract Deflist addDeflist();

    public abstract @NotNull java.util.List<Step> getSteps();
    public abstract Step addStep();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();

}
