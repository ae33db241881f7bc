/*
 * Models a seealso element and reads its rendering style lazily from the style attribute.
 * initializeCustomFieldsAndValidate creates the lazy holder, and getStyle resolves it on first
 * call. A blank attribute yields LINKS. A value equal to an enum constant's string yields that
 * constant. Any other value records a reference error and falls back to LINKS.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Arrays;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SeeAlso extends ModelTagElement {

    public static final @NotNull SeeAlsoStyle STYLE_DEFAULT = SeeAlsoStyle.LINKS;

    public @NonNls static final String SEEALSO = "seealso";

    /**
     * Null until initializeCustomFieldsAndValidate runs, so calling getStyle before that throws a
     * NullPointerException.
     */
    private NonNullNebulaLazy<@NotNull SeeAlsoStyle> style;

    public SeeAlso(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        style = new NonNullNebulaLazy<>(() -> {
            String styleAttribute = getProperty("style");
            if (StringUtil.isEmptyOrSpaces(styleAttribute)) {
                return STYLE_DEFAULT;
            }
            // Matching is exact and case-sensitive against getValue, so "Cards" matches nothing,
            // records REF012 with the raw text and resolves to LINKS.
            return Arrays.stream(SeeAlsoStyle.values())
                    .filter(s -> s.getValue().equals(styleAttribute))
                    .findFirst()
                    .orElseGet(() -> {
                        addError(RuntimeProblem.fromTemplate(
                                ProblemId.Reference.REF012,
                                this,
                                styleAttribute
                        ));
                        return STYLE_DEFAULT;
                    });
        });
    }

    public @NotNull SeeAlsoStyle getStyle() {
        return style.getValue();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitSeeAlso(this);
    }

    @NonNls
    public enum SeeAlsoStyle {
        /**
         * The string in parentheses is what authors write in the style attribute and is what the
         * lambda above compares against.
         */
        LINKS("links"),
        CARDS("cards");

        //region Implementation details
        private final String value;

        SeeAlsoStyle(String value) {
            this.value = value;
        }

        @NotNull
        public String getValue() {
            return value;
        }
        //endregion
    }
}
