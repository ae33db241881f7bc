package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry in descriptor
 * <pre>
 * src        - relative path to storage directory. optional, default value "images".
 * web-path   - web publication path.
 * </pre>
 */
public class Images extends SourceDescriptor {

    /**
     * Used as src when the tag has neither src nor dir set.
     */
    public static final String DEFAULT = "images";


    public Images(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        // Passes DEFAULT so getSrc falls back to "images" rather than null.
        super(owner, parent, product, baseElement, DEFAULT);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to the images-specific visit instead of the generic source descriptor visit.
        visitor.visitImages(this);
    }
}
