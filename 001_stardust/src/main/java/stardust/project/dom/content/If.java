/*
 * DOM binding for a conditional if element that can wrap almost any content: inline items,
 * paragraphs, tables, headings, procedures, compare and video blocks, and nested if elements. The
 * framework generates each getter and add method. Getters return the current child tags of one
 * kind in document order, and add methods append a new tag; nothing is cached here. The set of
 * children matches Fragment's, with compare and video added.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract  class If extends ContentElement implements SimpleInlineableElementContainer
{
	@NonNls
	public final static String IF="if";

	@NotNull
	public abstract java.util.List<Td> getTds();

	public abstract Td addTd();

	/**
	 * Compare children are read from compare tags by explicit name.
	 */
	@SubTagList("compare")
	@NotNull
	public abstract java.util.List<Compare> getCompares();

	public abstract Compare addCompare();

	@NotNull
	public abstract java.util.List<Video> getVideos();

	public abstract Video addVideo();

	@NotNull
	public abstract java.util.List<Img> getImgs();

	@NotNull
	public abstract java.util.List<Icon> getIcons();

	public abstract Icon addIcons();

	@NotNull
	public abstract java.util.List<P> getPs();

	public abstract P addP();

	/**
	 * Tabs children come from tabs tags; addTabs is declared never to return null.
	 */
	@SubTagList("tabs")
	@NotNull
	public abstract java.util.List<Tabs> getTabs();

	@NotNull
	public abstract Tabs addTabs();

	@NotNull
	public abstract java.util.List<A> getAs();

	public abstract A addA();

	/**
	 * List is this package's element type, so the collection type is written as java.util.List.
	 */
	@NotNull
	public abstract java.util.List<List> getLists();

	public abstract List addList();

	@NotNull
	public abstract java.util.List<Shortcut> getShortcuts();

	public abstract Shortcut addShortcut();

	@NotNull
	public abstract java.util.List<Br> getBrs();

	public abstract Br addBr();

	@NotNull
	public abstract java.util.List<Hr> getHrs();

	public abstract Hr addHr();

	@NotNull
	public abstract java.util.List<Value> getValues();

	public abstract Value addValue();

	/**
	 * Code children live in code-block tags, not under a name derived from getCodes.
	 */
	@SubTagList("code-block")
	@NotNull
	public abstract java.util.List<Code> getCodes();

	public abstract Code addCode();

	@NotNull
	public abstract java.util.List<Anchor> getAnchors();

	public abstract Anchor addAnchor();

	@NotNull
	public abstract java.util.List<Font> getFonts();

	public abstract Font addFont();

	/**
	 * An if may contain further if elements, so any walk over this tree has to handle nesting to
	 * any depth.
	 */
	@NotNull
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();

	@NotNull
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();

	@NotNull
	public abstract java.util.List<Field> getFields();

	public abstract Field addField();

	@NotNull
	public abstract java.util.List<Annotation> getAnnotations();

	public abstract Annotation addAnnotation();

	@NotNull
	public abstract java.util.List<Comment> getComments();

	public abstract Comment addComment();

	@NotNull
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();

	@NotNull
	public abstract java.util.List<Chapter> getChapters();

	public abstract Chapter addChapter();

	@NotNull
	public abstract java.util.List<Table> getTables();

	public abstract Table addTable();

	@NotNull
	public abstract java.util.List<Procedure> getProcedures();

	public abstract Procedure addProcedure();

	@NotNull
	public abstract java.util.List<Note> getNotes();

	public abstract Note addNote();

	@NotNull
	public abstract java.util.List<Tip> getTips();

	public abstract Tip addTip();

	@NotNull
	public abstract java.util.List<Warning> getWarnings();

	public abstract Warning addWarning();

	/**
	 * Heading lists are bound to the literal tag names h1 to h5, so they do not depend on how
	 * names are derived from getH1s and its siblings.
	 */
	@SubTagList("h1")
	@NotNull
	public abstract java.util.List<H1> getH1s();

	public abstract H1 addH1();

	@SubTagList("h2")
	@NotNull
	public abstract java.util.List<H2> getH2s();

	public abstract H2 addH2();

	@SubTagList("h3")
	@NotNull
	public abstract java.util.List<H3> getH3s();

	public abstract H3 addH3();

	@SubTagList("h4")
	@NotNull
	public abstract java.util.List<H4> getH4s();

	public abstract H4 addH4();

	@SubTagList("h5")
	@NotNull
	public abstract java.util.List<H5> getH5s();

	public abstract H5 addH5();

	@NotNull
	public abstract java.util.List<Deflist> getDeflists();

	public abstract Deflist addDeflist();

	@NotNull
	public abstract java.util.List<Toc> getTocs();

	public abstract Toc addToc();

	@NotNull
	public abstract java.util.List<Whatsnew> getWhatsnews();

	public abstract Whatsnew addWhatsnew();

	@NotNull
	public abstract java.util.List<Category> getCategories();

	public abstract Category addCategory();

	@NotNull
	public abstract java.util.List<Li> getLis();

	public abstract Li addLi();

	@NotNull
	public abstract java.util.List<Tr> getTrs();

	public abstract Tr addTr();

	@NotNull
	public abstract java.util.List<Step> getSteps();

	public abstract Step addStep();

	@NotNull
	public abstract java.util.List<Def> getDefs();

	public abstract Def addDef();

	@NotNull
	public abstract java.util.List<Access> getAccesses();

	public abstract Access addAccess();

	@NotNull
	public abstract java.util.List<Seealso> getSeealsos();

	public abstract Seealso addSeealso();

}
