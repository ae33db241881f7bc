/*
 * Converts an img tag's width or height attribute to an Integer. Both completion and resolution
 * depend on contextDimension. It finds the Img DOM element for the current tag, reads the pixel
 * size of the bound image file, and picks width or height from the attribute's name.
 */
package stardust.project.dom.converters.content;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import nebula.util.ImageUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.content.Img;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

/**
 * image width/height parameters.
 * If the image exists, suggest the exact value,
 * and the half dimension.
 */
public class ImgDimensionConverter extends ResolvingConverter<Integer> {
    /**
     * Returns null when the tag is not an Img or no image file is bound; callers then have no
     * dimension to fall back on.
     */
    private @Nullable Integer contextDimension(ConvertContext context) {
        final DomManager domManager = DomManager.getDomManager(context.getProject());
        final DomElement domElement = domManager.getDomElement(context.getTag());
        if (domElement instanceof Img) {
            final Img img = (Img) domElement;
            final PsiFile image = img.getBoundItem();
            if (image != null) {
                ImageUtils.ImageDimensions dimensions = ImageUtils.getDimensions(image);
                // Any attribute not named width is given the image height.
                return isContextWidth(context) ?
                        dimensions.getWidth()
                        :
                        dimensions.getHeight();
            }
        }
        return null;
    }

    private boolean isContextWidth(ConvertContext context) {
        // The unchecked cast requires the invocation element to be a VariableAwareAttributeValue;
        // an absent XML attribute counts as not width.
        final VariableAwareAttributeValue<Integer> value = (VariableAwareAttributeValue<Integer>) context.getInvocationElement();
        final XmlAttribute xmlAttribute = value.getXmlAttribute();
        return xmlAttribute != null && "width".equals(xmlAttribute.getName());
    }

    public @NotNull Collection<? extends Integer> getVariants(ConvertContext convertContext) {
        final Integer dimension = contextDimension(convertContext);
        return dimension == null ?
                Collections.emptyList() : Arrays.asList(dimension, dimension / 2);
    }

    public @Nullable Integer fromString(String s, ConvertContext convertContext) {
        Integer dim = Utils.intValueOf(s);
        // Empty or non-numeric text falls back to the image's own dimension, so it still resolves
        // when an image is bound and is null otherwise.
        return dim == null ? contextDimension(convertContext) : dim;
    }

    public @Nullable String toString(@Nullable Integer o, ConvertContext context) {
        // String.valueOf gives the text "null" for a null value, not a null string.
        return String.valueOf(o);
    }
}
