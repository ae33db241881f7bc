// Stand-in for the host platform's TextChecker: checks a text for problems; the checkers are Grazie's own and those the plug-in
// descriptor registers.
package com.intellij.grazie.text;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextChecker {
  public static final ExtensionPointName<TextChecker> EP = new ExtensionPointName<>("com.intellij.grazie.textChecker");

  /** The Grazie plug-in's own grammar checker, then those the plug-in registers ({@code <grazie.textChecker implementation=.../>}). */
  public static List<TextChecker> allCheckers() {
    List<TextChecker> checkers = new ArrayList<>();
    checkers.add(GrammarChecker.INSTANCE);
    checkers.addAll(EP.getExtensionList());
    return checkers;
  }

  public abstract Collection<? extends TextProblem> check(TextContent extracted);
}
