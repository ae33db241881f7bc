/*
 * Models the all tag of the ignore-caps model; IgnoreForMode adds the text of its child elements
 * to each of its sentence, title, upper and lower lists. Visiting dispatches to visitIgnoreAll for
 * ignore-caps visitors and to the generic tag visit otherwise.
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
 * Model for &lt;all&gt; element of the ignore caps model
 */
public class IgnoreAll extends ModelTagElement {
    @NonNls
    public static final String TAG_ALL = "all";

    public IgnoreAll(@NotNull ModelRootOwner owner,
                     @Nullable ModelTagElement parent,
                     @Nullable String product,
                     @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Other visitors still reach this node through visitTagElement.
        if(visitor instanceof IgnoreCapsModelOwner.IgnoreCapsModelVisitor visitorImpl) {
            visitorImpl.visitIgnoreAll(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }
}
