/*
 * Resolves a product id attribute to a ProductProfile through the project's HelpSolution, offering
 * no completion variants. It navigates to the profile's id attribute and writes the id string
 * back.
 */
package stardust.project.dom.converters.content;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;

public class KeymapOverrideConverter extends ResolvingConverter<ProductProfile> {
    @Override
    public @NotNull Collection<? extends ProductProfile> getVariants(ConvertContext convertContext) {
        return Collections.emptyList();
    }

    @Override
    public @Nullable PsiElement getPsiElement(@Nullable ProductProfile resolvedValue) {
        // Navigation lands on the profile's id attribute value rather than on the whole profile
        // tag.
        return resolvedValue == null ? null : resolvedValue.getId().getXmlAttributeValue();
    }

    @Override
    public @Nullable ProductProfile fromString(@Nullable String productId, ConvertContext convertContext) {
        HelpSolution solution = HelpSolution.getInstance(convertContext.getProject());
        // Without a solution for the project nothing resolves; otherwise the lookup, including for
        // a null id, is left to getProductById.
        return solution == null ? null : solution.getProductById(productId);
    }

    @Override
    public @Nullable String toString(@Nullable ProductProfile product, ConvertContext convertContext) {
        // The profile is written back by its id string, the same form fromString accepts.
        return product == null ? null : product.getId().getStringValue();
    }
}
