package nebula.core.content.properties;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * represents a single prop element which is contained in a prop map
 */
public class Prop extends ModelTagElement {

    /**
     * prop tag name
     */
    @NonNls
    public static final String PROP = "prop";

    public Prop(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * @return the name of the property
     */
    @Nullable
    public String getName() {
        // name is read from the tag's "name" property and is null when absent, so a prop without a
        // name never matches a key lookup in its map.
        return getProperty("name");
    }

    /**
     * @return the value of the property
     */
    @Nullable
    public String getValue() {
        // value may be null even when the name matches; callers of the map lookup then get null
        // either way.
        return getProperty("value");
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitProp(this);
    }
}
