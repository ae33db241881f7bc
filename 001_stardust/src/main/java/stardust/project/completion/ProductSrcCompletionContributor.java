/*
 * Completes the "src" value inside "instance" with the container-file name of each product in the
 * help module that owns the caret. Each suggestion can also be found by the product's display
 * name. Its type text names the product and its module.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.util.PsiRefUtil;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class ProductSrcCompletionContributor extends StardustCompletionContributor {

    @Override
    protected ElementPattern getElementPattern() {
        // Only "src" under "instance" is matched, with the same boolean flag as the other
        // contributors pass.
        return PsiRefUtil.patternForValueOf("src", "instance", true);
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        // Module lookup uses the caret element, so outside a help module nothing is offered.
        HelpModule helpModule = HelpSolution.moduleForPsiElement(completionParameters.getPosition());
        if (helpModule == null) {
            return;
        }

        helpModule.productList().forEach(
                product -> {
                    // "" is passed as the fallback for a product with no container file, so such a
                    // product still yields an entry, with empty insert text.
                    String file = Utils.retrieve(
                            product.getContainerFile(),
                            "",
                            (v) -> v.getName()
                    );
                    // Case-insensitive matching, with the product name as a second lookup string:
                    // typing either the file name or the product name finds the entry.
                    completionResultSet.addElement(
                            LookupElementBuilder.create(file)
                                    .withIcon(product.getTreeIcon())
                                    .withCaseSensitivity(false)
                                    .withLookupString(product.getName())
                                    .withTypeText(
                                            StardustMessages.getInstance().getMessage("config.product.profile.completion.tip", product.getName(), product.getContainingModule().getName()),
                                            true
                                    )
                    );
                }
        );

    }
}
