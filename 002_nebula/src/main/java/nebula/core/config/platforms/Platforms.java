/*
 * Wraps the root platforms element of the configuration and exposes its Platform children.
 * Visiting dispatches to the platforms visitor when one is given.
 */
package nebula.core.config.platforms;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Platforms extends ModelTagElement {
    @NonNls
    public static final String PLATFORMS = "platforms";

    /**
     * Constructor reference that the owner registers under the platforms tag name.
     */
    public static ModelRootOwner.ElementProvider<XmlTag, Platforms> factory() {
        return Platforms::new;
    }

    public Platforms(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    public List<Platform> getPlatformsList() {
        // Filters the built children to Platform instances in child order. Stream.toList makes the
        // result unmodifiable, and it is empty when there are no platforms.
        return getChildElementsAsList().stream().filter(e -> e instanceof Platform).map(e -> (Platform) e).toList();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        if (visitor instanceof PlatformsModelOwner.PlatformsVisitor) {
            ((PlatformsModelOwner.PlatformsVisitor) visitor).visitPlatforms(this);
        } else {
            visitor.visitTagElement(this);
        }
    }
}
