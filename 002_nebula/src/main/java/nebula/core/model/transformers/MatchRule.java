/*
 * Tests whether an XML tag fits a rule. The tag's name must be in the rule's name set, unless the
 * rule is exactly "*". Every required attribute must be present with an accepted value, and no
 * forbidden attribute may be present. An optional parent rule must accept the parent tag, and
 * every extra condition must return true. The builder methods change this instance and return it,
 * so a rule is set up by chaining calls after of(). It is then only read by matches().
 */
package nebula.core.model.transformers;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchRule {
    private final Set<String> name;
    private final Map<String, Function<String, Boolean>> properties = new HashMap<>();
    private final Set<String> withoutProps = new HashSet<>();
    private final List<Function<XmlTag, Boolean>> conditions = new ArrayList<>();
    private final boolean isAll;

    /**
     * When set, the parent tag must match this rule too. A tag with no parent then fails, because
     * matches(null) returns false.
     */
    MatchRule parent = null;

    private MatchRule(@NotNull String name) {
        // The name is split on Utils.LIST_SEPARATOR_DEFAULT into several accepted names. If the
        // same name appears twice, Set.of throws IllegalArgumentException.
        this.name = Set.of(name.split(Utils.LIST_SEPARATOR_DEFAULT));
        isAll = name.equals("*");
    }

    @NotNull
    public static MatchRule of(@NotNull String name) {
        return new MatchRule(name);
    }

    @NotNull
    public MatchRule with(@NotNull String propName, @NotNull String propValue) {
        // Exact, case-sensitive comparison. Registering the same property again replaces the
        // earlier matcher.
        properties.put(propName, s -> s.equals(propValue));
        return this;
    }

	@NotNull
    MatchRule with(@NotNull String propName) {
        // Requires only that the attribute is present, with any value.
        properties.put(propName, s -> true);
        return this;
    }

    @NotNull
    MatchRule with(@NotNull String propName, @NotNull Function<String, Boolean> propValueMatcher) {
        properties.put(propName, propValueMatcher);
        return this;
    }

	@NotNull
	public MatchRule without(@NotNull String propName) {
        withoutProps.add(propName);
        return this;
    }

    @NotNull
    MatchRule withCondition(@NotNull Function<XmlTag, Boolean> condition) {
        conditions.add(condition);
        return this;
    }

    public boolean matches(@Nullable XmlTag tag) {
        if (tag == null) return false;
        if (!isAll && !name.contains(tag.getName())) return false;
        XmlAttribute[] attributes = tag.getAttributes();
        // Shortcut: a tag with no attributes can never satisfy a required property.
        if ((attributes.length == 0) && !properties.isEmpty()) return false;
        if (parent != null && !parent.matches(tag.getParentTag())) return false;
        // A single forbidden attribute rejects the tag, whatever else matches.
        if (ContainerUtil.exists(attributes, a -> withoutProps.contains(a.getName()))) return false;
        for (String n : properties.keySet()) {
            XmlAttribute a = tag.getAttribute(n);
            if (a == null) return false;
            String value = a.getValue();
            // A present attribute whose value is null fails even a presence-only check.
            if (value == null || !properties.get(n).apply(value)) return false;
        }
        if (conditions.isEmpty()) return true;
        // All conditions must hold; exists stops at the first one that fails.
        boolean conditionFailed = ContainerUtil.exists(conditions, c -> !c.apply(tag));
        return !conditionFailed;
    }

}
