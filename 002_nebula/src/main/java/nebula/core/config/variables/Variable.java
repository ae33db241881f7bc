/*
 * Contract for an interpolation variable: a name referenced as %name%, a value that may be null,
 * and a type that defaults to string. The defaults also treat every variable as a declaration with
 * no PSI element behind it.
 */
package nebula.core.config.variables;

import com.intellij.psi.PsiElement;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Variable {
    @NonNls String TYPE_XPATH = "xpath";
    @NonNls String TYPE_STRING = "string";

    @NonNls String MARKER = "%";
    @NonNls String LITERAL_PREFIX = "\\";
    Pattern INLINE_VAR = Pattern.compile(MARKER + Pattern.quote(LITERAL_PREFIX));

    /**
     * The name of the variable.
     * <p>
     * For any declared variable, results can be used in interpolation statements by enclosing the `name` in `%`, e.g., `%foo%`
     * wherever text evaluation applies.
     *
     * @return the name of the variable used for interpolation
     */
    @NotNull String name();

    @Nullable String value();

    /**
     * The type of a variable; `string` unless declared otherwise.
     */
    @NotNull
    default String type() {
        return TYPE_STRING;
    }

    /**
     * Implementations that only refer to a variable, rather than declare it, override this to
     * return false.
     */
    default boolean isDeclaration() {
        return true;
    }

    /**
     * Null here means there is no source element to navigate to.
     */
    default PsiElement getReference() {
        return null;
    }

}
