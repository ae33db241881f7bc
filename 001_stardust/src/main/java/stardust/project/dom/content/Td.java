/*
 * Models a table cell as a DOM element. It has six typed values for alignment, width, spans and
 * border, and child lists for the content a cell may hold, including nested tables, tabs and
 * snippets. The platform implements every getter and add method. The class only declares which
 * child kinds exist and under which names.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * A table cell <td/>
 */
@SuppressWarnings("unused")
public abstract class Td extends ContentElement implements SimpleInlineableElementContainer {

	/**
	 * Vertical and horizontal alignment are typed as the VerticalAlign and HAlign enums, so raw
	 * text is matched to their constants.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<VerticalAlign> getValign();

	@NotNull
	public abstract VariableAwareAttributeValue<HAlign> getAlign();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getWidth();

	/**
	 * Colspan and rowspan are Integer-typed, and code computing a grid must read both. For
	 * example, a cell with colspan 2 and rowspan 3 covers 2 × 3 = 6 slots.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getColspan();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getRowspan();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getBorder();

	@NotNull
	public abstract java.util.List<Note> getNotes();

	public abstract Note addNote();

	@NotNull
	public abstract java.util.List<Tip> getTips();

	public abstract Tip addTip();

	@NotNull
	public abstract java.util.List<Warning> getWarnings();

	public abstract Warning addWarning();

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
	 * Maps to code-block children, not tags named after the getter.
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
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();

	/**
	 * A cell can hold a whole table, so table traversal has to be recursive.
	 */
	@NotNull
	public abstract java.util.List<Table> getTables();

	public abstract Table addTable();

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
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();

	@NotNull
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();
}
