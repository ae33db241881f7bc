/*
 * Contract for rewrites applied in place to a PSI XML tree, starting at a root tag. The delete
 * helpers skip null or already invalid elements, such as one removed together with its parent.
 */
package nebula.core.model.transformers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiLevelTransformer {
    void transform(@NotNull XmlTag source);

    default <T extends PsiElement> void dropElements(@NotNull Collection<T> toDrop) {
        toDrop.forEach(this::dropElement);
    }

    default <T extends PsiElement> void dropElement(@Nullable T element) {
        if (element != null && element.isValid()) {
            element.delete();
        }
    }

}
