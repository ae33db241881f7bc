/*
 * Represents a var tag as a model element built from its XmlTag, owner, parent and product. It has
 * no state or logic of its own and only dispatches to ModelVisitor.visitVar.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Var extends ModelTagElement {
    @NonNls
    public static final String VAR = "var";
    @NonNls
    public static final String VAR_VALUE = "value";

    public Var(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitVar(this);
    }
}
