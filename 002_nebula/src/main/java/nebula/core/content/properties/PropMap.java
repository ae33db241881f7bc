package nebula.core.content.properties;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * represents a prop map
 */
public class PropMap extends ModelTagElement {

    /**
     * propmap tag name
     */
    @NonNls
    public static final String PROPMAP = "propmap";

    public PropMap(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * get the name of the prop map from its xml tag
     * 
     * @return the name of the prop map
     */
    @Nullable
    public String getName() {
        // reads the "name" property of this propmap tag; null when the tag carries no name.
        return getProperty("name");
    }

    /**
     * retrieve the value of a prop with a certain key. If no prop can be found for the provided key null will be
     * returned
     *
     * @param key
     *            the key to look for a value
     * @return the value belonging to the provided key
     */
    @Nullable
    public String getValueForKey(final @NotNull String key) {
        // only the first prop whose name equals the key counts, so a duplicate key later in the
        // map is ignored. The first match's value can itself be null, in which case null is
        // returned.
        return getChildren(Prop.class).stream().filter(property -> key.equals(property.getName())).findFirst().map(Prop::getValue).orElse(null);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitPropMap(this);
    }
}
