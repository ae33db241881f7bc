/*
 * Models the inline tooltip tag as a text-holding model element whose only extra behaviour is
 * validation: its validator carries one context ruleset that reports problem MRK006 when the
 * element has no term, and visitors dispatch to their tooltip handler.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Tooltip extends ModelTagElement implements TermHolder {
    @NonNls
    public static final String TOOLTIP = "tooltip";
    /**
     * Only the context position is filled. The single rule applies TermHolder.hasTerm to the
     * tooltip and raises MRK006 when it returns false.
     */
    public static final TagValidator<Tooltip> TOOLTIP_TAG_VALIDATOR = new TagValidator<>(
            null,
            null,
            List.of(
                    ContextRuleset.create(
                            new ContextRule<>(ProblemId.Markup.MRK006, TermHolder::hasTerm)
                    )
            )
    );

    public Tooltip(
            @NotNull ModelRootOwner owner,
            @Nullable ModelTagElement parent,
            @Nullable String productKey,
            @NotNull XmlTag baseElement
    ) {
        super(owner, parent, productKey, baseElement);
    }

    @Override
    public boolean isInlineElement() {
        return true;
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    /**
     * Delegates to the TermHolder interface default instead of any inherited implementation.
     */
    @Override
    public String getTerm() {
        return TermHolder.super.getTerm();
    }

    @Override
    protected @Nullable TagValidator<Tooltip> getValidator() {
        return TOOLTIP_TAG_VALIDATOR;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTooltip(this);
    }
}
