// Stand-in for the Grazie plug-in's own grammar checker (its descriptor registers it): hands the text to LanguageTool's English rules.
package com.intellij.grazie.text;

import com.intellij.openapi.util.TextRange;
import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.Rule;
import org.languagetool.rules.RuleMatch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checks every text with LanguageTool's US English rules, with the dictionary spelling rules
 * turned off, whatever language the text is in; Grazie itself checks each text in a language it
 * detects among those the user has enabled.
 */
final class GrammarChecker extends TextChecker {
  static final GrammarChecker INSTANCE = new GrammarChecker();

  private JLanguageTool tool;

  private GrammarChecker() {
  }

  @Override
  public synchronized Collection<? extends TextProblem> check(TextContent extracted) {
    if (tool == null) {
      tool = new JLanguageTool(Languages.getLanguageForShortCode("en-US"));
      // Spelling is the spell checker's part, not grammar.
      for (Rule rule : tool.getAllActiveRules()) {
        if (rule.isDictionaryBasedSpellingRule()) tool.disableRule(rule.getId());
      }
    }
    List<TextProblem> problems = new ArrayList<>();
    try {
      for (RuleMatch match : tool.check(extracted.toString())) {
        String message = match.getMessage().replaceAll("</?suggestion>", "'");
        String shortMessage = match.getShortMessage() == null || match.getShortMessage().isBlank() ? message : match.getShortMessage();
        problems.add(new TextProblem(extracted, List.of(new TextRange(match.getFromPos(), match.getToPos()))) {
          @Override
          public String getShortMessage() {
            return shortMessage;
          }

          @Override
          public String getDescriptionTemplate(boolean isOnTheFly) {
            return message;
          }
        });
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return problems;
  }
}
