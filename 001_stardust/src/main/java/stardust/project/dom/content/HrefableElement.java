/*
 * Base for elements that point at an article through an href, which HrefToArticleConverter
 * resolves, and that also act as anchor holders.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Convert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.converters.content.HrefToArticleConverter;
import stardust.project.dom.shared.AnchorHolder;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

public abstract  class HrefableElement extends ContentElement implements BoundFileContentElement<Article> ,AnchorHolder
{
	@Convert(HrefToArticleConverter.class)
	@NotNull
	public abstract VariableAwareAttributeValue<Article> getHref();

	@Convert(BooleanValueConverter.class)
	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getNullable();

	/**
	 * Returns the article the href resolved to, which may be null. Subclasses that override
	 * getHref change which attribute is read here.
	 */
	@Override
	@Nullable
	public Article getBoundItem()
	{
		return getHref().getValue();
	}

	/**
	 * Reduces the optional nullable flag to a primitive through Utils.defaultFalse.
	 */
	public boolean isNullable()
	{
		return Utils.defaultFalse(getNullable());
	}

}
