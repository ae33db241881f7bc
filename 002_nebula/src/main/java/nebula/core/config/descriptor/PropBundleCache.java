/*
 * Models the propbundle-cache entry of the descriptor as a cache-settings element, built from its
 * XML tag and passed to visitors through its own visit method.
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
public class PropBundleCache extends CacheSettings {

    /**
     * Matches the key under which IhpModelOwner's provider map builds this class from a tag.
     */
    @NonNls
    public static final String PROPBUNDLE_CACHE = "propbundle-cache";

    public PropBundleCache(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitPropBundleCache(this);
    }

}
