/*
 * Models the ui-path tag as an inline text-holding element that carries a term through TermHolder,
 * with no validator of its own; visitors dispatch to visitUiPath.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiPath extends ModelTagElement implements TermHolder {

    @NonNls
    public static final String UI_PATH = "ui-path";

    public UiPath(
            @NotNull ModelRootOwner owner,
            @Nullable ModelTagElement parent,
            @Nullable String productKey,
            @NotNull XmlTag baseElement
    ) {
        super(owner, parent, productKey, baseElement);
    }

    /**
     * The inline and text-container answers are constant and do not depend on attributes or
     * content.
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
        visitor.visitUiPath(this);
    }
}
