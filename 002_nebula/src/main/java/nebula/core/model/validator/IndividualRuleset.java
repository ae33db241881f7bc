package nebula.core.model.validator;

import java.util.Arrays;
import java.util.Collection;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelBaseElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Class IndividualRuleset is a specific Ruleset-class with is-a {@link IndividualRule}-children-typed elements.
 *
 * @see nebula.core.model.validator.Ruleset
 * @see IndividualRule
 */
public class IndividualRuleset extends Ruleset<IndividualRule, ModelBaseElement>
{
    /**
     * A shared empty ruleset with the default description and mode, built from an empty varargs
     * array.
     */
    public static final IndividualRuleset EMPTY = create();

    /**
     * Main constructor.
     *
     * @param description description of the ruleset
     * @param rules       the collection of associated rules
     * @param mode        the mode of pathway for the rules exploration in a list
     */
    public IndividualRuleset(@NotNull String description, @NotNull Collection<IndividualRule> rules, @NotNull Mode mode)
    {super(description, rules, mode);}

    /**
     * Constructor with an explicit {@link ProblemId} instance.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     the collection of associated rules
     * @param mode      the mode of pathway for the rules exploration in a list
     */
    public IndividualRuleset(@NotNull ProblemId problemId, @NotNull Collection<IndividualRule> rules, @NotNull Mode mode)
    {super(problemId, rules, mode);}

    /**
     * Constructor with the default mode.
     *
     * @param description description of the ruleset
     * @param rules       the collection of associated rules
     * @see IndividualRuleset#IndividualRuleset(String, Collection, Mode)
     */
    public IndividualRuleset(@NotNull String description, @NotNull Collection<IndividualRule> rules)
    {super(description, rules);}

    /**
     * Constructor with an explicit {@link ProblemId} instance and default mode.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     the collection of associated rules
     */
    public IndividualRuleset(@NotNull ProblemId problemId, @NotNull Collection<IndividualRule> rules)
    {super(problemId, rules);}

    /**
     * Constructor which uses the default description.
     *
     * @param rules the collection of associated rules
     * @param mode  mode of pathway for the rules exploration in a list
     */
    public IndividualRuleset(@NotNull Collection<IndividualRule> rules, @NotNull Mode mode)
    {super(rules, mode);}

    /**
     * Constructor which uses the default description and default mode.
     *
     * @param rules the collection of associated rules
     */
    public IndividualRuleset(@NotNull Collection<IndividualRule> rules)
    {super(rules);}

    /**
     * Static constructor-creator that receives many rules as parameters with default pathway mode.
     *
     * @param description description of the ruleset
     * @param rules       an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_, _ -> new")
    public static @NotNull IndividualRuleset create(@NotNull final String description, @NotNull final IndividualRule... rules)
    {return new IndividualRuleset(description, Arrays.asList(rules));}

    /**
     * Static constructor-creator that receives many rules as parameters with default pathway mode.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_, _ -> new")
    public static @NotNull IndividualRuleset create(@NotNull ProblemId problemId, @NotNull IndividualRule... rules)
    {return new IndividualRuleset(problemId, Arrays.asList(rules));}

    /**
     * Static constructor-creator that receives many rules as parameters.
     *
     * @param description description of the ruleset
     * @param mode        the mode of pathway for the rules exploration in a list
     * @param rules       an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_, _, _ -> new")
    public static @NotNull IndividualRuleset create(@NotNull String description, @NotNull Mode mode, @NotNull IndividualRule... rules)
    {return new IndividualRuleset(description, Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters.
     *
     * @param problemId the identifier of corresponding problem
     * @param mode      the mode of pathway for the rules exploration in a list
     * @param rules     an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_, _, _ -> new")
    public static @NotNull IndividualRuleset create(@NotNull ProblemId problemId, @NotNull Mode mode, @NotNull IndividualRule... rules)
    {return new IndividualRuleset(problemId, Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters with default description message.
     *
     * @param mode  the mode of pathway for the rules exploration in a list
     * @param rules an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_, _ -> new")
    public static @NotNull IndividualRuleset create(@NotNull Mode mode, @NotNull IndividualRule... rules)
    {return new IndividualRuleset(Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters with default description message and default pathway mode.
     *
     * @param rules an array of associated rules
     * @return the newly created instance of {@link IndividualRuleset}
     */
    @Contract("_ -> new")
    public static @NotNull IndividualRuleset create(@NotNull IndividualRule... rules)
    {return new IndividualRuleset(Arrays.asList(rules));}
}
