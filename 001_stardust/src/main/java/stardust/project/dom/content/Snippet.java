/*
 * Describes the snippet tag as an IntelliJ DOM element. The platform builds the implementation of
 * these abstract methods at runtime, so each list getter returns this tag's children of one kind
 * in document order. Most list getters pair with an add method that appends a new child of that
 * kind and returns it for the caller to fill in. A snippet also appears in its own child lists, so
 * snippets can hold snippets to any depth.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * A snippet element. It carries an annotation attribute and may hold most other content elements.
 */
@SuppressWarnings("unused")
public abstract class Snippet extends ContentElement implements SimpleInlineableElementContainer {

	/**
	 * The explicit name binds this getter to the annotation attribute. The wrapper is declared
	 * non-null, so callers inspect what it holds instead of null-checking the return.
	 */
	@Attribute("annotation")
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAnnotation();

	@SubTagList("compare")
	@NotNull
	public abstract java.util.List<Compare> getCompares();

	/**
	 * Creates a compare child after the existing ones and returns it. The caller then sets its
	 * attributes and content on the returned element.
	 */
	public abstract Compare addCompare();

	@NotNull
	public abstract java.util.List<Td> getTds();

	public abstract Td addTd();

	@NotNull
	public abstract java.util.List<Microformat> getMicroformats();

	public abstract Microformat addMicroformat();

	@NotNull
	public abstract java.util.List<Img> getImgs();

	@NotNull
	public abstract java.util.List<Icon> getIcons();

	public abstract Icon addIcons();

	@NotNull
	public abstract java.util.List<P> getPs();

	public abstract P addP();

	@SubTagList("tabs")
	@NotNull
	public abstract java.util.List<Tabs> getTabs();

	public abstract @NotNull
	Tabs addTabs();

	@NotNull
	public abstract java.util.List<A> getAs();

	public abstract A addA();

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
	 * The tag name is set explicitly. This list therefore holds code-block children, not tags
	 * named after the getter.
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

	@NotNull
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();

	@NotNull
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();

	/**
	 * Snippets nest inside snippets, so any code that walks this list recursively must handle
	 * arbitrary depth.
	 */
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

	/**
	 * The tag name is fixed to tip-of-the-day rather than derived from the getter name.
	 */
	@SubTagList("tip-of-the-day")
	@NotNull
	public abstract java.util.List<TipOfTheDay> getTipsOfTheDay();

	public abstract @NotNull
	TipOfTheDay addTipsOfTheDay();

	@NotNull
	public abstract java.util.List<Warning> getWarnings();

	public abstract Warning addWarning();

	/**
	 * Each heading level from h1 to h5 has its own explicit tag name and its own list. Each list
	 * keeps document order only within its kind. For example, whether an h2 comes before or after
	 * a p cannot be read from these lists alone.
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

	@NotNull
	public abstract java.util.List<Fragment> getFragments();

	/**
	 * Adds a fragment after the existing fragment children.
	 */
	public abstract Fragment addFragment();

	/**
	 * Inserts a new fragment at the given position among the fragment children. Use it where order
	 * relative to existing fragments matters.
	 */
	public abstract Fragment addFragment(int index);
}
