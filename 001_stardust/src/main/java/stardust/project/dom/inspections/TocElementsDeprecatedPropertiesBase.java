/*
 * Reports a deprecated attribute on TocElement nodes as an error and offers quick fixes for it.
 * Subclasses choose the attribute, whether renaming or moving is allowed, and the target names.
 * Removal is always offered. Renaming is possible only for elements without an id, and moving only
 * for elements with one, so at most one of those two fixes appears. Moving copies the attribute's
 * trimmed text into a child tag of the linked article's content, with an "instance" filter listing
 * the products the entry applies to.
 */
package stardust.project.dom.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.highlighting.BasicDomElementsInspection;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;
import com.intellij.util.xml.highlighting.DomHighlightingHelper;

import java.util.HashSet;
import java.util.Set;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.trees.TocElement;

public abstract class TocElementsDeprecatedPropertiesBase extends BasicDomElementsInspection<TocElement> {
    public TocElementsDeprecatedPropertiesBase(){
        super(TocElement.class);
    }

    /**
     * checkDomElement calls getStringValue on the returned value without a null check, so
     * implementations must return a non-null attribute.
     */
    protected abstract GenericAttributeValue getElementToDeprecate(TocElement elem);
    protected abstract boolean canBeRenamed();
    protected abstract String newName();
    protected abstract boolean canBeMoved();
    protected abstract String moveToElementName();

    @Override
    protected void checkDomElement(DomElement element, DomElementAnnotationHolder holder, DomHighlightingHelper helper) {
        if (!(element instanceof TocElement currentElement))
            return;
        GenericAttributeValue elementToDeprecate = getElementToDeprecate(currentElement);
        // An absent or whitespace-only value means there is nothing deprecated to report.
        if (StringUtils.isBlank(elementToDeprecate.getStringValue()))
            return;
        // The presence of an id picks the second fix: entries without an id can only be renamed,
        // and entries with one can only be moved.
        final boolean articleLessElement = currentElement.getId().getValue() == null;      /* lacks id */
        final String titleToSet = elementToDeprecate.getRawText().trim(); /* before element is undefined() */
        // The last two fix arguments are null whenever their condition fails, so at most one of
        // them is a real fix.
        holder.createProblem(elementToDeprecate, HighlightSeverity.ERROR, "\"" + elementToDeprecate.getXmlElementName() + "\" is deprecated.",
                new LocalQuickFix() {
            @Override @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull
            public String getFamilyName() {  return "Remove deprecated attribute";  }
            @Override
            public void applyFix(@NotNull Project project, @NotNull com.intellij.codeInspection.ProblemDescriptor descriptor) {
                elementToDeprecate.undefine();
            }
        }, (articleLessElement && canBeRenamed()) ? new LocalQuickFix() {
        @Override @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull
        public String getFamilyName() {
          return "Rename to \"" +newName() +"\"";
        }
        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
          // The new attribute is written from titleToSet, which was captured earlier, so removing
          // the old attribute afterwards does not lose the text.
          currentElement.getXmlTag().setAttribute(newName(),  titleToSet);
          elementToDeprecate.undefine();
        }
      } : null,
                (!articleLessElement && canBeMoved()) ? new LocalQuickFix() {
                    @Override
                    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
                        return "Move to associated article as <"+ moveToElementName()+ '>';
                    }
                    @Override @SuppressWarnings("UnstableApiUsage")
                    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
                        XmlTag target = currentElement.getBaseTopic().getContentDom().getXmlTag();
                        final ProductProfile parentProduct =  currentElement.getParentProduct();
                        final TokenFilterAliasContext aliasContext = parentProduct.getAliasContext();
                        final Set<String> productFilter = new HashSet<>();
                        // A regular product filters only on its own id. A snippet library instead
                        // collects every other product that has a descendant TOC for this
                        // element's id; for example, products A and B both including it yield A
                        // and B.
                        if (parentProduct.isNotSnippetLibrary()) {
                            productFilter.add(parentProduct.getId().getStringValue());
                        } else for (ProductProfile profile : currentElement.getHelpSolution().productList()) {
                            if (!profile.equals(parentProduct) && profile.hasDescendantTocFor(currentElement.getId().getStringValue())) {
                                productFilter.add(profile.getId().getStringValue());
                            }
                        }
                        // The set is a HashSet, so the order of ids in the joined string is not
                        // fixed.
                        final TokenFilter ourFilter = TokenFilter.from(String.join(",", productFilter), null);
                        boolean alreadyHave = false;         /* set when a matching tag can be reused */

                        // The loop does not stop at the first match, so alreadyHave ends up
                        // reflecting the last child with the same tag name and trimmed text.
                        for (XmlTag csTag : target.getSubTags()) {
                            if (csTag.getName().equals(moveToElementName())
                                    && csTag.getValue().getTrimmedText().equals(titleToSet)) {
                                alreadyHave = true;  /* same name and text */
                                final TokenFilter theirProduct = TokenFilter.from(csTag.getAttributeValue("instance"), aliasContext);
                                // If the existing filter already overlaps ours, the tag is reused
                                // unchanged. Otherwise it is widened to include our products,
                                // unless widening changes nothing, in which case a new tag is
                                // added.
                                if (!theirProduct.intersects(ourFilter)) {
                                    if(!theirProduct.equals(theirProduct.extend(ourFilter))) {
                                        csTag.setAttribute("instance", theirProduct.extend(ourFilter).toStringSorted());
                                    } else alreadyHave = false;     /* if can use csTag then alreadyHave remains true. Else alreadyHave = false and we add new */
                                }
                            }
                        }
                        if (!alreadyHave) {
                            // The new child carries the saved title as its text and our product
                            // list as its instance filter.
                            XmlTag newElement = target.createChildTag(moveToElementName(), "", titleToSet, false);
                                newElement.setAttribute("instance", String.join(",", productFilter));
                            target.addSubTag(newElement, true);
                        }
                        // The attribute is removed only after its text has been copied into the
                        // article.
                        elementToDeprecate.undefine();
                    }
                } : null);
    }
}
