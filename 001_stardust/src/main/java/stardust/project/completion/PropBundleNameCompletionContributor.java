/*
 * Completes property-bundle names for the "bundle" attribute of "property" and the "name"
 * attribute of "use-bundle". It picks a propmap model, that of the tag's "from-product" product if
 * set and the current one otherwise. It then lists only the bundles available to that product.
 * Each entry's type text shows whether the bundle is for all products or for one product id.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.writerside.nebula.propmaps.IPropmapModel;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.util.PsiRefUtil;

public class PropBundleNameCompletionContributor extends StardustCompletionContributor {

    /**
     * With a null specificProduct the entry has no type text. Otherwise the value is quoted after
     * "only in".
     */
    @NotNull LookupElement createLookupElement(@NotNull String bundleName, @Nullable String specificProduct) {
        LookupElementBuilder result = LookupElementBuilder.create(bundleName)
                .withIcon(AllIcons.Nodes.Artifact);
        if (specificProduct != null) {
            result = result.withTypeText("only in \"" + specificProduct + "\"", true);
        }
        return result;
    }

    @Override
    protected ElementPattern<?> getElementPattern() {
        return StandardPatterns.or(
                PsiRefUtil.patternForValueOf("bundle", "property", true),
                PsiRefUtil.patternForValueOf("name", "use-bundle", true)
        );
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {
        HelpSolution solution = HelpSolution.getInstance(completionParameters.getPosition().getProject());
        // With no current product there is no fallback id for the availability check, so
        // completion stops here.
        ProductProfile currentProduct = solution.getCurrentProduct();
        if (currentProduct == null) {
            return;
        }

        // The tag around the copy position is the fallback when no tag is found around the
        // original caret.
        XmlTag tag = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);
        if (tag == null) {
            return;
        }

        XmlTag originalTag = PsiTreeUtil.getParentOfType(completionParameters.getOriginalPosition(), XmlTag.class);
        // "from-product" is read from the real file when possible, because the copy used for
        // completion holds an inserted dummy identifier.
        @Nullable String productOverride = (originalTag == null ? tag : originalTag).getAttributeValue("from-product");

        // Nebula supplies the model: no override gives the current product's propmap, and an
        // override gives the propmap for that product id. A null result ends completion.
        IPropmapModel model =
                HelpSolutionProviderKt.withNebula(
                    completionParameters.getPosition().getProject(),
                    wrapper -> productOverride == null
                            ? IPropmapModel.findCurrentPropmapModel(wrapper)
                            : IPropmapModel.findPropmapModelFor(wrapper, productOverride)
                );
        if (model == null) {
            return;
        }

        // With from-product="p1", bundles are checked against "p1". Otherwise they are checked
        // against the current product's owner id.
        String specificProduct = productOverride != null ? productOverride : currentProduct.getOwnerId();
        for (IPropmapModel.IPropertyBundle bundle : model.listBundles()) {
            if (!bundle.isAvailableFor(specificProduct)) {
                continue;
            }
            // Bundles for all products read "all products". The others show the id they were
            // checked against.
            String availability = bundle.isForAllProducts() ? "all products" : specificProduct;
            completionResultSet.addElement(createLookupElement(bundle.getBundleName(), availability));
        }
    }
}
