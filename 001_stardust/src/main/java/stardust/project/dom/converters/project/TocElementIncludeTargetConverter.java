/*
 * Resolves an include's target attribute to a TOC element inside the product profile named by the
 * include's from value. The lookup searches the profile's descendants by id. No completion
 * variants are offered, and navigation lands on the found element's id attribute value rather than
 * its tag.
 */
package stardust.project.dom.converters.project;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.trees.Include;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.ui.icons.StardustIcons;

public class TocElementIncludeTargetConverter extends ResolvingConverter<TocElement> {

    @Override
    @NotNull
    public Collection<? extends TocElement> getVariants(ConvertContext context) {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public LookupElement createLookupElement(TocElement element) {
        // notNullize turns a missing id into an empty string, so the builder always gets a
        // non-null lookup string.
        return LookupElementBuilder.create(StringUtil.notNullize(element.getId().getStringValue()))
            .withIcon(StardustIcons.Anchor).withTypeText(element.getCompletionTipToDisplay(), true);
    }

    @Nullable
    private static TocElement contextElement(@NotNull ConvertContext context) {
        return (TocElement) DomManager.getDomManager(context.getProject()).getDomElement(context.getTag());
    }

    @Override
    @Nullable
    public PsiElement getPsiElement(@Nullable TocElement resolvedValue) {
        // Returning the id attribute value rather than the element tag makes navigation land on
        // the id text.
        return resolvedValue == null ? null : resolvedValue.getId().getXmlAttributeValue();
    }

    @Override
    @Nullable
    public TocElement fromString(@Nullable @NonNls String s, ConvertContext context) {
        if (s == null) return null;
        TocElement element = contextElement(context);
        // Only an Include has a from profile. Any other element kind, or an include whose profile
        // does not resolve, yields null.
        if (element instanceof Include) {
            ProductProfile profile = ((Include) element).getFrom().getValue();
            if (profile != null) {
                // The search is limited to descendants of the named profile, so ids from other
                // profiles never match.
                return profile.findDescendantWithId(s);
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String toString(@Nullable TocElement element, ConvertContext context) {
        // Writes back the element's id, the same key that fromString searches for.
        return element == null ? null : element.getId().getStringValue();
    }
}
