/*
 * Models a preformatted block with the same kinds of children and attributes as a paragraph. These
 * are tabs, lists, videos, code blocks, links and includes beside the inherited inline tags, plus
 * expand and printable settings. The IntelliJ DOM framework implements every abstract method,
 * mapping a getter to the child tags of its name and an add method to appending one tag. Attribute
 * values come back wrapped in VariableAwareAttributeValue with the stated type parameter.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Pre extends ContentElement implements SimpleInlineableElementContainer {
    /**
     * Annotated with the "tabs" tag name so the framework does not derive one from the getter
     * name.
     */
    @SubTagList("tabs")
    public abstract @NotNull java.util.List<Tabs> getTabs();
    public abstract Tabs addTabs();

    @NotNull public abstract VariableAwareAttributeValue<ExpandableElement> getExpand();
    @NotNull public abstract VariableAwareAttributeValue<String> getExpandTitle();
    @NotNull public abstract VariableAwareAttributeValue<String> getExpandLabel();
    @NotNull public abstract VariableAwareAttributeValue<String> getCollapseLabel();
    @NotNull public abstract VariableAwareAttributeValue<Boolean> getPrintable();
    public abstract @NotNull java.util.List<Pre> getPs();
    public abstract Pre addP();

    public abstract @NotNull java.util.List<Br> getBrs();
    public abstract Br addBr();

    /**
     * This is the content package's List, written in full because java.util.List is also used
     * here; it lets the block contain nested lists.
     */
    public abstract @NotNull java.util.List<stardust.project.dom.content.List> getLists();
    public abstract stardust.project.dom.content.List addList();

    public abstract @NotNull java.util.List<Video> getVideos();
    public abstract Video addVideo();

    public abstract @NotNull java.util.List<Img> getImgs();

    public abstract @NotNull java.util.List<Icon> getIcons();
    public abstract Icon addIcons();

    public abstract @NotNull java.util.List<Hr> getHrs();
    public abstract Hr addHr();


    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    public abstract @NotNull java.util.List<Shortcut> getShortcuts();
    public abstract Shortcut addShortcut();

    public abstract @NotNull java.util.List<Value> getValues();
    public abstract Value addValue();

    /**
     * Bound to "code-block" tags; the plain "code" tag belongs to the inline list of the container
     * interface.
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

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();

    public abstract @NotNull java.util.List<Filepath> getFilepaths();
    public abstract Filepath addFilepath();
}
