/*
 * Checks the comma-separated layout names inside a use-keymaps tag against the keymap of the
 * solution's current product. The keymap is loaded through the Nebula wrapper, and any element
 * whose keymap cannot be obtained gets no references. Each name is looked up in the keymap's
 * layouts, and names that exist and are available for the tag's instance attribute are skipped.
 * Every other name gets a reference that resolves to nothing, marking exactly that span of the tag
 * text.
 */
package stardust.project.dom.converters.project;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;

public class PlatformLayoutReferenceProvider extends PsiReferenceProvider {
    @Override
    public @NotNull PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {

        final HelpModule helpModule = HelpSolution.moduleForPsiElement(element);
        if (helpModule == null) {
            return PsiReference.EMPTY_ARRAY;
        }
        final List<PsiReference> result = new ArrayList<>();
        // The keymap is keyed by the current product's id string and loaded through the cache
        // storage for the wrapper's current module. If there is no current product or its id is
        // null, the lambda returns null.
        IKeymapModel keymapModel = HelpSolutionProviderKt.withNebula(element.getProject(), wrapper -> {
            HelpSolution solution = helpModule.getSolution();
            ProductProfile product;
            return (product = solution.getCurrentProduct()) == null || product.getId().getStringValue() == null ?
                    null : wrapper.getSolution().getCacheStorage().getKeymap().getOrLoadItem(product.getId().getStringValue(), wrapper.getCurrentModule());
        });
        if (keymapModel == null) {
            return PsiReference.EMPTY_ARRAY;
        }
        if (element instanceof XmlTag tag) {
            if (tag.getName().equals("use-keymaps") && !StringUtil.isEmptyOrSpaces(tag.getValue().getText())) {
                // Names are split from the trimmed value and each is trimmed again. For example, "
                // a, b " gives the names a and b.
                final List<String> layoutNames = Arrays.stream(tag.getValue().getTrimmedText().split(",")).map(String::trim).collect(Collectors.toList());
                final String fullTagText = tag.getValue().getText();
                // Reference ranges are relative to the tag, so this padding turns an offset inside
                // the value into one inside the tag. For <use-keymaps>a, b</use-keymaps> the
                // padding is 13.
                final int padding = tag.getValue().getTextRange().getStartOffset() - tag.getTextRange().getStartOffset();
                final TokenFilterAliasContext aliasContext = helpModule.getAliasContext();
                int searchFrom = 0;
                for (String layoutName : layoutNames) {
                    final int nameIndex = fullTagText.indexOf(layoutName, searchFrom);
                    if (nameIndex >= 0) {
                        searchFrom = nameIndex + layoutName.length();
                    }
                    final ILayout layout = keymapModel.getLayouts().get(layoutName);
                    // The instance attribute is parsed with the module's alias context. A name is
                    // accepted only when its layout exists and its product set intersects that
                    // filter.
                    if (layout != null && layout.getAvailableInProducts().intersects(TokenFilter.from(tag.getAttributeValue("instance"), aliasContext))) {
                        continue;
                    }
                    // The offset is the first occurrence of the name in the untrimmed value text
                    // after the end of the previous name.
                    // In the example above, b sits at index 3, so its range is 16 to 17.
                    final int startOffset = padding + nameIndex;
                    result.add(new PsiPolyVariantReferenceBase<PsiElement>(tag, new TextRange(startOffset, startOffset + layoutName.length())) {
                        @Override
                        public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
                            // Returning no results and a null resolve leaves the name unresolved,
                            // so the span is reported at that position with no completion
                            // variants.
                            return new ResolveResult[0];
                        }

                        @Nullable
                        @Override
                        public PsiElement resolve() {
                            return null;
                        }

                        @Override
                        public @NotNull Object @NotNull [] getVariants() {
                            return new Object[0];
                        }
                    });
                }
            }
        }
        return result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(new PsiReference[0]);
    }
}
