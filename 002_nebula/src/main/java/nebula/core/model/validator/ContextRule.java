package nebula.core.model.validator;

import java.util.function.Predicate;
import java.util.function.Supplier;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Class ContextRule is a ModelTagElement-enabled descendant of the {@link Rule} class.
 * <p>
 * Main purpose of the class is to provide a rule for the context-level problems.
 * <p>
 * It follows this scheme:
 * <p>
 * <code><pre>
 * new ContextRule({ruleName}, {tagElement ->
 * 		tagElement
 * 				.{partOfModelToTest}
 * 				.{predicateFromRequestPack}
 * 	}
 * );</pre></code>
 * <br>
 *
 * @param <E> the type of ModelTagElement to be checked during the rule's test
 */
public class ContextRule<E extends ModelTagElement> extends Rule<E>
{

    /**
     * Constructs an instance for the specified test with a given description.
     *
     * @param description the Nls-annotated description to be viewed in problem list
     * @param tester      the test to be used to validate model's context
     */
    public ContextRule(@NotNull @Nls final String description, @NotNull Predicate<E> tester)
    {super(description, tester);}

    /**
     * Constructs an instance for the specified test with a given description lazily calculated at the output time.
     *
     * @param description the Nls-annotated description to be viewed in problem list
     * @param tester      the test to be used to validate model's context
     */
    public ContextRule(@NotNull Supplier<String> description, @NotNull Predicate<E> tester)
    {super(description, tester);}

    /**
     * Constructs an instance for the specified test with a given problem identifier.
     *
     * @param problemId the identifier of the corresponding problem
     * @param tester    the test to be used to validate model's context
     */
    public ContextRule(@NotNull ProblemId problemId, @NotNull Predicate<E> tester)
    {super(problemId, tester);}
}
