/*
 * DOM binding for an include element. It names an article through its from attribute and can name
 * one element through element-id. It may also carry drop, unwrap, morph and fragment children.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import stardust.project.content.article.model.Article;
import stardust.project.dom.converters.content.HrefToArticleConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class Include extends HrefableElement
{
	/**
	 * Rebinds the inherited href to the from attribute, so HrefableElement.getBoundItem resolves
	 * the article named there.
	 */
	@Override
	@Attribute("from")
	@Convert(HrefToArticleConverter.class)
	@NotNull
	public abstract VariableAwareAttributeValue<Article> getHref();

	@NotNull
	@Attribute("use-filter")
	public abstract VariableAwareAttributeValue<String> getUseFilter();

	/**
	 * First collects matching descendants of this include tag, then appends those under the
	 * element that element-id resolves to. With no resolved target, only the local matches are
	 * returned, and duplicates are not removed. Copying into a new ArrayList gives a list that
	 * addAll can extend.
	 */
	@NotNull
	@Override
	public <T extends ContentElement> java.util.List<T> children(final Class<T> soughtType, final boolean inline)
	{
		final java.util.List<T> result = new ArrayList<>(subElementsTree(getXmlTag(), soughtType, true, true, null, false));
		final ContentElement target = getTargetId().getValue();
		if (target != null) result.addAll(subElementsTree(target.getXmlTag(), soughtType, true, true, null, false));
		return result;
	}

	@Attribute("element-id")
	@NotNull
	public abstract VariableAwareAttributeValue<ContentElement> getTargetId();

	@NotNull
	public abstract java.util.List<Drop> getDrops();

	public abstract Drop addDrop();

	public abstract Drop addDrop(int at);

	@NotNull
	public abstract java.util.List<Unwrap> getUnwraps();

	public abstract Unwrap addUnwrap();

	public abstract Unwrap addUnwrap(int at);

	@NotNull
	public abstract java.util.List<Morph> getMorphs();

	public abstract Morph addMorph();

	public abstract Morph addMorph(int at);

	@NotNull
	public abstract java.util.List<Fragment> getFragments();

	public abstract Fragment addFragment();

	public abstract Fragment addFragment(int at);

}
