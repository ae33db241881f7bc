/*
 * Base DOM element whose element attribute goes through MorphTargetElementNameConverter, so the
 * written name is read as a PsiElement instead of staying plain text.
 */
package stardust.project.dom.content;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Convert;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.MorphTargetElementNameConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class MorphElementBase extends ContentElement {
    @Convert(MorphTargetElementNameConverter.class)
            @NotNull public abstract VariableAwareAttributeValue<PsiElement> getElement();
}
