/*
 * Base converter for a comma-separated list of TokenFilter values in an include attribute. It
 * links each non-empty filter to the DOM items whose own filter attribute intersects it.
 * Subclasses supply the candidate items through getElementsList and a target element through
 * getTargetElement. Without a target element, no references are created. The converter's own
 * resolveReference and getReferenceVariants return nothing, so all navigation comes from the
 * polyvariant references built in createReferences. Each filter is parsed without an alias
 * context.
 */
package stardust.project.dom.converters.project;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.converters.DelimitedListConverter;

import java.util.ArrayList;
import java.util.List;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.base.DomItem;
import stardust.util.StardustMessages;

public abstract class IncludeTokenConverterBase<S extends DomItem, T extends DomItem>
        extends DelimitedListConverter<TokenFilter> {

    /**
     * This one shared empty array serves as the variant list both for the converter and for every
     * reference it creates.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    IncludeTokenConverterBase() {
        // The comma is the delimiter that DelimitedListConverter splits the attribute text on
        // before each piece reaches convertString.
        super(",");
    }

    @Nullable
    @Override
    protected TokenFilter convertString(@Nullable String str, ConvertContext context) {
        // Parsing uses a null alias context, so only literal filter tokens are understood here.
        return TokenFilter.from(str, null);
    }

    @Nullable
    @Override
    protected String toString(@Nullable TokenFilter t) {
        return t == null ? null : t.toString();
    }

    @Override
    protected Object[] getReferenceVariants(ConvertContext context, GenericDomValue<? extends List<TokenFilter>> genericDomValue) {
        return EMPTY_ARRAY;
    }

    @Nullable
    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        return StardustMessages.getInstance().getMessage("converters.invalid.filter.syntax", s);
    }

    @Override
    public @NotNull PsiReference[] createReferences(GenericDomValue<List<TokenFilter>> genericDomValue, PsiElement element, ConvertContext context) {

        final List<PsiReference> references = new ArrayList<>();
        // The target element only gates whether any references are made. Candidate items come from
        // getElementsList.
        final T targetElement = getTargetElement(context);
        if (targetElement != null && genericDomValue.getValue() != null) {
            final List<T> elementList = getElementsList(context);
            final int[] searchFrom = {0};
            genericDomValue.getValue().stream()
                    .filter(filter -> !TokenFilter.EMPTY_FILTER.toString().equals(filter.toString()))
                    .forEach(filter -> {
                        // The range is found by searching the element text for the filter's
                        // printed form, taking the first occurrence after the previous filter's
                        // range. A filter whose printed form is not found gets no reference. For
                        // an exclusive filter the range starts one character later, so it leaves
                        // out the first printed character.
                        final int startOffset = element.getText().indexOf(filter.toString(), searchFrom[0]);
                        if (startOffset < 0) {
                            return;
                        }
                        searchFrom[0] = startOffset + filter.toString().length();
                        references.add(new PsiPolyVariantReferenceBase<PsiElement>(element, new TextRange(filter.isExclusive() ? startOffset + 1 : startOffset, startOffset + filter.toString().length())) {

                            @Override
                            public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
                                final List<ResolveResult> results = new ArrayList<>();
                                for (final T ce : elementList) {
                                    final XmlAttributeValue conditionAttr = ce.getFilter().getXmlAttributeValue();
                                    // An item without a filter attribute matches when the filter
                                    // intersects null. An item with one matches when its parsed
                                    // value intersects this filter. Several items can match, which
                                    // is why the reference is polyvariant.
                                    if (conditionAttr == null && filter.intersects(null) || (conditionAttr != null && filter.intersects(TokenFilter.from(conditionAttr.getValue(), null)))) {
                                        results.add(new ResolveResult() {
                                            /**
                                             * Returns the target element for the reference.
                                             *
                                             * @return the target element, or null if it cannot be resolved.
                                             */
                                            @Override
                                            public @Nullable PsiElement getElement() {
                                                // Navigation goes to the whole XML tag of the
                                                // matching item, not to its filter attribute.
                                                return ce.getXmlTag();
                                            }

                                            /**
                                             * Checks if the reference points to a valid element.
                                             *
                                             * @return true if the reference points to a valid element, false otherwise.
                                             */
                                            @Override
                                            public boolean isValidResult() {
                                                return true;
                                            }
                                        });
                                    }
                                }
                                // No matches yields the shared empty array, which leaves the
                                // reference unresolved, and getUnresolvedMessage supplies the
                                // text.
                                return results.size() == 0 ? ResolveResult.EMPTY_ARRAY : results.toArray(new ResolveResult[0]);
                            }


                            @Override
                            public @NotNull Object [] getVariants() {
                                return IncludeTokenConverterBase.EMPTY_ARRAY;
                            }

                            public @NotNull String getCanonicalText() {
                                // The canonical text is the filter's printed form, which for an
                                // exclusive filter includes the character left out of the range.
                                return filter.toString();
                            }
                        });
                    });
        }
        return references.isEmpty() ? PsiReference.EMPTY_ARRAY : references.toArray(new PsiReference[0]);
    }

    @Nullable
    @Override
    protected PsiElement resolveReference(@Nullable TokenFilter t, ConvertContext context) {
        return null;
    }

    @Override
    protected String getUnresolvedMessage(String value) {
        return StardustMessages.getInstance().getMessage("converters.filter.not.found.in.target", value);
    }

    @NotNull
    protected abstract List<T> getElementsList(ConvertContext context);

    @Nullable
    protected abstract T getTargetElement(ConvertContext context);

    @Nullable
    protected S getElement(ConvertContext context) {
        // The DOM element of the context tag is cast to S without a check. Callers depend on the
        // subclass pairing its tag with the right type.
        return (S) DomManager.getDomManager(context.getProject()).getDomElement(context.getTag());
    }
}
