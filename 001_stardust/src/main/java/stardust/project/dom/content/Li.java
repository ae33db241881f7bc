/*
 * Models a list item in the IntelliJ DOM layer, where the framework implements every abstract
 * method: each get method returns the child tags of its name and each add method appends one new
 * tag. Block children such as paragraphs, tables, nested lists, notes and steps sit beside the
 * inline tags inherited from SimpleInlineableElementContainer, so a list item can hold either
 * plain inline text or whole blocks.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

public abstract class Li extends ContentElement implements SimpleInlineableElementContainer {
    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    public abstract @NotNull java.util.List<Img> getImgs();

    public abstract @NotNull java.util.List<Icon> getIcons();
    public abstract Icon addIcons();

    public abstract @NotNull java.util.List<P> getPs();
    public abstract @NotNull P addP();

    /**
     * The tag name is fixed to "tabs" by annotation instead of being derived from the getter name.
     */
    @SubTagList("tabs")
    public abstract @NotNull java.util.List<Tabs> getTabs();
    public abstract @NotNull Tabs addTabs();

    public abstract @NotNull java.util.List<Table> getTables();
    public abstract Table addTable();

    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    /**
     * java.util.List is spelled out throughout because this package has its own List class; here
     * the element type is that content List, which is what lets list items hold nested lists.
     */
    public abstract @NotNull java.util.List<stardust.project.dom.content.List> getLists();
    public abstract stardust.project.dom.content.List addList();

    public abstract @NotNull java.util.List<Shortcut> getShortcuts();
    public abstract Shortcut addShortcut();

    public abstract @NotNull java.util.List<Br> getBrs();
    public abstract Br addBr();

    public abstract @NotNull java.util.List<Hr> getHrs();
    public abstract Hr addHr();

    public abstract @NotNull java.util.List<Value> getValues();
    public abstract Value addValue();

    /**
     * Bound to "code-block" tags, which keeps block code apart from the inline "code" tags
     * returned by the container's getInlineCodeTags.
     */
    @SubTagList("code-block")
    @NotNull
    public abstract java.util.List<Code> getCodes();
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

    public abstract @NotNull java.util.List<Deflist> getDeflists();
    public abstract Deflist addDeflist();

    public abstract @NotNull java.util.List<Step> getSteps();
    public abstract Step addStep();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();
}
