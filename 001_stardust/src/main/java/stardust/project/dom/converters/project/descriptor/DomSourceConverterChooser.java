/*
 * Chooses the converter for each descriptor source value from the type of its parent DOM element:
 * products, variables, categories, tags or resources. A new converter instance is built on every
 * call, and a parent of any other type gets null.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.WrappingConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.descriptor.CategoriesSource;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.project.dom.config.descriptor.ResourcesSource;
import stardust.project.dom.config.descriptor.TagsSource;
import stardust.project.dom.config.descriptor.VariablesSource;

/**
 * Used to calculate input value in solution xml descriptor
 * based on input source name (Categories, Variables).
 */

public class DomSourceConverterChooser extends WrappingConverter {
    @Nullable
    @Override
    public Converter getConverter(@NotNull GenericDomValue domValue) {
        // Only the parent decides, not the value itself, so the same attribute converts
        // differently under a VariablesSource than under a CategoriesSource.
        final DomElement parent = domValue.getParent();

        if (parent instanceof ProductsSource) {
            return new ProductProfileConverter();
        } else if (parent instanceof VariablesSource) {
            return new VarsConverterDom();
        } else if (parent instanceof CategoriesSource) {
            return new CategoriesConverterDom();
        } else if (parent instanceof TagsSource) {
            return new TagsConverterDom();
        } else if (parent instanceof ResourcesSource) {
            return new ResourcesConverterDom();
        }

        return null;
    }
}
