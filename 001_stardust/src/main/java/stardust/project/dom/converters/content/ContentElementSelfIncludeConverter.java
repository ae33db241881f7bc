/*
 * Resolves an include-id value to the content element that owns the tag being converted, so the
 * only completion variant and the only resolve target is that element itself. Both fromString and
 * getVariants call contextElement, which looks up the DOM element for the context tag. In the
 * other direction, toString and getPsiElement go back to the element's include-id attribute, so
 * navigation lands on that attribute's value. Lookup entries show the element's quick-nav tooltip
 * with an anchor icon and use its containing topic for the type text.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.content.ContentElement;
import stardust.ui.icons.StardustIcons;
import stardust.util.QuickNavTooltip;
import stardust.util.Utils;

public class ContentElementSelfIncludeConverter extends ResolvingConverter<ContentElement> {
  @Override
  public @NotNull Collection<? extends ContentElement> getVariants(ConvertContext context) {
    // This yields a list with exactly one entry, or an empty list when the tag does not map to a
    // ContentElement.
    return Optional.ofNullable(contextElement(context))
        .map(Collections::singletonList)
        .orElse(Collections.emptyList());
  }

  @Override
  public @Nullable LookupElement createLookupElement(ContentElement contentElement) {
    if (contentElement == null)
      return null;
    return LookupElementBuilder.create(QuickNavTooltip.getQuickNavTooltip(contentElement))
                               .withIcon(StardustIcons.Anchor)
                               .withTypeText(Utils.unknownIfNull(contentElement.getContainingTopic(),
                                                                 QuickNavTooltip::getQuickNavTooltip),
                                             true);
  }

  private @Nullable ContentElement contextElement(@NotNull ConvertContext context) {
    DomManager manager = DomManager.getDomManager(context.getProject());
    DomElement contextElement = manager.getDomElement(context.getTag());
    // Returns null when the tag has no DOM element or maps to a DOM type other than
    // ContentElement.
    return contextElement instanceof ContentElement ? (ContentElement) contextElement : null;
  }

  @Override
  public @Nullable PsiElement getPsiElement(@Nullable ContentElement resolvedValue) {
    if (resolvedValue == null)
      return null;
    // Points at the attribute value rather than the tag, so go-to-declaration lands on the id
    // text.
    return resolvedValue.getIncludeId().getXmlAttributeValue();
  }

  @Override
  public @Nullable ContentElement fromString(String s, ConvertContext context) {
    // The text s is never compared, so any value resolves whenever the context tag is a content
    // element.
    return contextElement(context);
  }

  @Override
  public @Nullable String toString(@Nullable ContentElement contentElement, ConvertContext context) {
    return contentElement == null
           ? null
           : contentElement.getIncludeId().getStringValue();
  }
}
