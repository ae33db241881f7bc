/*
 * Models a chapter, the widest container in the content model. It holds a title, a capitalization
 * mode and an anchor, plus repeatable child lists for almost every other content element,
 * including nested chapters. Each get method returns the children of one tag, and the matching add
 * method, where one is declared, appends a new child of that tag.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * java.util.List is written fully qualified throughout because this package has its own List
 * content element.
 */
public abstract class Chapter extends ContentElement implements TitleHolder, SimpleInlineableElementContainer {

    /**
     * The caps text is parsed into CapitalizationMode, for example "sentence" becomes SENTENCE.
     */
    public abstract @NotNull VariableAwareAttributeValue<CapitalizationMode> getCaps();

    /**
     * The tag name is fixed explicitly, so it does not depend on how the getter name is
     * unpluralized.
     */
    @SubTagList("compare")
    public abstract @NotNull java.util.List<Compare> getCompares();
    public abstract Compare addCompare();

    /**
     * Re-declared from TitleHolder so that the DOM binds the title attribute on this class.
     */
    @Override
    public abstract @NotNull VariableAwareAttributeValue<String> getTitle();

    public abstract @NotNull java.util.List<Video> getVideos();
    public abstract Video addVideo();

    /**
     * Here the anchor is plain text with no converter, unlike A, whose anchor resolves to a
     * content element.
     */
    public abstract @NotNull VariableAwareAttributeValue<String> getAnchor();

    public abstract @NotNull java.util.List<Td> getTds();
    public abstract Td addTd();

    /**
     * Images can only be read here; no add method is declared.
     */
    public abstract @NotNull java.util.List<Img> getImgs();

    public abstract @NotNull java.util.List<Icon> getIcons();
    /**
     * The add method is named in the plural while the getter uses Icon as the element type.
     */
    public abstract Icon addIcons();

    public abstract @NotNull java.util.List<P> getPs();
    public abstract P addP();

    /**
     * Unpluralizing the getter name would give "tab", so the annotation maps this list to the
     * "tabs" tag.
     */
    @SubTagList("tabs")
    public abstract @NotNull java.util.List<Tabs> getTabs();
    public abstract @NotNull Tabs addTabs();

    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    /**
     * This List is the content-package element, not java.util.List.
     */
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
     * Code elements live under the "code-block" tag rather than a tag named after the Code class.
     */
    @SubTagList("code-block")
    public abstract @NotNull java.util.List<Code> getCodes();
    public abstract Code addCode();

    public abstract @NotNull java.util.List<Anchor> getAnchors();
    public abstract Anchor addAnchor();

    public abstract @NotNull java.util.List<Font> getFonts();
    public abstract Font addFont();

    public abstract @NotNull java.util.List<If> getIfs();
    public abstract If addIf();

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

    public abstract @NotNull java.util.List<Field> getFields();
    public abstract Field addField();

    public abstract @NotNull java.util.List<Annotation> getAnnotations();
    public abstract Annotation addAnnotation();

    public abstract @NotNull java.util.List<Comment> getComments();
    public abstract Comment addComment();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    /**
     * Chapters nest recursively, so a chapter tree can be as deep as the XML.
     */
    public abstract @NotNull java.util.List<Chapter> getChapters();
    public abstract Chapter addChapter();

    public abstract @NotNull java.util.List<Table> getTables();
    public abstract Table addTable();

    public abstract @NotNull java.util.List<Procedure> getProcedures();
    public abstract Procedure addProcedure();

    public abstract @NotNull java.util.List<Note> getNotes();
    public abstract Note addNote();

    public abstract @NotNull java.util.List<Tip> getTips();
    public abstract Tip addTip();

    public abstract @NotNull java.util.List<Warning> getWarnings();
    public abstract Warning addWarning();

    /**
     * The heading lists from h1 to h5 each name their tag explicitly.
     */
    @SubTagList("h1")
    public abstract @NotNull java.util.List<H1> getH1s();
    public abstract H1 addH1();

    @SubTagList("h2")
    public abstract @NotNull java.util.List<H2> getH2s();
    public abstract H2 addH2();

    @SubTagList("h3")
    public abstract @NotNull java.util.List<H3> getH3s();
    public abstract H3 addH3();

    @SubTagList("h4")
    public abstract @NotNull java.util.List<H4> getH4s();
    public abstract H4 addH4();

    @SubTagList("h5")
    public abstract @NotNull java.util.List<H5> getH5s();
    public abstract H5 addH5();

    public abstract @NotNull java.util.List<Deflist> getDeflists();
    public abstract Deflist addDeflist();

    public abstract @NotNull java.util.List<Toc> getTocs();
    public abstract Toc addToc();

    public abstract @NotNull java.util.List<Whatsnew> getWhatsnews();
    public abstract Whatsnew addWhatsnew();

    /**
     * These are content-level Category elements, each bound to a config Category through its ref.
     */
    public abstract @NotNull java.util.List<Category> getCategories();
    public abstract Category addCategory();

    public abstract @NotNull java.util.List<Li> getLis();
    public abstract Li addLi();

    public abstract @NotNull java.util.List<Tr> getTrs();
    public abstract Tr addTr();

    public abstract @NotNull java.util.List<Step> getSteps();
    public abstract Step addStep();

    public abstract @NotNull java.util.List<Def> getDefs();
    public abstract Def addDef();

    public abstract @NotNull java.util.List<Access> getAccesses();
    public abstract Access addAccess();

    public abstract @NotNull java.util.List<Seealso> getSeealsos();
    public abstract Seealso addSeealso();

    public abstract @NotNull java.util.List<Pre> getPres();
    public abstract Pre addPre();
}
