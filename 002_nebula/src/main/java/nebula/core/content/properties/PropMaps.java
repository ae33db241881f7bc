/*
 * Models the propmaps tag that groups the prop maps; it holds no data of its own, passes owner,
 * parent, product and tag straight to the shared element base, and sends visitors to
 * visitPropMaps.
 */
package nebula.core.content.properties;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * represents a set of prop maps
 */
public class PropMaps extends ModelTagElement {

    /**
     * propmaps tag name
     */
    @NonNls
    public static final String PROPMAPS = "propmaps";

    public PropMaps(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitPropMaps(this);
    }
}
