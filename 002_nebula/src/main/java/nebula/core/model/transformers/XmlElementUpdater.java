package nebula.core.model.transformers;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.content.glossary.GlossaryModelOwner;
import nebula.core.content.glossary.Terms;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nebula UI-model transformer-class that uses rules for XmlTags with specific names and their attributes.
 * <p>
 * Functionality:
 * <ul>
 *     <li>{@link XmlElementUpdater#getRules()} - returns the rules that are used in the current Updater.</li>
 * </ul>
 */
public class XmlElementUpdater extends ElementUpdaterBase
{
    /**
     * Builds one rule for a tag name: it matches a tag of that name that has a "term" attribute,
     * and stores the glossary tooltip under the GLOSSARY_TOOLTIP build-data key.
     */
    static final Function<String, Pair<MatchRule, UpdateRule>>
            TOOLTIP_RULE_GENERATOR =
            key -> new Pair<>(MatchRule.of(key).with("term"), UpdateRule.to(key).withKeyedData(
                    BuildDataKeys.Engine.GLOSSARY_TOOLTIP,
                    XmlElementUpdater::extractTooltipForTag));
    /**
     * Wraps the single tooltip rule in an immutable list, since the rule map holds a list of rules
     * for each tag name.
     */
    static final Function<String, List<Pair<MatchRule, UpdateRule>>>
            TOOLTIP_RULES_LIST_GENERATOR =
            key -> List.of(TOOLTIP_RULE_GENERATOR.apply(key));

    /**
     * Each listed tag name maps to its own tooltip rule list. Set.of throws on a duplicate name,
     * so a name repeated here fails at class initialization. Iteration order does not matter
     * because the result is a map keyed by name.
     */
    private static final Map<String, List<Pair<MatchRule, UpdateRule>>> TAG_UPDATE_RULES = Set.of("i", "emphasis", "font", "path",
                    "ui-path", "b", "u",
                    "s", "control", "code", "tooltip")
            .stream()
            .collect(Collectors.toMap(
                    Objects::toString,
                    TOOLTIP_RULES_LIST_GENERATOR));

    /**
     * Resolves the glossary definition for the tag's "term" attribute. It returns null as soon as
     * the module, glossary or terms root is missing, so a tag outside any module gets no tooltip.
     */
    static @Nullable String extractTooltipForTag(@NotNull final XmlTag xmlTag, @NotNull final HelpSolution solution)
    {
        // The module is looked up from the file that contains the tag, so the glossary comes from
        // the module that owns that file.
        final HelpModule module = solution.getModuleForFile(xmlTag.getContainingFile());
        if (module == null)
        {
            return null;
        }
        final GlossaryModelOwner glossary = module.getGlossary();
        if (glossary == null)
        {
            return null;
        }
        final Terms terms = glossary.getRoot();
        // The term value may be null when the attribute is absent, and it is passed to
        // getTermDefinition as is.
        return terms == null
                ? null
                : terms.getTermDefinition(xmlTag.getAttributeValue("term"));
    }

    /**
     * Constructor with a full set of required parameters.
     *
     * @param solution solution to be used as a context
     */
    public XmlElementUpdater(@NotNull final HelpSolution solution)
    {
        // The solution is passed to the base class, which uses it as the context for the rules.
        super(solution);
    }

    /**
     * @return a map of XmlTags and associated lists of UpdateRules.
     */
    @Override
    protected @NotNull Map<String, List<Pair<MatchRule, UpdateRule>>> getRules()
    {
        // Returns the same shared static map on every call, so callers must not modify it. It was
        // built by Collectors.toMap, which gives no guarantee of mutability.
        return TAG_UPDATE_RULES;
    }
}
