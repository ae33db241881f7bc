/*
 * Ties a help module's propmap.xml to a model whose root type is PropMaps, handing the base owner
 * a table that maps each of the three tag names to the constructor that builds its element.
 */
package nebula.core.content.properties;

import com.intellij.psi.xml.XmlTag;

import java.util.Map;

import nebula.core.model.ModelRootOwner;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * represents the xml file for prop maps
 */
public class PropMapModelOwner extends ModelRootOwner<PropMaps> {

    /**
     * Keyed by tag name; Map.ofEntries makes the table unmodifiable and throws on a duplicate key,
     * so each tag name can map to one constructor only.
     */
    public static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
            Map.entry(PropMaps.PROPMAPS, (ElementProvider<XmlTag, PropMaps>) PropMaps::new),
            Map.entry(PropMap.PROPMAP, (ElementProvider<XmlTag, PropMap>) PropMap::new),
            Map.entry(Prop.PROP, (ElementProvider<XmlTag, Prop>) Prop::new));

    /**
     * constant for the name of propmap xml file
     */
    @NonNls
    public static final String PROPMAP_XML = "propmap.xml";

    public PropMapModelOwner(final @NotNull HelpModule helpModule) {
        super(helpModule, PROPMAP_XML);
    }

    @Override
    @NotNull
    public Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }
}
