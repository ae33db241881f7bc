/*
 * Expands %name% variable references in strings. The use method finds references with
 * getVariableNames and builds a lookup table of module variables, filtered by product profile and
 * primary platform. It lays any caller-supplied variables over that table and then substitutes
 * each reference it can resolve. Each Variable.value call receives the set of names already being
 * expanded, so a variable that refers back to itself along the chain is left as written instead of
 * recursing.
 */
package stardust.project.dom.shared;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nebula.util.ReadActionsKt;
import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.containers.Vars;
import stardust.project.dom.config.items.Var;

/**
 * Helper functions used to process strings which can contain variable
 * references.
 */
public class ValueUtils {

    /**
     * A variable reference found in a string: start offset of its name and the name.
     */
    public static class VariableInfo {
        public final int location;
        public final String name;

        public VariableInfo(int location, String name) {
            this.location = location;
            this.name = name;
        }
    }

    /**
     * Group 1 is a name made of letters, digits, hyphen, underscore, dot or comma between two
     * percent signs. The reluctant quantifier makes "%a%b%" yield "a" and then continue scanning
     * after the second percent sign.
     */
    public static final Pattern VAR_MATCHER = Pattern.compile("%([a-zA-Z0-9\\-_.,]*?)%");

    public static boolean hasVariableReferences(@Nullable String text) {
        return text != null && VAR_MATCHER.matcher(text).find();
    }

    /**
     * Starts expansion with no names on the dependency chain.
     */
    public static @Nullable String use(@Nullable String text, @Nullable Map<String, Variable> vars, @Nullable ProductProfile context, @NotNull HelpModule helpModule) {
        return use(text, vars, context, helpModule, Collections.emptySet());
    }

    /**
     * Returns the text unchanged when it is null or has no references. Unknown names, and names
     * whose value is null, stay in the output as literal %name%.
     */
    public static @Nullable String use(@Nullable String text, @Nullable Map<String, Variable> vars, @Nullable ProductProfile context, @NotNull HelpModule helpModule, @NotNull Set<String> dependentVariables) {
        if (text == null)
            return null;

        List<VariableInfo> varsInSrc = getVariableNames(text);
        if (varsInSrc.isEmpty())
            return text;

        // The global map is unmodifiable, so it is copied into a mutable map. The putAll below
        // then lets caller variables override global ones that share a name.
        Map<String, Variable> varsInUse = new THashMap(getGlobalVariables(context == null ? null : context.getId().getStringValue(), helpModule));
        if (vars != null) {
            varsInUse.putAll(vars);
        }

        for (VariableInfo var : varsInSrc) {
            // Each reference gets its own copy of the chain, so sibling references don't block
            // each other. For example, with dependentVariables {"a"} and text "%a% %b%", a is
            // skipped and b is evaluated with {"a","b"}.
            Set<String> newDependentVariables = new HashSet<>(dependentVariables);
            if (!newDependentVariables.add(var.name)) {
                // Circular variable reference avoidance.
                continue;
            }
            Variable variable = varsInUse.get(var.name);
            if (variable != null) {
                String value = variable.value(context, newDependentVariables);
                if (value != null) {
                    // String.replace substitutes every occurrence of the name at once. A later
                    // entry for the same name then finds nothing left to replace.
                    text = text.replace("%" + var.name + "%", value);
                }
            }
        }
        return text;
    }

    /**
     * Returns references in the order found, with the offset of the name after the opening marker.
     * For example, "see %ver%" gives location 5 and name "ver".
     */
    public static @NotNull List<VariableInfo> getVariableNames(@NotNull String src) {
        List<VariableInfo> result = new ArrayList<>();
        Matcher matcher = VAR_MATCHER.matcher(src);
        while (matcher.find()) {
            String variableName = matcher.group(1);
            if (!variableName.startsWith("\\")) {
                result.add(new VariableInfo(matcher.start(1), variableName.trim()));
            }
        }
        return result;
    }

    /**
     * Reads the module's Vars DOM, inside a read action when one is needed. A Var is kept only
     * when its instance filter intersects the product filter and its platform filter intersects
     * the primary platform. If two kept Vars share an id, the later one wins.
     */
    private static @NotNull Map<String, Variable> getGlobalVariables(@Nullable String context, @NotNull HelpModule helpModule) {
        TokenFilterAliasContext aliasContext = helpModule.getAliasContext();

        Map<String, Variable> result = ReadActionsKt.readActionIfNeeded(() -> {
            Vars variables = helpModule.getVariables();
            Map<String, Variable> keptVariables = new THashMap<>();
            TokenFilter productFilter = TokenFilter.from(context,
                    TokenFilter.ALL_FILTER, aliasContext);
            if (variables != null) {
                for (Var var : variables.getItems()) {
                    TokenFilter varScope =
                            TokenFilter.from(var.getInstance().getStringValue(),
                                    TokenFilter.ALL_FILTER, aliasContext);
                    TokenFilter platformScope =
                            TokenFilter.from(var.getPlatform().getStringValue(),
                                    TokenFilter.ALL_FILTER, aliasContext);
                    if (varScope.intersects(productFilter) &&
                            platformScope.intersects(TokenFilter.PRIMARY_PLATFORM_FILTER)) {
                        keptVariables.put(var.getId().getStringValue(), var);
                    }
                }
            }
            return Collections.unmodifiableMap(keptVariables);
        });
        return result;
    }

}
