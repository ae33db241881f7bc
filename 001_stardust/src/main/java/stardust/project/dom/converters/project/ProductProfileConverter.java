/*
 * Resolves an attribute value to a product profile of the help module that the surrounding TOC
 * element names through its origin value. Completion variants, lookup by id and writing back all
 * depend on that origin module. When the origin does not resolve, no variants are offered and
 * every value resolves to null.
 */
package stardust.project.dom.converters.project;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.trees.TocElement;

public class ProductProfileConverter extends ResolvingConverter<ProductProfile> {

    @Override
    @NotNull
    public Collection<? extends ProductProfile> getVariants(ConvertContext context) {
        HelpModule module;
        // The tag's DOM element is cast to TocElement, and its origin module supplies the
        // profiles. The list is handed out through a read-only wrapper, so completion cannot
        // change the module's own product list through it.
        return (module = contextElement(context).getOrigin().getValue()) == null ? Collections.emptyList()
               : Collections.unmodifiableList(module.productList());
    }

    @Override
    @Nullable
    public LookupElement createLookupElement(ProductProfile profile) {
        // The profile id is the inserted text, and the product name is shown as greyed type text
        // beside it.
        return LookupElementBuilder.create(profile.getId().getStringValue())
            .withIcon(profile.getCompletionIcon()).withTypeText(profile.getProductName().getValue(), true);
    }

    @Nullable
    private TocElement contextElement(@NotNull ConvertContext context) {
        return (TocElement) DomManager.getDomManager(context.getProject()).getDomElement(context.getTag());
    }

    @Override
    @Nullable
    public ProductProfile fromString(@Nullable @NonNls String s, ConvertContext context) {
        HelpModule module = contextElement(context).getOrigin().getValue();
        // The raw attribute value is used directly as the id, with no trimming.
        return module == null ? null : module.getProductById(s);
    }

    @Override
    @Nullable
    public String toString(@Nullable ProductProfile profile, ConvertContext context) {
        // Writes the same id string that fromString looks up, so a resolved value is stored back
        // unchanged.
        return profile == null ? null : profile.getId().getStringValue();
    }
}
