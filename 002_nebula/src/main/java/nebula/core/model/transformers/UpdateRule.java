/*
 * Describes how a matched tag is rewritten. It can rename the tag, set fixed or computed
 * attributes, delete attributes, run one custom step, and attach keyed user data. The builders
 * change this instance and return it for chaining. update() then applies the steps in a fixed
 * order: the custom step first, then the rename, setting attributes, deleting attributes, and
 * attaching data.
 */
package nebula.core.model.transformers;

import com.intellij.openapi.util.Key;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NotNull;

public class UpdateRule {
    private final String name;
    private final Map<String, String> properties = new HashMap<>();
    private final Set<String> removeProps = new HashSet<>();
    private final Map<String, Function<XmlTag, String>> propUpdaters = new HashMap<>();
    /**
     * Only one custom step is kept; a later withValueUpdater call replaces the earlier one.
     */
    private Consumer<XmlTag> valueUpdater = null;
    /**
     * Raw types: each Key is paired with a function of the tag and solution that produces the
     * value stored under that key.
     */
    private final Map<Key, BiFunction> keyedData = new HashMap<>();

    private UpdateRule(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public static UpdateRule to(@NotNull String name) {
        return new UpdateRule(name);
    }

    @NotNull
    public UpdateRule withPropUpdater(@NotNull String propName, @NotNull Function<XmlTag, String> updater) {
        propUpdaters.put(propName, updater);
        return this;
    }

	@NotNull
	UpdateRule withValueUpdater(@NotNull Consumer<XmlTag> updater) {
        valueUpdater = updater;
        return this;
    }

	@NotNull
	UpdateRule with(@NotNull String propName, @NotNull String propValue) {
        properties.put(propName, propValue);
        return this;
    }

    @NotNull
    <D> UpdateRule withKeyedData(@NotNull Key<D> key, @NotNull BiFunction<XmlTag, HelpSolution, D> data) {
        keyedData.put(key, data);
        return this;
    }

    @NotNull
    public UpdateRule with(@NotNull String propName) {
        // The empty value is only a placeholder unless a prop updater is registered under the same
        // name. A prop updater alone sets nothing without this entry.
        properties.put(propName, "");
        return this;
    }

    @NotNull
    public UpdateRule without(@NotNull String propName) {
        removeProps.add(propName);
        return this;
    }

    public void update(@NotNull XmlTag tag, @NotNull HelpSolution solution) {
        if (valueUpdater != null) {
            // Runs before the rename, so it still sees the original tag name and attributes.
            valueUpdater.accept(tag);
        }
        if (!tag.getName().equals(name)) {
            tag.setName(name);
        }
        // Prop updaters only apply to properties that were registered via with(...)
        properties.forEach((propName, propValue) -> {
            if (propUpdaters.containsKey(propName)) {
                tag.setAttribute(propName, propUpdaters.get(propName).apply(tag));
            } else {
                tag.setAttribute(propName, propValue);
            }
        });
        // Deletion comes after setting attributes, so computed values can still read attributes
        // that are about to be removed.
        removeProps.forEach(p -> {
            XmlAttribute attribute = tag.getAttribute(p);
            if (attribute != null) {
                attribute.delete();
            }
        });
        // Copyable user data stays with the tag when the PSI element is copied.
        keyedData.forEach((k, v) -> tag.putCopyableUserData(k, v.apply(tag, solution)));
    }
}
