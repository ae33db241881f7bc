/*
 * Parses a comma-delimited attribute into TokenFilter objects and, on an Include element, links
 * each non-empty filter to those elements of the include target whose own filter intersects it.
 * createReferences reads the include's target, collects that element and its ContentElement
 * descendants once per call, and gives every remaining filter a soft reference. Such a reference
 * offers no completion variants, and multiResolve tests each collected element's filter attribute
 * with TokenFilter.intersects. Conversion goes through TokenFilter.from and back through toString.
 */
package stardust.project.dom.converters.content;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.converters.DelimitedListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Include;
import stardust.util.StardustMessages;

public class TokenFilterConverter extends DelimitedListConverter<TokenFilter>
{
    /**
     * Shared empty result for getReferenceVariants and for every reference's getVariants.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public TokenFilterConverter()
    {
        super(",");
    }

    @Override
    public @Nullable String getErrorMessage(@Nullable String string, ConvertContext convertContext)
    {
        return StardustMessages.getInstance().getMessage("converters.invalid.filter.syntax",string);
    }

    @Override
    protected @Nullable TokenFilter convertString(@Nullable String string, ConvertContext convertContext)
    {
        // Each delimited item is parsed on its own with the same TokenFilter.from call that
        // multiResolve uses for element attributes.
        return TokenFilter.from(string, null);
    }

    @Override
    protected @Nullable String toString(@Nullable TokenFilter filter)
    {

        // A null filter is written back as null rather than as text.
        return filter == null? null: filter.toString();
    }

    @Override
    protected Object[] getReferenceVariants(final ConvertContext convertContext, final GenericDomValue<? extends List<TokenFilter>> genericDomValue)
    {
        return EMPTY_ARRAY;
    }

    @Override
    @NotNull
    public PsiReference[] createReferences(GenericDomValue<List<TokenFilter>> genericDomValue, final PsiElement psiElement, final ConvertContext convertContext)
    {
        final List<PsiReference> references = new ArrayList<>();

        final ContentElement contentElement = contentElement(convertContext);
        // Only Include elements get references; any other element, or a tag with no DOM element,
        // yields an empty array.
        if (contentElement instanceof Include)
        {
            final ContentElement includeTarget = ((Include) contentElement).getTargetId().getValue();
            final List<TokenFilter> tokenFilters = genericDomValue.getValue();
            if (includeTarget != null && tokenFilters != null)
            {
                // Includes the target itself, and is shared by all references built in this call.
                final List<ContentElement> elementList = includeTarget.descendantsAndSelf(ContentElement.class, false);
                // Each filter is searched for after the end of the previous one, in list order.
                final int[] searchFrom = {0};
                // Drops null items and any filter whose text equals the text of
                // TokenFilter.EMPTY_FILTER, comparing by toString.
                tokenFilters.stream().filter(Objects::nonNull).filter(tf ->  !TokenFilter.EMPTY_FILTER.toString().equals(tf.toString())).forEach(filter ->
                {
                    int startOffset = psiElement.getText().indexOf(filter.toString(), searchFrom[0]);
                    if (startOffset < 0)
                    {
                        return;
                    }
                    searchFrom[0] = startOffset + filter.toString().length();
                    // For an exclusive filter the range starts one character later, leaving the
                    // first character out: a five-character filter found at offset 3 covers 4 to 8
                    // instead of 3 to 8.
                    references.add(new PsiPolyVariantReferenceBase<>(psiElement, new TextRange( (filter.isExclusive()? startOffset+1: startOffset), startOffset + filter.toString().length())) {

                        @Override
                        public @NotNull Object[] getVariants()
                        {
                           return TokenFilterConverter.EMPTY_ARRAY;
                        }

                        @Override
                        public @NotNull String getCanonicalText()
                        {
                            return filter.toString();
                        }

                        @Override
                        public @NotNull ResolveResult[] multiResolve(boolean incompleteCode)
                        {
                            final List<ResolveResult> results = new ArrayList<>();

                            elementList.forEach(ce ->
                            {
                                XmlAttributeValue filterAttribute = ce.getFilter().getXmlAttributeValue();
                                // An element with no filter attribute matches when
                                // intersects(null) is true; otherwise its attribute value is
                                // parsed and tested for intersection.
                                if ((filterAttribute == null && filter.intersects(null)) ||
                                     (filterAttribute != null && filter.intersects(TokenFilter.from(filterAttribute.getValue(), null))))

                                        results.add(new ResolveResult() {
                                            @Override
                                            public @Nullable PsiElement getElement() {return ce.getXmlTag();}

                                            @Override
                                            public boolean isValidResult() {return true; }
                                        });
                                });
                            return results.size() == 0 ? ResolveResult.EMPTY_ARRAY : results.toArray(new ResolveResult[0]);
                        }

                        @Override
                        public boolean isSoft()
                            {
                                // Soft, so a filter that matches nothing in the target is not
                                // reported as an unresolved reference.
                                return true;
                            }
                        });
                    });
                }
            }
        return references.isEmpty() ? PsiReference.EMPTY_ARRAY : references.toArray(new PsiReference[0]);
    }

    @Override
    protected @Nullable PsiElement resolveReference(@Nullable TokenFilter tokenFilter, ConvertContext convertContext) {
        // Always null; resolution happens only through the references.
        return null;
    }

    @Override
    protected String getUnresolvedMessage(String s)
    {
        return StardustMessages.getInstance().getMessage("converters.filter.not.found.in.target.element", s);
    }

    /**
     * Returns null when the tag maps to no DOM element or to one that is not a ContentElement.
     */
    private @Nullable ContentElement contentElement(final ConvertContext convertContext)
    {
        final DomManager domManager = DomManager.getDomManager(convertContext.getProject());
        final DomElement domElement = domManager.getDomElement(convertContext.getTag());
        return domElement instanceof ContentElement ? (ContentElement)domElement : null;
    }
}
