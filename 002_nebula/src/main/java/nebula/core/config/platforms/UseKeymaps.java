/*
 * Represents a use-keymaps element whose interpolated text lists keymap names. Platform collects
 * these elements, and the platforms visitor gets its own callback for them.
 */
package nebula.core.config.platforms;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UseKeymaps extends ModelTagElement {
    @NonNls
    public static final String USE_KEYMAPS = "use-keymaps";

    public static ModelRootOwner.ElementProvider<XmlTag, UseKeymaps> factory() {
        return UseKeymaps::new;
    }

    public UseKeymaps(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @NotNull
    public List<String> getKeymaps() {
        // The whole element text is interpolated and then split into names. Null is passed instead
        // of a separator, unlike the semicolon used for platform mappings.
        return Utils.splitToNameStream(ModelTextContentKt.interpolateRecursivelyNoCaps(this), null).toList();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Visitors outside the platforms hierarchy fall back to the generic tag callback.
        if (visitor instanceof PlatformsModelOwner.PlatformsVisitor) {
            ((PlatformsModelOwner.PlatformsVisitor) visitor).visitUseKeymaps(this);
        } else {
            visitor.visitTagElement(this);
        }
    }
}
