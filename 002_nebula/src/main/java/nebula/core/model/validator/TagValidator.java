package nebula.core.model.validator;

import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;

import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelPlaceholderElement;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagValidator<T extends ModelTagElement> {

    /**
     * Rules for direct children of the targeted tag
     */
    private final List<IndividualRuleset> childRules;

    /**
     * Rules for each descendant of the targeted tag
     */
    private final List<IndividualRuleset> descendantRules;

    /**
     * Rules for the targeted tag itself and how it interacts with its content
     */
    private final List<ContextRuleset<T>> contextRules;

    public TagValidator(@Nullable final List<IndividualRuleset> childRules,
                        @Nullable final List<IndividualRuleset> descendantRules,
                        @Nullable final List<ContextRuleset<T>> contextRules) {
        // A null list disables that category of checks, unlike an empty list, which has the same
        // outcome but is still iterated. The lists are copied so they cannot change after
        // construction.
        this.childRules = childRules == null ? null : List.copyOf(childRules);
        this.descendantRules = descendantRules == null ? null : List.copyOf(descendantRules);
        this.contextRules = contextRules == null ? null : List.copyOf(contextRules);
    }

    public TagValidator(@Nullable final IndividualRuleset childRules,
                        @Nullable final IndividualRuleset descendantRules,
                        @Nullable final ContextRuleset<T> contextRules) {
        // This is a shortcut for a single ruleset per category; null still means the category is
        // skipped.
        this(
                childRules == null ? null : List.of(childRules),
                descendantRules == null ? null : List.of(descendantRules),
                contextRules == null ? null : List.of(contextRules)
        );
    }

    /**
     * Manages testing of rulesets applied to an element.
     *
     * @param element  tested element
     * @param rulesets rulesets to apply (specifically, to these elements)
     * @param <E>      element type (specific for rulesets)
     * @param <S>      ruleset type
     * @param <R>      rule type (specific for rulesets)
     * @return validation result
     */
    @NotNull
    private static <E extends ModelBaseElement, S extends Ruleset<R, E>, R extends Rule<E>>
    Pair<Boolean, List<RuntimeProblem>> testRulesets(@NotNull final E element,
                                                     @NotNull final List<S> rulesets) {
        final List<RuntimeProblem> problems = new ArrayList<>();
        // Rulesets in one list are alternatives: the element passes if any ruleset passes.
        // Problems are kept only from failing rulesets and are still returned when another ruleset
        // passes. An empty list passes.
        final boolean isValid = rulesets.stream()
                .map(ruleset -> {
                    final Pair<Boolean, List<RuntimeProblem>> result = ruleset.test(element);
                    if (!result.getFirst()) {
                        problems.addAll(result.getSecond());
                    }
                    return result.getFirst();
                })
                .reduce(Boolean::logicalOr)
                .orElse(true);
        return Pair.create(isValid, problems);
    }

    /**
     * Tests {@code rulesets} on {@code element} and adds the found problems to the corresponding elements.
     *
     * @param element  tested element
     * @param rulesets rulesets to apply (specifically, to these elements)
     * @param <E>      element type (specific for rulesets)
     * @param <S>      ruleset type
     * @param <R>      rule type (specific for rulesets)
     * @return validation result
     */
    private static <E extends ModelBaseElement, S extends Ruleset<R, E>, R extends Rule<E>>
    boolean testRulesetsAndAddProblems(@NotNull final E element,
                                       @NotNull final List<S> rulesets) {
        // Problems are attached to elements whatever the overall result, so an element that passes
        // through an alternative ruleset can still carry errors from rulesets that failed.
        final var result = testRulesets(element, rulesets);
        addProblemsToElements(result.getSecond());
        return result.getFirst();
    }

    /**
     * Add found runtime {@code problems} to the elements.
     *
     * @param problems found problems
     */
    private static void addProblemsToElements(@NotNull List<RuntimeProblem> problems) {
        // Only the first mutable element of a problem receives the error. A problem with no
        // mutable elements is dropped.
        problems.forEach(runtimeProblem -> runtimeProblem.getMutableElements().stream()
                .findFirst()
                .ifPresent(targetElement ->
                {
                    if (targetElement instanceof ModelTagElement) {
                        ((ModelTagElement) targetElement).addError(runtimeProblem);
                    } else {
                        // Non-tag elements cannot hold errors themselves, so the error is attached
                        // to their content parent instead.
                        targetElement.getContentParent()
                                .addError(runtimeProblem);
                    }
                }));
    }

    /**
     * Apply all internal rulesets to {@code element}.
     *
     * @param element tested element
     * @return result of validation
     */
    public boolean validate(@NotNull final T element) {
        // The stream reduce has no short-circuit, so every child is tested and gets its errors
        // even after one child fails. Placeholder children are excluded from child checks.
        final Boolean childrenAreValid = childRules == null
                || element.getChildren().stream()
                .filter(child -> !(child instanceof ModelPlaceholderElement))
                .map(child -> testRulesetsAndAddProblems(child, childRules))
                .reduce(Boolean::logicalAnd)
                .orElse(true);

        // Descendants are not filtered for placeholders, unlike children.
        final Boolean descendantsAreValid = descendantRules == null
                || element.getDescendantElementsAsList().stream()
                .map(descendant -> testRulesetsAndAddProblems(descendant, descendantRules))
                .reduce(Boolean::logicalAnd)
                .orElse(true);

        final Boolean contextIsValid = contextRules == null
                || testRulesetsAndAddProblems(element, contextRules);

        // All three groups are evaluated before combining, so the problems of every group are
        // always recorded.
        return childrenAreValid && descendantsAreValid && contextIsValid;
    }
}
