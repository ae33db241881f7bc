/*
 * Models one item tag in the ignore-caps model. When an item sits inside an all or case tag under
 * ignore-for-mode, IgnoreForMode converts it to one string in its lists; visits dispatch to
 * visitIgnoreItem for ignore-caps visitors.
 */
package nebula.core.content.ignore;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for &lt;item&gt; element of the ignore caps model
 */
public class IgnoreItem extends ModelTagElement {
    @NonNls
    public static final String TAG_ITEM = "item";

    public IgnoreItem(@NotNull ModelRootOwner owner,
                      @Nullable ModelTagElement parent,
                      @Nullable String product,
                      @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Without this check generic visitors would lose the node; they get visitTagElement
        // instead.
        if(visitor instanceof IgnoreCapsModelOwner.IgnoreCapsModelVisitor visitorImpl) {
            visitorImpl.visitIgnoreItem(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }
}
