// Stand-in for the Grazie plug-in's grammar inspection: the problems the text checkers find in the texts that the
// registered text extractors find in a file (comments, documentation and plain text; string literals are left out).
package com.intellij.grazie.ide.inspection.grammar;

import com.intellij.grazie.text.TextChecker;
import com.intellij.grazie.text.TextContent;
import com.intellij.grazie.text.TextExtractor;
import com.intellij.grazie.text.TextProblem;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class GrazieInspection {
  private GrazieInspection() {
  }

  /** One problem: its range in the file and its message. */
  public record Problem(TextRange range, String message) {
  }

  public static List<Problem> problems(PsiFile file) {
    List<Problem> result = new ArrayList<>();
    if (!TextExtractor.hasExtractors(file.getLanguage())) return result;
    var domains = EnumSet.of(TextContent.TextDomain.COMMENTS, TextContent.TextDomain.DOCUMENTATION, TextContent.TextDomain.PLAIN_TEXT);
    for (TextContent text : TextExtractor.findTextsAt(file, domains)) {
      for (TextChecker checker : TextChecker.allCheckers()) {
        for (TextProblem problem : checker.check(text)) {
          List<TextRange> ranges = problem.getHighlightRanges();
          TextRange range = new TextRange(ranges.get(0).getStartOffset(), ranges.get(ranges.size() - 1).getEndOffset());
          result.add(new Problem(text.textRangeToFile(range), problem.getDescriptionTemplate(true)));
        }
      }
    }
    return result;
  }
}
