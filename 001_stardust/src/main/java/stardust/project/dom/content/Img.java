/*
 * DOM binding for an image tag. It has required src and alt attributes and optional size, render
 * type, alignment, title, scale and thumbnail flags. It can also look up the image file that src
 * names.
 */
package stardust.project.dom.content;

import com.intellij.psi.PsiFile;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.converters.content.ImgDimensionConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

public abstract  class Img extends ContentElement implements BoundFileContentElement <PsiFile>
{
	/**
	 * Finds the help module that owns this XML element through HelpSolution.moduleForPsiElement,
	 * then asks it for the image matching the raw src string. The result is nullable.
	 */
	@Nullable
	@Override
	public PsiFile getBoundItem()
	{
		return HelpSolution.moduleForPsiElement(getXmlElement()).findImage(getSrc().getStringValue());
	}

	@Required
	@NotNull
	public abstract VariableAwareAttributeValue<String> getSrc();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getAnimated();

	@Required
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAlt();

	/**
	 * Width and height text is parsed into integers by ImgDimensionConverter.
	 */
	@Convert(ImgDimensionConverter.class)
	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getWidth();

	@Convert(ImgDimensionConverter.class)
	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getHeight();

	@NotNull
	public abstract VariableAwareAttributeValue<ScreenshotRenderMode> getType();

	@NotNull
	public abstract VariableAwareAttributeValue<ImageAlign> getAlign();

	@NotNull
	public abstract VariableAwareAttributeValue<String> getTitle();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getUsetitle();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getThumbnail();

	/**
	 * Bound by explicit name to the hyphenated thumbnail-same-file attribute.
	 */
	@NotNull
	@Attribute("thumbnail-same-file")
	public abstract VariableAwareAttributeValue<Boolean> isThumbnailSameFile();

	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getScale();

	/**
	 * This helper and the two below pass their Boolean flag through Utils.defaultFalse to return a
	 * primitive boolean.
	 */
	public boolean usesThumbnail()
	{
		return Utils.defaultFalse(getThumbnail());
	}

	public boolean usesSameFileThumbnail()
	{
		return Utils.defaultFalse(isThumbnailSameFile());
	}

	public boolean usesAnimation()
	{
		return Utils.defaultFalse(getAnimated());
	}

}
