/*
 * Models a table tag as a DOM element. It has typed values for size, spacing, sorting, first-row
 * style and collapsing. Its child lists cover rows plus include, if and snippet children. Rows and
 * these other children sit in four separate lists, so reconstructing the table's content in
 * document order needs all four, not just the row list.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * A Table. <table/> contains <tr/> rows. It is also possible to include or snippet
 * other rows into the table.
 */
@SuppressWarnings("unused")
public abstract class Table extends ContentElement {

	@NotNull
	public abstract VariableAwareAttributeValue<String> getWidth();

	/**
	 * Cell padding, cell spacing and border are typed as Integer, so their text is converted to
	 * numbers before callers read them.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getCellpadding();

	@NotNull
	public abstract VariableAwareAttributeValue<Sort> getSorted();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getCellspacing();

	/**
	 * Typed as the TableFirstRowStyle enum, so only that enum's strings map to a constant.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<TableFirstRowStyle> getFirstRowStyle();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getBorder();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getTitle();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getInterlace();

	@NotNull
	public abstract VariableAwareAttributeValue<ExpandableElement> getExpand();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getExpandTitle();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getExpandLabel();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getCollapseLabel();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getPrintable();

	@NotNull
	public abstract java.util.List<Tr> getTrs();

	public abstract Tr addTr();

	@NotNull
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();

	@NotNull
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();

	@NotNull
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();
}
