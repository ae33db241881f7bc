// Stand-in for the bundled Markdown plug-in's CodeFenceLanguageProvider: maps a code fence's info string to a language
// (registered as <org.intellij.markdown.fenceLanguageProvider>).
package org.intellij.plugins.markdown.injection;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import java.util.List;

public interface CodeFenceLanguageProvider {
  String EP_NAME = "org.intellij.markdown.fenceLanguageProvider";

  /** The language of a fence with this info string ("kotlin", "xml" ...), or null when the provider does not know it. */
  Language getLanguageByInfoString(String infoString);

  /** Completion variants for the info string being typed. */
  List<LookupElement> getCompletionVariantsForInfoString(CompletionParameters parameters);

}
