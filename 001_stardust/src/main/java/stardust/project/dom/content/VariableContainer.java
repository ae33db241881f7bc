/*
 * DOM element that holds var children, which can be read as a list and added at the end or at a
 * given index.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.DomElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface VariableContainer
      extends DomElement
{
   @NotNull
   List< Var > getVars();

   Var addVar();

   Var addVar(int index);
}
