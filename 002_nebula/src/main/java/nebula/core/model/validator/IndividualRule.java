package nebula.core.model.validator;

import java.util.function.Predicate;
import java.util.function.Supplier;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelBaseElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Class IndividualRule is a {@link ModelBaseElement}-enabled descendant of the {@link Rule} class.
 * <p>
 * Main purpose of the class is to provide a rule for the individual-level problems.
 * <p>
 * It follows this scheme:
 * <p>
 * <code><pre>
 * new IndividualRule({ruleName}, {modelBaseElement ->
 * 		modelBaseElement
 * 				.{partOfModelToTest}
 * 				.{predicateFromRequestPack}
 * 	}
 * );</pre></code>
 * <br>
 */
public class IndividualRule extends Rule<ModelBaseElement>
{

    /**
     * Constructs an instance for the specified test with a given description.
     *
     * @param description the Nls-annotated description to be viewed in problem list
     * @param tester      the test to be used to validate model's individuality
     */
    public IndividualRule(@NotNull @Nls String description, @NotNull Predicate<ModelBaseElement> tester)
    {super(description, tester);}

    /**
     * Constructs an instance for the specified test with a given description lazily calculated at the output time.
     *
     * @param description the Nls-annotated description to be viewed in problem list
     * @param tester      the test to be used to validate model's individuality
     */
    public IndividualRule(@NotNull Supplier<String> description, @NotNull Predicate<ModelBaseElement> tester)
    {super(description, tester);}

    /**
     * Constructs an instance for the specified test with a given problem identifier.
     *
     * @param problemId the problem identifier
     * @param tester    the test to be used to validate model's individuality
     */
    public IndividualRule(@NotNull ProblemId problemId, @NotNull Predicate<ModelBaseElement> tester)
    {super(problemId, tester);}
}
