package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.config.product.ProductProfileModelOwner;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry in descriptor
 * <pre>
 * src         - tree/toc root file. optional
 * </pre>
 */
public class Product extends ModelTagElement {

    /**
     * Created lazily on first profile request and kept for the life of this element, so a later
     * src change is not picked up.
     */
    private ProductProfileModelOwner productProfileModelOwner;


    public Product(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }


    @Nullable
    public String getSrc() {
        return getProperty("src");
    }


    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitProduct(this);
    }


    /**
     * Returns product profile (represented by <code>file</code> of the type <code>XML</code>)
     * associated with this product (value from {@link #getSrc()})
     */
    @Nullable
    public <T extends ProductProfileModelOwner> T getProductProfile(Class<T> ofClass) {
        // The profile is built once from the current src, which may be null when the instance has
        // no src attribute.
        if (productProfileModelOwner == null) {
            productProfileModelOwner = new ProductProfileModelOwner(getModule(), getSrc());
        }

        // Unchecked cast: the stored object is always a plain ProductProfileModelOwner, so asking
        // for a subclass fails with ClassCastException at the caller.
        return (T) productProfileModelOwner;
    }

}
