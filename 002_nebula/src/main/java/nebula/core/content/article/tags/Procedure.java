/*
 * Models a procedure tag whose children are split into preface, steps, inner content and postface,
 * and whose display type is resolved from its attributes. Both the content and the type are lazily
 * computed values, so each is worked out once, on first read. The type comes from the "type"
 * attribute, then from "style", and otherwise from the number of steps. A validator reports a
 * collapsible procedure that has no title. The type holder is only created in
 * initializeCustomFieldsAndValidate, so getType depends on that having run first.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Arrays;
import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Procedure extends ModelTagElement implements DataTocProvider, Collapsible {
    @NonNls
    public static final String PROCEDURE = "procedure";
    /**
     * Rule MRK054 passes when the procedure is not collapsible or its title is non-empty, so it
     * fails only for a collapsible procedure without a title.
     */
    public static final TagValidator<Procedure> PROCEDURE_TAG_VALIDATOR =
            new TagValidator<>(null, null, ContextRuleset.create(
                    new ContextRule<>(ProblemId.Markup.MRK054, procedure -> !procedure.isCollapsible() ||
                            StringUtil.isNotEmpty(procedure.getTitle()))
            ));

    /**
     * ProcedureKt.updateContent runs once, on first access, and the preface, steps, inner-content
     * and postface getters all read this one result.
     */
    private final NonNullNebulaLazy<@NotNull ProcedureSteps> myContent =
            new NonNullNebulaLazy<>(() -> ProcedureKt.updateContent(this));
    /**
     * Null until initializeCustomFieldsAndValidate assigns it; calling getType earlier throws a
     * NullPointerException.
     */
    private NonNullNebulaLazy<@NotNull ProcedureType> type;

    public Procedure(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
                     @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Exactly one step gives CHOICES; zero or several give STEPS. For example, 1 step gives
     * "choices" and 3 give "steps". Calling this forces the lazy content to be computed.
     */
    private static @NotNull ProcedureType getDefaultType(@NotNull Procedure procedure) {
        return procedure.getSteps().size() == 1 ? ProcedureType.CHOICES : ProcedureType.STEPS;
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();
        type = new NonNullNebulaLazy<>(() -> {
            @Nullable String typeAttribute = getProperty("type");
            // "style" is read only when "type" is absent; an empty "type" attribute skips it and
            // goes straight to the default.
            if (typeAttribute == null) {
                typeAttribute = getProperty("style");
            }
            String finalType = typeAttribute;
            if (StringUtil.isEmptyOrSpaces(finalType)) {
                return getDefaultType(this);
            } else {
                // The match is exact and case-sensitive, so "Steps" is unknown: it records MRK039
                // with that value and falls back to the step-count default. The error is added
                // when the lazy value is first read, not during initialization.
                return Arrays.stream(ProcedureType.values())
                        .filter(s -> s.getValue().equals(finalType))
                        .findFirst()
                        .orElseGet(() -> {
                            addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK039, this, finalType));
                            return getDefaultType(this);
                        });
            }
        });
    }

    @NotNull
    private ProcedureSteps getProcedureContent() {
        return myContent.getValue();
    }

    public @NotNull List<ModelBaseElement<?>> getPreface() {
        return getProcedureContent().getPreface();
    }

    public @NotNull List<Step> getSteps() {
        return getProcedureContent().getSteps();
    }

    public @NotNull List<ModelBaseElement<?>> getContentInside() {
        return getProcedureContent().getContentInside();
    }

    public @NotNull List<ModelBaseElement<?>> getPostface() {
        return getProcedureContent().getPostface();
    }

    public @NotNull ProcedureType getType() {
        return type.getValue();
    }

    @Override
    protected @Nullable TagValidator<Procedure> getValidator() {
        return PROCEDURE_TAG_VALIDATOR;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitProcedure(this);
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    @NonNls
    public enum ProcedureType {
        /**
         * The string values are the attribute spellings that the type lookup compares against.
         */
        CHOICES("choices"), STEPS("steps");

        private final String value;

        ProcedureType(String value) {
            this.value = value;
        }

        public @NotNull String getValue() {
            return value;
        }
    }
}
