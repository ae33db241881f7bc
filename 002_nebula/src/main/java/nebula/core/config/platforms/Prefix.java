/*
 * Represents a prefix entry of a platform, read from its display-name and default properties.
 * Visitor dispatch works like the other platform elements.
 */
package nebula.core.config.platforms;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Prefix extends ModelTagElement {
    @NonNls
    public static final String PREFIX = "prefix";

    /**
     * Constructor reference that the owner registers under the prefix tag name.
     */
    public static ModelRootOwner.ElementProvider<XmlTag, Prefix> factory() {
        return Prefix::new;
    }

    public Prefix(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Nullable
    public String getPrefixName() {
        return getProperty("display-name");
    }

    public boolean getDefault() {
        // Only the exact lowercase string "true" counts, so a missing property or "TRUE" yields
        // false.
        return "true".equals(getProperty("default"));
    }

    @Override
    public void accept(ModelVisitor visitor) {
        if (visitor instanceof PlatformsModelOwner.PlatformsVisitor) {
            ((PlatformsModelOwner.PlatformsVisitor) visitor).visitPrefix(this);
        } else {
            visitor.visitTagElement(this);
        }
    }
}
