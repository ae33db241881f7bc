/*
 * Owns the model built from a module's v.list file. It registers Variables as the element type for
 * vars tags, so each vars tag in that file becomes a Variables instance.
 */
package nebula.core.config.variables;

import com.intellij.psi.xml.XmlTag;

import java.util.Map;

import nebula.core.model.ModelRootOwner;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The model owner for the `vars` elements of the `v.list` file.
 */
public class VariablesModelOwner extends ModelRootOwner<Variables> {
    @NonNls public static final String V_LIST = "v.list";

    /**
     * An immutable tag-to-constructor map, built once and shared by every owner; the getter
     * returns it directly.
     */
    private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
        Map.entry(Variables.VARS, (ElementProvider<XmlTag, Variables>) Variables::new)
    );

    public VariablesModelOwner(@NotNull HelpModule helpModule) {
        super(helpModule, V_LIST);
    }

    @Override
    @NotNull
    public Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }
}
