/*
 * DOM binding for a font element that styles inline content. Attributes give color, background,
 * integer size, weight and script. Each list getter exposes one kind of nested child, paired with
 * an add method, and fonts can nest inside fonts. The framework supplies every implementation, so
 * each getter reads the current child tags of one kind and each add method appends a new tag and
 * returns its wrapper.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.SubTagList;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.FontColorConveterChooser;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class Font extends ContentElement implements SimpleInlineableElementContainer
{
	/**
	 * The color text goes through the converter that FontColorConveterChooser selects, rather than
	 * being kept as a plain string.
	 */
	@Convert(FontColorConveterChooser.class)
	@NotNull
	public abstract VariableAwareAttributeValue<String> getColor();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getBackground();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getSize();

	@NotNull
	public abstract VariableAwareAttributeValue<Weight> getWeight();

	/**
	 * Script is parsed through FontScript, so only the texts lower, normal or upper map to a
	 * constant.
	 */
	@NotNull
	public abstract VariableAwareAttributeValue<FontScript> getScript();

	@NotNull
	public abstract java.util.List<A> getAs();

	public abstract A addA();

	@NotNull
	public abstract java.util.List<Shortcut> getShortcuts();

	public abstract Shortcut addShortcut();

	@NotNull
	public abstract java.util.List<Value> getValues();

	public abstract Value addValue();

	/**
	 * Pins the tag name to code-block, so the Code children are read from and appended as
	 * code-block tags.
	 */
	@SubTagList("code-block")
	@NotNull
	public abstract java.util.List<Code> getCodes();

	public abstract Code addCode();

	@NotNull
	public abstract java.util.List<Font> getFonts();

	public abstract Font addFont();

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
	public abstract java.util.List<Filepath> getFilepaths();

	public abstract Filepath addFilepath();

	@NotNull
	public abstract java.util.List<Snippet> getSnippets();

	public abstract Snippet addSnippet();

}
