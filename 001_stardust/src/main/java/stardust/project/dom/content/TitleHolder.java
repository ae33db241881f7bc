/*
 * Implemented by elements that can carry a title either as an attribute value or as a nested title
 * sub-tag, which may be absent.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.SubTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public interface TitleHolder
{
   @NotNull
   public VariableAwareAttributeValue< String > getTitle();

   @SubTag("title")
   @Nullable
   public Title getTitleSubTag();
}
