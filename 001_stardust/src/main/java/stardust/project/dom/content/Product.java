/*
 * Product reference whose category attribute resolves through CategoryRefConverter to a
 * configuration Category, written in full because this package has its own Category. The version
 * attribute stays plain text.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Convert;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.CategoryRefConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Product extends ContentElement {
    @Convert(CategoryRefConverter.class)
            @NotNull public abstract VariableAwareAttributeValue<stardust.project.dom.config.items.Category> getCategory();
    @NotNull public abstract VariableAwareAttributeValue<String> getVersion();
}
