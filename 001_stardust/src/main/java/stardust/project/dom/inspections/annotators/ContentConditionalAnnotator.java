/*
 * Grays out XML content that is hidden for the currently selected product profile, in files
 * accepted by OUR_FILE. The annotator runs for each PSI element and finds the enclosing tag. It
 * asks isExcludedContent whether that tag is excluded and, if so, adds an information-level
 * annotation with forced gray text on the element. isExcludedContent caches its answer per element
 * through ExcludedContentProvider, which recomputes when the file or the current product's
 * modification tracker changes.
 */
package stardust.project.dom.inspections.annotators;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.ui.JBColor;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomUtil;

import java.awt.Font;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Include;
import stardust.project.dom.inspections.InspectionUtil;
import stardust.util.PsiRefUtil;
import stardust.util.StardustBundle;

/**
 * Annotator, that marks the elements, visibility of which is configured to be depending on profile.
 */
public class ContentConditionalAnnotator implements Annotator {
    @Deprecated
    public static final Key<Boolean> EXCLUDED_CONTENT_KEY = Key.create("EXCLUDED_CONTENT_STARDUST");

    /**
     * Gray foreground, no background, no effect color or effect type, and a plain font; enforced
     * so it overrides the normal XML highlighting of the annotated element.
     */
    private static final TextAttributes ATTRIBUTES = new TextAttributes(
            JBColor.GRAY,
            null, null, null,
            Font.PLAIN);

    /**
     * Runs once for each PSI element, so every leaf inside an excluded tag gets its own gray
     * annotation rather than one annotation spanning the tag. Nothing happens outside accepted
     * files or for elements not inside any tag.
     */
    @Override
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
            final boolean ourFile = PsiRefUtil.OUR_FILE.accepts(psiElement.getContainingFile());
        // Non-strict lookup: when the element is itself a tag, that tag is used.
        final XmlTag xmlTag = PsiTreeUtil.getParentOfType(psiElement, XmlTag.class, /*strict=*/false);
        if (ourFile && xmlTag != null) {
            final boolean excluded = isExcludedContent(xmlTag);
            xmlTag.putUserData(EXCLUDED_CONTENT_KEY, excluded);

            if (excluded) {
                AnnotationHolderImpl myAnnotationHolder = (AnnotationHolderImpl) annotationHolder;
                @Nullable ProductProfile currentProduct = HelpSolution.getInstance(psiElement.getProject()).getCurrentProduct();
                // Without a current product no message can be built, so the element stays
                // unmarked; isExcludedContent already answers false in that case because the
                // provider returns null.
                if (currentProduct != null) {
                    final @Nls String message = StardustBundle.message("inspection.annotator.element.not.available.in.context",
                            currentProduct.getName(), xmlTag.getLocalName());
                    // The range covers only this element, not the whole tag.
                    myAnnotationHolder.newAnnotation(HighlightSeverity.INFORMATION, message)
                            .range(psiElement)
                            .enforcedTextAttributes(ATTRIBUTES)
                            .create();
                }
            }
        }
    }

    /**
     * Returns true only when the cached value is TRUE; a null value (no current product) counts as
     * not excluded. Elements in other files return false before any cache lookup, which keeps the
     * provider's assertion satisfied.
     */
    static public boolean isExcludedContent(@NotNull PsiElement psiElement) {
        if (!ExcludedContentProvider.isApplicable(psiElement)) {
            return false;
        }
        @Nullable XmlTag xmlTag = PsiTreeUtil.getParentOfType(psiElement, XmlTag.class, /*strict=*/false);
        if (xmlTag == null) {
            return false;
        }
        //This construction is only for caching
        return Boolean.TRUE.equals(CachedValuesManager.getCachedValue(psiElement, new ExcludedContentProvider(xmlTag)));
    }

    /**
     * Computes whether a tag is excluded from the current product, cached until the file or the current product changes.
     *
     * @see ContentConditionalAnnotator#isExcludedContent(PsiElement)
     */
    private static class ExcludedContentProvider implements CachedValueProvider<Boolean> {
        /**
         * Tag whose visibility is computed; it may be an ancestor of the element the value is
         * cached on.
         */
        private final XmlTag myXmlTag;

        ExcludedContentProvider(@NotNull XmlTag xmlTag) {
            myXmlTag = xmlTag;
        }

        static boolean isApplicable(@NotNull PsiElement psiElement) {
            return PsiRefUtil.OUR_FILE.accepts(psiElement.getContainingFile());
        }

        /**
         * Returns null, meaning no result, when no product is selected. Otherwise the value is the
         * negation of visibility and depends on the tag's file and the current-product tracker, so
         * editing the file or switching product discards it.
         */
        @Override
        @Nullable
        public Result<Boolean> compute() {
            assert isApplicable(myXmlTag);

            HelpSolution solution = HelpSolution.getInstance(myXmlTag.getProject());
            @Nullable ProductProfile currentProduct = solution.getCurrentProduct();
            if (currentProduct == null) {
                return null;
            }
            final Boolean contentVisible = isContentVisible(currentProduct);
            if (contentVisible == null) {
                return null;
            }
            return Result.create(!contentVisible, myXmlTag.getContainingFile(), solution.getCurrentProductModificationTracker());
        }

        /**
         * Starts from the tag's own visibility in the product. For a visible include tag backed by
         * an Include DOM element, it replaces that with the target's visibility. Example: an
         * include shown in the product but pointing at a topic hidden there yields false, so the
         * include is grayed. An unresolved target leaves the include's own visibility unchanged.
         */
        @Nullable
        private Boolean isContentVisible(@NotNull ProductProfile product) {
            boolean visible = InspectionUtil.contentVisibleInProduct(myXmlTag, product);
            if (visible && myXmlTag.getName().equals("include")) {
                DomElement domElement = DomUtil.getDomElement(myXmlTag);
                if (domElement instanceof Include) {
                    Include include = (Include) domElement;
                    // An include is visible only if its target is visible too
                    ContentElement target = include.getTargetId().getValue();
                    if (target != null) {
                        XmlTag targetTag = target.getXmlTag();
                        visible = InspectionUtil.contentVisibleInProduct(targetTag, product);

                    }
                }
            }
            return visible;
        }
    }
}
