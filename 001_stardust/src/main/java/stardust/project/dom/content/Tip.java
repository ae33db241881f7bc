/*
 * Models a tip block as a DOM element whose getters and add methods the platform implements. It
 * has four values that govern collapsing, plus lists of the content kinds a tip may hold, such as
 * paragraphs, lists, images, tabs and snippets.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * A tip block, optionally expandable.
 */
@SuppressWarnings("unused")
public abstract class Tip extends ContentElement {

	/**
	 * The expand value is typed as ExpandableElement. It is read together with the title and the
	 * two label strings declared after it.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<ExpandableElement> getExpand();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getExpandTitle();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getExpandLabel();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getCollapseLabel();

	@NotNull
	public abstract java.util.List<Img> getImgs();

	@NotNull
	public abstract java.util.List<Icon> getIcons();

	public abstract Icon addIcons();

	@NotNull
	public abstract java.util.List<P> getPs();

	public abstract P addP();

	/**
	 * A tip can hold tabs, and a tab can hold tips, so content walks through either type must
	 * handle this mutual nesting.
	 */
	@SubTagList("tabs")
	@NotNull
	public abstract java.util.List<Tabs> getTabs();

	public abstract @NotNull
	Tabs addTabs();

	@NotNull
	public abstract java.util.List<List> getLists();

	public abstract List addList();

	@NotNull
	public abstract java.util.List<Br> getBrs();

	public abstract Br addBr();

	@NotNull
	public abstract java.util.List<Hr> getHrs();

	public abstract Hr addHr();

	@NotNull
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();

	@NotNull
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();

	@NotNull
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();
}
