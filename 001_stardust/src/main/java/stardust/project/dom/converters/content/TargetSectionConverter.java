/*
 * Parses a comma-delimited list of section keys and links each key to elements of the topic that
 * the current element's href points to. createReferences goes from the edited tag to its
 * HrefableElement, follows the href to an Article and its content topic, and makes one soft
 * reference per non-null item. Each reference gathers the target topic's ContentElement
 * descendants once and uses their switcher-key attributes both to offer completion variants and to
 * resolve. String conversion is the identity and the base-class resolve hook returns nothing.
 * Since the references are soft, unresolved keys are not reported as errors by the reference
 * machinery.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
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
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.HrefableElement;
import stardust.project.dom.content.Topic;
import stardust.util.QuickNavTooltip;
import stardust.util.StardustMessages;

/**
 * Resolves references to the switcher sections of the target topic
 */
@SuppressWarnings("all")
public class TargetSectionConverter extends DelimitedListConverter<String>
{
    public TargetSectionConverter()
    {
        super(",");
    }

    @Override
    public @Nullable String getErrorMessage(@Nullable String string, ConvertContext convertContext)
    {
        // The message carries the raw value that failed.
        return StardustMessages.getInstance().getMessage("converters.section.does.not.exist.in.target.topic",string);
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
     * Returns nothing; variants come from each reference's getVariants.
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

        // Without an HrefableElement, or when its href yields no Article, no references are made.
        final HrefableElement hrefable = elementFromContext(convertContext);
        if (hrefable != null)
        {
            final Article article = hrefable.getHref().getValue();
            if (article != null)
            {
                final Topic targetTopic = article.getContentDom();
                List<String> sections = genericDomValue.getValue();
                final int[] searchFrom = {0};

                if (sections != null)
                    sections.stream().filter(Objects::nonNull).forEach(section ->
                    {
                        // The range starts at the first occurrence of the key in the element's
                        // text after the previous key, relative to psiElement.
                        int startOffset = psiElement.getText().indexOf(section, searchFrom[0]);
                        searchFrom[0] = startOffset + section.length();
                        references.add(new PsiPolyVariantReferenceBase<>(psiElement, new TextRange(startOffset, startOffset + section.length())) {

                            // Built once when the reference is created and reused by both
                            // getVariants and multiResolve.
                            private final List<ContentElement> elementList = targetTopic.descendants(ContentElement.class, false);

                            @Override
                            public @NotNull Object[] getVariants() // switcher key values of the elements in the target topic
                            {
                                List<String> variants = new ArrayList<>();
                                for (ContentElement el : elementList)
                                {
                                    // A switcher key can hold several comma-separated keys; each
                                    // part is offered once, so elements keyed "mac,linux" and
                                    // "linux" give the variants mac and linux.
                                    String targetElementSection = el.getSwitcherKey().getStringValue();
                                    if (!StringUtil.isEmptyOrSpaces(targetElementSection))
                                    {
                                        // Each part is trimmed, so "mac, linux" offers "linux"
                                        // without its leading space.
                                        for (String variant : targetElementSection.split(","))
                                            if (!variants.contains(variant.trim()))
                                                variants.add(variant.trim());
                                    }
                                }
                                // Each variant carries the edit icon and the target topic's
                                // quick-nav tooltip as type text.
                                return variants.stream().map( name -> LookupElementBuilder.create(name).withIcon(AllIcons.Actions.Edit).withTypeText(QuickNavTooltip.getQuickNavTooltip(targetTopic), true)).toArray(Object[]::new);
                            }

                            @Override
                            public @NotNull String getCanonicalText()
                            {
                                return section;
                            }

                            @Override
                            public @NotNull ResolveResult[] multiResolve(boolean incompleteCode)
                            {
                                final List<ResolveResult> results = new ArrayList<>();
                                elementList.forEach(ce ->
                                {
                                    XmlAttributeValue sectionAttribute = ce.getSwitcherKey().getXmlAttributeValue();
                                    // Matches when any comma-separated part of the attribute value
                                    // equals the key: "linux" matches elements keyed "linux" and
                                    // "mac,linux".
                                    if (sectionAttribute != null && Arrays.stream(sectionAttribute.getValue().split(",")).map(String::trim).anyMatch(section::equals))
                                        results.add(new ResolveResult() {
                                            @Override
                                            public @Nullable PsiElement getElement(){return ce.getXmlTag();}

                                            @Override
                                            public boolean isValidResult(){return true; }
                                        });
                                });
                                return results.size() == 0 ? ResolveResult.EMPTY_ARRAY : results.toArray(new ResolveResult[0]);
                            }

                            @Override
                            public boolean isSoft() {
                                // Soft, so a key with no matching element is not highlighted as an
                                // unresolved reference.
                                return true;
                            }
                        });
                    });
                }
            }
        return references.isEmpty() ? PsiReference.EMPTY_ARRAY : references.toArray(new PsiReference[0]);
    }

    @Override
    protected @Nullable PsiElement resolveReference(@Nullable String string, ConvertContext convertContext)
    {
        // Always null; the references from createReferences do the resolving.
        return null;
    }

    @Override
    protected String getUnresolvedMessage(String s)
    {
        return StardustMessages.getInstance().getMessage("converters.section.not.found.in.target.element", s);
    }

    /**
     * Returns null when the tag has no DOM element or maps to a type that carries no href.
     */
    private @Nullable HrefableElement elementFromContext(final ConvertContext convertContext)
    {
        final DomManager domManager = DomManager.getDomManager(convertContext.getProject());
        final DomElement domElement = domManager.getDomElement(convertContext.getTag());
        return domElement instanceof HrefableElement ? (HrefableElement)domElement : null;
    }
}
