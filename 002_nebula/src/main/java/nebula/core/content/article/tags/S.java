/*
 * Models the inline "s" tag as a text-containing inline element that holds terms, and visitors
 * reach it through visitS.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class S extends ModelTagElement implements TermHolder {
    @NonNls
    public static final String S_TAG = "s";

    public S(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
             @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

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
        visitor.visitS(this);
    }
}
