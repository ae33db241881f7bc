// Stand-in for the rule engine's per-language toolkit; here it offers the extend-selection ranges of a sentence.
package ai.grazie.rules.toolkit;

import ai.grazie.nlp.langs.Language;
import ai.grazie.rules.tree.TextRange;
import ai.grazie.rules.tree.Tree;

import java.util.ArrayList;
import java.util.List;

public final class LanguageToolkit {
  private final Language language;

  private LanguageToolkit(Language language) {
    this.language = language;
  }

  public static LanguageToolkit forLanguage(Language language) {
    return new LanguageToolkit(language);
  }

  public Language getLanguage() {
    return language;
  }

  public Selectioner selectioner() {
    return new Selectioner();
  }

  /** Gives the ranges a selection grows through: the words, the clause, the sentence, the whole text. */
  public static final class Selectioner {
    public List<TextRange> calcExtendSelectionRanges(Tree tree, int start, int end) {
      String text = tree.getText();
      start = Math.max(0, Math.min(start, text.length()));
      end = Math.max(start, Math.min(end, text.length()));
      List<TextRange> result = new ArrayList<>();
      // the words touched by the selection
      int ws = start, we = end;
      while (ws > 0 && isWordChar(text.charAt(ws - 1))) ws--;
      while (we < text.length() && isWordChar(text.charAt(we))) we++;
      add(result, new TextRange(ws, we));
      // the clause: up to the nearest punctuation that splits a sentence
      int cs = ws, ce = we;
      while (cs > 0 && ",;:()\"".indexOf(text.charAt(cs - 1)) < 0) cs--;
      while (ce < text.length() && ",;:()\"".indexOf(text.charAt(ce)) < 0) ce++;
      add(result, trim(text, cs, ce));
      // the sentence without its closing punctuation
      int se = text.length();
      while (se > 0 && (".!?".indexOf(text.charAt(se - 1)) >= 0 || Character.isWhitespace(text.charAt(se - 1)))) se--;
      add(result, trim(text, 0, Math.max(se, we)));
      add(result, new TextRange(0, text.length()));
      return result;
    }

    private static boolean isWordChar(char c) {
      return Character.isLetterOrDigit(c) || c == '\'' || c == '-' || c == '_';
    }

    private static TextRange trim(String text, int s, int e) {
      while (s < e && Character.isWhitespace(text.charAt(s))) s++;
      while (e > s && Character.isWhitespace(text.charAt(e - 1))) e--;
      return new TextRange(s, e);
    }

    /** Keeps the list growing: a range is added only when it strictly contains the last one. */
    private static void add(List<TextRange> ranges, TextRange range) {
      if (ranges.isEmpty()) {
        ranges.add(range);
        return;
      }
      TextRange last = ranges.get(ranges.size() - 1);
      if (range.contains(last) && !range.equals(last)) ranges.add(range);
    }
  }
}
