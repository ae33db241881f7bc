/*
 * Resolves an include's product attribute to a product profile of the help module named by the
 * include's origin value. Unlike the TOC element variant, the raw value is passed through
 * Utils.trimTreeExtension before the id lookup, while toString writes only the bare profile id.
 * When the origin is unresolved, both variants and lookup come back empty or null.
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
import stardust.project.dom.config.items.trees.Include;
import stardust.util.Utils;

public class ProductProfileIncludeConverter extends ResolvingConverter<ProductProfile> {

    @Override
    @NotNull
    public Collection<? extends ProductProfile> getVariants(ConvertContext context) {
        HelpModule module;
        // The context tag must map to an Include element, since its origin module is the only
        // source of profiles.
        return (module = contextInclude(context).getOrigin().getValue()) == null ? Collections.emptyList()
                : Collections.unmodifiableList(module.productList());
    }

    @Override
    @Nullable
    public LookupElement createLookupElement(ProductProfile profile) {
        return LookupElementBuilder.create(profile.getId().getStringValue())
            .withIcon(profile.getCompletionIcon()).withTypeText(profile.getProductName().getValue(), true);
    }

    @Nullable
    private Include contextInclude(@NotNull ConvertContext context) {
        return (Include) DomManager.getDomManager(context.getProject()).getDomElement(context.getTag());
    }

    @Override
    @Nullable
    public ProductProfile fromString(@Nullable @NonNls String s, ConvertContext context) {
        HelpModule module = contextInclude(context).getOrigin().getValue();
        // The value is normalised before lookup, so a value that may carry a tree file extension
        // can still be matched against the profile id.
        return module == null ? null :
            module.getProductById(Utils.trimTreeExtension(s));
    }

    @Override
    @Nullable
    public String toString(@Nullable ProductProfile profile, ConvertContext context) {
        // Only the id is written back, without any extension that fromString would have trimmed.
        return profile == null ? null : profile.getId().getStringValue();
    }
}
