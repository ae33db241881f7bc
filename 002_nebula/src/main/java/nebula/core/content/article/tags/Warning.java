/*
 * Represents a warning tag as a model element. It marks itself as a text container and dispatches
 * to ModelVisitor.visitWarning, with no other state or logic.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Warning extends ModelTagElement {
    @NonNls
    public static final String WARNING = "warning";

    public Warning(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Tells the model that this tag's body is text content rather than only nested tags.
     */
    @Override public boolean isTextContainer() { return true; }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitWarning(this);
    }
}
