/*
 * Describes a named, typed variable whose value can depend on a product profile and on the chain
 * of variables already being expanded. It also holds the markers used to write references in text.
 */
package stardust.project.dom.shared;

import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;

public interface Variable {
    String TYPE_XPATH = "xpath";
    String TYPE_STRING = "string";

    String MARKER = "%";
    String LITERAL_PREFIX = "\\";
    /**
     * The compiled regex matches a percent sign followed by one backslash.
     */
    Pattern INLINE_VAR = Pattern.compile(MARKER + "\\\\");

    @NotNull
    String name();

    /**
     * Starts evaluation with an empty dependency chain.
     */
    @Nullable
    default String value(@Nullable ProductProfile context) {
        return value(context, Collections.emptySet());
    }

    /**
     * dependentVariables holds the names already being expanded along the current chain, as passed
     * in by ValueUtils.use.
     */
    @Nullable
    String value(@Nullable ProductProfile context, @NotNull Set<String> dependentVariables);

    @NotNull
    String type();

    boolean isDeclaration();

    PsiElement getReference();
}
