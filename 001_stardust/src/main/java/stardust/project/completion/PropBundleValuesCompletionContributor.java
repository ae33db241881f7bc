/*
 * Completes property keys inside a "property" tag that names a bundle. It reads the tag's "bundle"
 * attribute and picks the propmap model for "from-product" or the current one. It then finds that
 * bundle and adds one lookup per property, with the property's value as greyed type text. Each of
 * these steps can end completion early: no tag, a blank bundle name, no model, or no bundle.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.writerside.nebula.propmaps.IPropmapModel;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class PropBundleValuesCompletionContributor extends StardustCompletionContributor {

    /**
     * The key is inserted, and the value shows only as greyed text beside it.
     */
    @NotNull LookupElement createLookupElement(@NotNull IPropmapModel.IProperty source) {
        return LookupElementBuilder.create(source.getKey())
                .withTypeText(source.getValue(), true)
                .withIcon(AllIcons.Nodes.Parameter);
    }

    @Override
    protected ElementPattern<?> getElementPattern() {
        // Three names are given here: "key", "property" and "bundle", in that order, plus the
        // flag.
        return PsiRefUtil.patternForValueOf("key", "property", "bundle", true);
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {
        XmlTag tag = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);
        if (tag == null) {
            return;
        }

        String targetBundleName = tag.getAttributeValue("bundle");
        // An absent or whitespace-only bundle name stops completion, since no bundle could be
        // looked up.
        if (StringUtil.isEmptyOrSpaces(targetBundleName)) {
            return;
        }

        // The original caret's tag is used to read "from-product" when it exists. That matches the
        // tag rule used for bundle-name completion.
        XmlTag originalTag = PsiTreeUtil.getParentOfType(completionParameters.getOriginalPosition(), XmlTag.class);
        String productOverride = (originalTag == null ? tag : originalTag).getAttributeValue("from-product");

        // No override selects the current propmap model. An override selects the model for that
        // product id.
        IPropmapModel model = HelpSolutionProviderKt.withNebula(
                completionParameters.getPosition().getProject(),
                wrapper -> productOverride == null
                        ? IPropmapModel.findCurrentPropmapModel(wrapper)
                        : IPropmapModel.findPropmapModelFor(wrapper, productOverride)
        );
        if (model == null) {
            return;
        }

        // The name is passed exactly as written in the attribute, so an unknown name yields null
        // and no suggestions.
        IPropmapModel.IPropertyBundle bundle = model.findPropertyBundle(targetBundleName);
        if (bundle == null) {
            return;
        }

        // Every property of the bundle is offered, in listProperties order.
        for (IPropmapModel.IProperty prop : bundle.listProperties()) {
            completionResultSet.addElement(createLookupElement(prop));
        }
    }
}
