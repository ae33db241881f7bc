package nebula.core.model.validator;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.ProblemTemplate;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTextElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract class Rule is a base rule class for ElementValidator's rules.
 * <p>
 * The functionality it provides is:
 * <ul>
 *     <li>The safe description's getter for non-null values, see {@link Rule#getDescription()}.</li>
 *     <li>The same-test-for-all method, see {@link Rule#test(ModelBaseElement)}.</li>
 * </ul>
 * <p>
 * Concrete classes which enables to apprehend exactly what kind of tests will be applied and to what kind of
 * {@link ModelBaseElement elements} they are to be applied can be viewed in {@link nebula.core.model.validator} package.
 * <p>
 *
 * @param <E> the type of ModelBaseElement to be checked during the rule's test by this rule
 * @see ModelBaseElement
 */
public abstract class Rule<E extends ModelBaseElement>
{
    /**
     * Null only when the rule was built from a ProblemId. In that case the description is resolved
     * from the problem templates.
     */
    @Nullable
    private final Supplier<String> description;
    /**
     * Null when the rule was built from a description. Exactly one of problemId and description is
     * set.
     */
    private final ProblemId problemId;
    private final Predicate<E> tester;

    /**
     * Constructs an instance for the specified test with a given descriptor.
     *
     * @param description the lambda that provides description to be viewed in problem list
     * @param tester      the test to be used to validate particular model element
     */
    protected Rule(@NotNull Supplier<String> description, @NotNull Predicate<E> tester)
    {
        // A description-based rule carries no problem identifier, so getProblemId returns null for
        // it.
        problemId = null;
        this.description = description;
        this.tester = tester;
    }


    /**
     * Constructs an instance for the specified test with a given string-descriptor.
     *
     * @param description the string that describes the rule to the user in the problem list
     * @param tester      the test to be used to validate particular model element
     */
    protected Rule(@NotNull @Nls String description, @NotNull Predicate<E> tester)
    {
        // The fixed string is wrapped in a supplier. Two rules built from equal strings still hold
        // different lambdas, so equals treats them as unequal.
        this(() -> description, tester);
    }

    /**
     * Constructs an instance for the specified test with a given description resolved later using {@code problemId} value.
     *
     * @param problemId the problem identifier
     * @param tester    the test to be used to validate particular model element
     */
    public Rule(@NotNull ProblemId problemId, @NotNull Predicate<E> tester)
    {
        // The description is left null so that getDescription looks up the template title at call
        // time.
        this.problemId = problemId;
        this.description = null;
        this.tester = tester;
    }

    /**
     * @return a non-null problem description
     */
    public @NotNull String getDescription()
    {
        // The supplier is evaluated on every call, so a lazy description can change between calls.
        // For a ProblemId rule, a problemId with no registered template makes the get return null,
        // and the following getTitle call then throws NullPointerException.
        return description != null
                ? description.get()
                : ProblemTemplate.getTEMPLATES().get(problemId).getTitle();
    }

    /**
     * @return the identifier of the corresponding problem
     */
    public @Nullable ProblemId getProblemId()
    {return problemId;}

    /**
     * The single test that should be used for every rule's descendant.
     * Text elements with blank interpolated text always pass.
     *
     * @param element the element to be verified
     * @return the result of the tester for the element, or true for a blank text element
     * @throws IllegalArgumentException if the element is null
     */
    public boolean test(@NotNull final E element)
    {
        // Text elements whose interpolated text, with all variables substituted, is empty or
        // whitespace pass without running the tester. This keeps empty text from being flagged.
        if (element instanceof ModelTextElement)
        {
            final String text = ((ModelTextElement) element).getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL);
            if (StringUtil.isEmptyOrSpaces(text))
            {
                return true;
            }
        }
        // Every other element is judged only by the tester given at construction.
        return tester.test(element);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The exact runtime class is compared, so a ContextRule and an IndividualRule with the
        // same fields are never equal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final Rule<?> rule = (Rule<?>) o;
        // The tester is part of equality: two rules with the same problemId and the same
        // supplier instance are equal only when they also hold the same tester.
        return Objects.equals(problemId, rule.problemId)
                && Objects.equals(description, rule.description)
                && Objects.equals(tester, rule.tester);
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal rules hash alike. The supplier contributes its
        // identity hash.
        return Objects.hash(problemId, description, tester);
    }
}
