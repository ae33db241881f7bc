// Stand-in for the host platform's TextChecker: checks a text for problems; the checkers are those the plug-in descriptor registers.
package com.intellij.grazie.text;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Collection;
import java.util.List;

public abstract class TextChecker {
  public static final ExtensionPointName<TextChecker> EP = new ExtensionPointName<>("com.intellij.grazie.textChecker");

  /** The registered checkers ({@code <grazie.textChecker implementation=.../>}). */
  public static List<TextChecker> allCheckers() {
    return EP.getExtensionList();
  }

  public abstract Collection<? extends TextProblem> check(TextContent extracted);
}
