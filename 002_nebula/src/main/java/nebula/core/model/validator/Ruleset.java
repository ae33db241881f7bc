/*
 * Checks one model element against an immutable set of rules and turns the failures into runtime
 * problems. A constructor fixes the rules, how their results combine, and either a problem id or a
 * free-text description. `test` runs every rule, folds the booleans with the mode's operator, and
 * only reports problems when the folded result is false. Failed rules with their own problem id
 * each get a problem. The remaining failures are merged into one problem under the ruleset's id,
 * or the default id.
 */
package nebula.core.model.validator;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.ProblemTemplate;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelBaseElement;
import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base ruleset
 *
 * @param <R> any actual descendant of the {@code Rule}
 * @param <E> any actual descendant of the {@code ModelBaseElement}
 */
public abstract class Ruleset<R extends Rule<E>, E extends ModelBaseElement> {

    /**
     * The default problem to report; this is also fallback for rulesets without the problem id
     */
    protected static final ProblemId DEFAULT_PROBLEM_ID = ProblemId.Markup.MRK001;

    /**
     * How the results of the individual rules are combined
     */
    public enum Mode {
        /**
         * XOR is folded pairwise over the rule results, so it yields true when an odd number of
         * rules pass; for example, three passing rules give true^true=false, then false^true=true.
         */
        AND, OR, XOR
    }

    @Nullable
    private final ProblemId problemId;

    @Nullable
    private final String description;

    @NotNull
    private final Set<R> rules;

    @NotNull
    private final Mode mode;

    /**
     * Supplies the reducer that `test` applies to the per-rule results for the chosen mode.
     */
    private static final Map<Mode, BinaryOperator<Boolean>> FUNCTION_MAP = Map.of(
            Mode.AND, Boolean::logicalAnd,
            Mode.OR, Boolean::logicalOr,
            Mode.XOR, Boolean::logicalXor
    );

    /**
     * Leaves the problem id null, so `test` reports merged failures under DEFAULT_PROBLEM_ID while
     * `getDescription` returns this text.
     */
    protected Ruleset(@NotNull final String description, @NotNull final Collection<R> rules, @NotNull final Mode mode) {
        this.problemId = null;
        this.description = description;
        // Set.copyOf drops equal duplicate rules and rejects null rules; its iteration order is
        // unspecified.
        this.rules = Set.copyOf(rules);
        this.mode = mode;
    }

    protected Ruleset(@NotNull final Collection<R> rules, @NotNull final Mode mode) {
        this(DEFAULT_PROBLEM_ID, rules, mode);
    }

    /**
     * With no description, `getDescription` falls back to the template title for this id.
     */
    protected Ruleset(@NotNull final ProblemId problemId, @NotNull final Collection<R> rules, @NotNull final Mode mode) {
        this.problemId = problemId;
        this.description = null;
        this.rules = Set.copyOf(rules);
        this.mode = mode;
    }

    protected Ruleset(@NotNull final String description, @NotNull final Collection<R> rules) {
        this(description, rules, Mode.AND);
    }

    protected Ruleset(@NotNull final ProblemId problemId, @NotNull final Collection<R> rules) {
        this(problemId, rules, Mode.AND);
    }

    protected Ruleset(@NotNull final Collection<R> rules) {
        this(DEFAULT_PROBLEM_ID, rules, Mode.AND);
    }

    public String getDescription() {
        // The template lookup only runs when description is null, which the constructors pair with
        // a non-null problem id.
        return description != null
                ? description
                : (ProblemTemplate.getTEMPLATES().get(problemId)).getTitle();
    }

    public ProblemId getProblemId() {
        return problemId;
    }

    public Set<R> getRules() {
        return rules;
    }

    public Pair<Boolean, List<RuntimeProblem>> test(@NotNull final E element) {
        final List<ProblemId> failedTestsIds = new ArrayList<>();
        final List<String> failedTestsDescriptions = new ArrayList<>();
        final List<RuntimeProblem> problems = new ArrayList<>();

        // The mapping step records failures as a side effect, and reduce consumes every element,
        // so all rules run with no short-circuit; an empty rule set passes through orElse(true).
        final boolean isValid = rules.stream()
                .map(rule -> {
                    final boolean valid = Utils.readActionIfNeeded((Computable<Boolean>) () -> rule.test(element));
                    // Failures are recorded even when the mode may still pass overall, for example
                    // OR with one passing rule; they are only used when isValid is false.
                    if (!valid) {
                        // ProblemId is preferable
                        final ProblemId problemId = rule.getProblemId();
                        if (problemId != null) {
                            failedTestsIds.add(problemId);
                        } else {
                            failedTestsDescriptions.add(rule.getDescription());
                        }
                    }
                    return valid;
                })
                .reduce(FUNCTION_MAP.get(mode))
                .orElse(true);

        if (!isValid) {
            final E problematicElement = element;
            failedTestsIds.stream()
                    .map(id -> RuntimeProblem.fromTemplate(id, problematicElement))
                    .forEach(problems::add);
            if (!failedTestsDescriptions.isEmpty()) {
                // Sorting makes the merged message independent of set order, so "b" and "a" become
                // "a, b".
                final String errorMessage = failedTestsDescriptions.stream().sorted().collect(Collectors.joining(", "));
                problems.add(
                        RuntimeProblem.fromTemplate(this.problemId != null ? this.problemId : DEFAULT_PROBLEM_ID,
                                problematicElement,
                                errorMessage
                        )
                );
            }
        }

        // A passing element gets an empty problem list.
        return Pair.create(isValid, problems);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final Ruleset<?, ?> ruleset = (Ruleset<?, ?>) o;
        // Rules compare as sets, so two rulesets built from the same rules in a different order
        // are equal.
        return Objects.equals(problemId, ruleset.problemId)
                && Objects.equals(description, ruleset.description)
                && rules.equals(ruleset.rules)
                && (mode == ruleset.mode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(problemId, description, rules, mode);
    }
}
