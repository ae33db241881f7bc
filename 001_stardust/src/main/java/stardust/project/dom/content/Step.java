/*
 * Models one step of a procedure as a DOM element whose implementation the platform provides. It
 * offers four typed values that govern collapsing, plus lists of the block and inline content a
 * step may hold. Steps appear in their own step list, so a step can carry sub-steps.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * A step of a procedure.
 */
@SuppressWarnings("unused")
public abstract class Step extends ContentElement implements SimpleInlineableElementContainer {

	/**
	 * None of these four getters has an explicit name, so the DOM naming strategy derives each
	 * name from the method name. The expand value is typed as ExpandableElement, so its text is
	 * converted to that type before callers see it. It sits beside the expand title and the expand
	 * and collapse labels.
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
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();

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
	public abstract java.util.List<Include> getIncludes();

	public abstract Include addInclude();

	@NotNull
	public abstract java.util.List<Table> getTables();

	public abstract Table addTable();

	@NotNull
	public abstract java.util.List<Annotation> getAnnotations();

	public abstract Annotation addAnnotation();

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
	public abstract java.util.List<Deflist> getDeflists();

	public abstract Deflist addDeflist();

	/**
	 * Sub-steps are the same type again. A walker over a procedure's steps has to descend through
	 * this list to reach every step.
	 */
	@NotNull
	public abstract java.util.List<Step> getSteps();

	public abstract Step addStep();

	@NotNull
	public abstract java.util.List<If> getIfs();

	public abstract If addIf();
}
