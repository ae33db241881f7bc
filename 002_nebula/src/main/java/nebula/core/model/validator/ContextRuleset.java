package nebula.core.model.validator;

import java.util.Arrays;
import java.util.Collection;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Class ContextRuleset is a specific Ruleset-class with is-a {@link ContextRule}-children-typed elements.
 *
 * @param <T> the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
 * @see Ruleset
 * @see ContextRule
 */
public class ContextRuleset<T extends ModelTagElement> extends Ruleset<ContextRule<T>, T>
{
    /**
     * A raw-typed empty ruleset with the default description and mode. It is shared by every
     * caller, so it must not be mutated, and using it gives unchecked warnings.
     */
    public static final ContextRuleset EMPTY = create();

    /**
     * Main constructor.
     *
     * @param description description of the ruleset
     * @param rules       the collection of associated rules
     * @param mode        the mode of pathway for the rules exploration in a list
     */
    public ContextRuleset(@NotNull String description, @NotNull Collection<ContextRule<T>> rules, @NotNull Mode mode)
    {super(description, rules, mode);}

    /**
     * Constructor with an explicit {@link ProblemId} instance.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     the collection of associated rules
     * @param mode      the mode of pathway for the rules exploration in a list
     */
    public ContextRuleset(@NotNull ProblemId problemId, @NotNull Collection<ContextRule<T>> rules, @NotNull Mode mode)
    {super(problemId, rules, mode);}

    /**
     * Constructor with the default mode.
     *
     * @param description description of the ruleset
     * @param rules       the collection of associated rules
     * @see ContextRuleset#ContextRuleset(String, Collection, Mode)
     */
    public ContextRuleset(@NotNull String description, @NotNull Collection<ContextRule<T>> rules)
    {super(description, rules);}

    /**
     * Constructor with an explicit {@link ProblemId} instance and default mode.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     the collection of associated rules
     */
    public ContextRuleset(@NotNull ProblemId problemId, @NotNull Collection<ContextRule<T>> rules)
    {super(problemId, rules);}

    /**
     * Constructor which uses the default description.
     *
     * @param rules the collection of associated rules
     * @param mode  the mode of pathway for the rules exploration in a list
     */
    public ContextRuleset(@NotNull Collection<ContextRule<T>> rules, @NotNull Mode mode)
    {super(rules, mode);}

    /**
     * Constructor which uses the default description and default mode.
     *
     * @param rules the collection of associated rules
     */
    protected ContextRuleset(@NotNull Collection<ContextRule<T>> rules)
    {super(rules);}

    /**
     * Static constructor-creator that receives many rules as parameters with default pathway mode.
     *
     * @param description description of the ruleset
     * @param rules       an array of associated rules
     * @param <T>         the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_, _ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull final String description, @NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(description, Arrays.asList(rules));}

    /**
     * Static constructor-creator that receives many rules as parameters with default pathway mode.
     *
     * @param problemId the identifier of corresponding problem
     * @param rules     an array of associated rules
     * @param <T>       the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_, _ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull ProblemId problemId, @NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(problemId, Arrays.asList(rules));}

    /**
     * Static constructor-creator that receives many rules as parameters.
     *
     * @param description description of the ruleset
     * @param mode        the mode of pathway for the rules exploration in a list
     * @param rules       an array of associated rules
     * @param <T>         the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_, _, _ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull final String description, @NotNull final Mode mode, @NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(description, Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters.
     *
     * @param problemId the identifier of corresponding problem
     * @param mode      the mode of pathway for the rules exploration in a list
     * @param rules     an array of associated rules
     * @param <T>       the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_, _, _ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull ProblemId problemId, @NotNull final Mode mode, @NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(problemId, Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters with default description message.
     *
     * @param mode  the mode of pathway for the rules exploration in a list
     * @param rules an array of associated rules
     * @param <T>   the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_, _ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull final Mode mode, @NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(Arrays.asList(rules), mode);}

    /**
     * Static constructor-creator that receives many rules as parameters with default description message and default pathway mode.
     *
     * @param rules an array of associated rules
     * @param <T>   the type of {@link nebula.core.model.ModelTagElement}s to be validated by the rules of the ruleset
     * @return the newly created instance of ContextRuleset
     */
    @SafeVarargs
    @Contract("_ -> new")
    public static <T extends ModelTagElement> @NotNull ContextRuleset<T> create(@NotNull final ContextRule<T>... rules)
    {return new ContextRuleset<>(Arrays.asList(rules));}
}
