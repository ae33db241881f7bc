/*
 * Models the settings entry of the descriptor as a plain tag element rather than a cache-settings
 * one, adding no fields beyond what ModelTagElement holds.
 */
package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry in descriptor
 */
public class Settings extends ModelTagElement {

    /**
     * Equals the tag name that IhpModelOwner's provider map binds to this constructor.
     */
    @NonNls
    public static final String SETTINGS = "settings";


    public Settings(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Replaces the inherited dispatch so visitors reach this entry through visitSettings.
     */
    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitSettings(this);
    }

}
