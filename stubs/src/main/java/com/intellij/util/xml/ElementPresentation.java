// Stand-in for the host platform's ElementPresentation: the name and type name of a DOM element shown to the user.
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

public abstract class ElementPresentation {
  public abstract @Nullable String getElementName();

  public abstract String getTypeName();
}
