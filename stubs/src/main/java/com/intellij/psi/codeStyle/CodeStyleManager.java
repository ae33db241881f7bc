// Stand-in for the host platform's CodeStyleManager: reformats text; for XML-based files it indents each line of the
// range by the depth of the tags around it (four spaces a level); other files keep their text.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.List;

public class CodeStyleManager {
  private static final String INDENT = "    ";
  private final Project project;

  private CodeStyleManager(Project project) {
    this.project = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager(project);
  }

  public Project getProject() {
    return project;
  }

  public PsiElement reformat(PsiElement element) {
    PsiFile file = element.getContainingFile();
    reformatText(file, element.getTextRange().getStartOffset(), element.getTextRange().getEndOffset());
    return element.isValid() ? element : file;
  }

  public void reformatText(PsiFile file, int startOffset, int endOffset) {
    reformatText(file, List.of(new TextRange(startOffset, endOffset)));
  }

  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) {
    // Files that are not XML, or are not a PsiFileImpl, keep their text, unlike the platform,
    // which formats any language that has a formatter.
    if (!(file instanceof XmlFile xmlFile) || !(file instanceof PsiFileImpl fileImpl)) return;
    String text = file.getText();
    StringBuilder result = new StringBuilder(text.length());
    int lineStart = 0;
    while (lineStart <= text.length()) {
      int lineEnd = text.indexOf('\n', lineStart);
      if (lineEnd < 0) lineEnd = text.length();
      String line = text.substring(lineStart, lineEnd);
      String stripped = line.stripLeading();
      int contentStart = lineStart + (line.length() - stripped.length());
      if (!stripped.isEmpty() && inRanges(ranges, lineStart) && !insideText(xmlFile, contentStart)) {
        // Only the leading indentation of a line changes, always four spaces a level, while the
        // platform formatter also changes spaces and line breaks within lines and follows the code
        // style settings.
        result.append(INDENT.repeat(depth(xmlFile, contentStart, stripped))).append(stripped);
      }
      else {
        result.append(line);
      }
      if (lineEnd < text.length()) result.append('\n');
      lineStart = lineEnd + 1;
    }
    if (!result.toString().equals(text)) fileImpl.replaceText(result.toString());
  }

  private static boolean inRanges(Collection<? extends TextRange> ranges, int offset) {
    for (TextRange range : ranges) {
      if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) return true;
    }
    return false;
  }

  /** Lines that continue a CDATA section or an attribute value keep their indentation. */
  private static boolean insideText(XmlFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    return leaf != null && leaf.getTextRange().getStartOffset() < offset;
  }

  /** How many tags enclose the line's first character (a closing tag counts at its tag's level). */
  private static int depth(XmlFile file, int offset, String line) {
    PsiElement leaf = file.findElementAt(offset);
    int depth = 0;
    for (XmlTag tag = PsiTreeUtil.getParentOfType(leaf, XmlTag.class, false); tag != null; tag = tag.getParentTag()) depth++;
    boolean startsOwnTag = leaf != null && leaf.getTextRange().getStartOffset() == offset
                           && (line.startsWith("<") && !line.startsWith("<!") || line.startsWith("</"));
    return Math.max(0, startsOwnTag ? depth - 1 : depth);
  }
}
