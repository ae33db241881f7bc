/*
 * Models the u tag as an inline text-holding element that carries a term through TermHolder; it
 * adds no validation, and visitors dispatch to visitU.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class U extends ModelTagElement implements TermHolder {
    @NonNls
    public static final String U_TAG = "u";

    public U(
        @NotNull ModelRootOwner owner,
        @Nullable ModelTagElement parent,
        @Nullable String productKey,
        @NotNull XmlTag baseElement
    ) {
        super(owner, parent, productKey, baseElement);
    }

    /**
     * Both flags are fixed to true for every u element, whatever its content.
     */
    @Override
    public boolean isInlineElement() {
        return true;
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitU(this);
    }
}
