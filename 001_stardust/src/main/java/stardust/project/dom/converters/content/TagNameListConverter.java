/*
 * Turns a comma-delimited attribute value into a list of tag-name strings and attaches one
 * poly-variant reference per listed name, so the IDE can complete and navigate to elements of the
 * topic that holds the edited tag. createReferences finds that topic once through contextTopic and
 * takes its element list. Each reference closes over the topic, that list and its own name:
 * getVariants offers distinct tag names not yet listed, and multiResolve points at every element
 * with a matching tag, or at the topic root for "none". String conversion is the identity, and the
 * base-class variant and resolve hooks return nothing, so all lookup happens inside the
 * references.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.converters.DelimitedListConverter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Topic;
import stardust.ui.icons.StardustIcons;
import stardust.util.QuickNavTooltip;
import stardust.util.StardustMessages;
import stardust.util.Utils;

/**
 * Comma-separated list of tag names of elements in the containing topic; "none" refers to the topic root.
 */
public class TagNameListConverter extends DelimitedListConverter<String>
{
    /**
     * When true, getVariants offers no element names at all, because the condition in the loop
     * requires this flag to be false; only the "none" variant can still appear.
     */
    private final boolean listablesOnly;

    public TagNameListConverter(boolean listablesOnly)
    {
        // Items are split on commas; each item becomes one reference in createReferences.
        super(",");
        this.listablesOnly = listablesOnly;
    }

    @Override
    protected @Nullable String convertString(@Nullable String string, ConvertContext convertContext)
    {
        return string;
    }

    @Override
    protected @Nullable String toString(@Nullable String string)
    {
        return string;
    }

    /**
     * Returns nothing, so completion comes only from each reference's own getVariants.
     */
    protected Object[] getReferenceVariants(final ConvertContext convertContext,
                                            final GenericDomValue<? extends List<String>> genericDomValue)
    {
        return EMPTY_ARRAY;
    }

    @Override
    @NotNull
    public PsiReference[] createReferences(GenericDomValue<List<String>> genericDomValue, final PsiElement psiElement,
                                                final ConvertContext convertContext)
    {
        final List<PsiReference> references = new ArrayList<>();
        // With no containing topic no references are made and the method returns
        // PsiReference.EMPTY_ARRAY.
        final Topic topic = contextTopic(convertContext);
        if (topic != null)
        {
            // Fetched once per call and shared by every reference built below, so all names in one
            // value are checked against the same snapshot of elements.
            final List<ContentElement> all = topic.all(false);
            final int[] searchFrom = {0};
            genericDomValue.getValue().forEach(tagName ->
            {
                 // The range starts at the first occurrence of the name in the element's text
                 // after the previous listed name, with offsets relative to psiElement.
                 final int startOffset = psiElement.getText().indexOf(tagName, searchFrom[0]);
                 searchFrom[0] = Math.max(searchFrom[0], startOffset + tagName.length());
                 references.add(new PsiPolyVariantReferenceBase<>(psiElement, new TextRange(startOffset, startOffset + tagName.length())) {

                     @Override
                     @NotNull
                     public Object[] getVariants()
                     {
                         // Seeded with the names already in the list so completion skips them;
                         // names offered below are added too, so several elements sharing one tag
                         // name give a single variant.
                         final List<String> existingElements = new ArrayList<>();
                         if (genericDomValue != null && genericDomValue.getValue() != null)
                             existingElements.addAll(genericDomValue.getValue());
                         final List<Object> result = new ArrayList<>();
                         // A reference whose own text is "none" offers only "none", with the
                         // topic's quick-nav tooltip as its type text.
                         if (tagName.equals("none")) result.add(
                                 LookupElementBuilder.create(tagName).withIcon(StardustIcons.ElementSelf).withTypeText(
                                         Utils.unknownIfNull(topic, QuickNavTooltip::getQuickNavTooltip), true));
                         else for(ContentElement element : all)
                         {
                             final String name = element.getXmlTag().getName();
                             if (!listablesOnly && !existingElements.contains(name))
                             {
                                 result.add(LookupElementBuilder.create(name).withIcon(StardustIcons.ElementSelf).withTypeText(
                                       Utils.unknownIfNull(topic, QuickNavTooltip::getQuickNavTooltip), true));
                                 existingElements.add(name);
                             }
                         }
                         return result.isEmpty() ? EMPTY_ARRAY : result.toArray(new Object[0]);
                     }

                     @Override
                     public @NotNull String getCanonicalText()
                     {
                         return tagName;
                     }

                     @Override
                     public @NotNull ResolveResult[] multiResolve(final boolean incompleteCode)
                     {
                         final List<ResolveResult> results = new ArrayList<>();
                         // For "none" a single result points at the topic root, whatever the
                         // number of elements in the topic.
                         if (tagName.equals("none")) results.add(new ResolveResult() {
                             @Override
                             public @Nullable PsiElement getElement() {
                                 return topic.getXmlTag();
                             }

                             @Override
                             public boolean isValidResult() {
                                 return true;
                             }
                         });
                         else all.forEach(ce ->
                         {
                             if (tagName.equals(ce.getXmlTag().getName())) results.add(new ResolveResult() {
                                 @Override
                                 public @Nullable PsiElement getElement()
                                 {
                                     return ce.getXmlTag();
                                 }

                                 @Override
                                 public boolean isValidResult()
                                 {
                                     return true;
                                 }
                             });
                         });
                         return results.size() == 0 ? ResolveResult.EMPTY_ARRAY : results.toArray(new ResolveResult[0]);
                     }
                 });
            });
        }
        return references.isEmpty() ? PsiReference.EMPTY_ARRAY : references.toArray(new PsiReference[0]);
    }

    @Override
    protected @Nullable PsiElement resolveReference(@Nullable String string, ConvertContext convertContext)
    {
        // Always null; resolution is done by the references made in createReferences.
        return null;
    }

    /**
     * Expects the edited tag to map to a TocElement, whose content topic is used, or to a
     * ContentElement, whose containing topic is used; any other non-null DOM type fails the cast.
     */
    private @Nullable Topic contextTopic(final @NotNull ConvertContext convertContext)
    {
        final DomManager domManager = DomManager.getDomManager(convertContext.getProject());
        final DomElement domElement = domManager.getDomElement(convertContext.getTag());
        if (domElement instanceof TocElement element)
        {
            return element.getContentTopic();
        }
        return domElement != null ? ((ContentElement) domElement).getContainingTopic() : null;
    }

    public String getErrorMessage(@Nullable String string, ConvertContext convertContext)
    {
        Topic topic = contextTopic(convertContext);
        // Names the offending value and the topic's display name, or "?" when no topic is found.
        return StardustMessages.getInstance().getMessage("converters.there.are.no.elements.in.the.current.topic", string, (topic == null ? "?" : topic.getDisplayName()));
    }

    @Override
    protected String getUnresolvedMessage(String s)
    {
        // Has no context here, so the topic slot is always "?".
        return StardustMessages.getInstance().getMessage("converters.there.are.no.elements.in.the.current.topic", s, "?");
    }
}
