// Stand-in helper for the host platform's two-document diff viewers: computes the changed line blocks of the left and right documents and copies a block from one side to the other.
package com.intellij.diff.tools.util.base;

import com.intellij.diff.DiffContext;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public abstract class TextDiffViewerBase<C extends TextDiffChange> extends DiffViewerBase {
  private final Document left;
  private final Document right;
  private final List<C> changes = new ArrayList<>();
  private int currentChange = -1;

  protected TextDiffViewerBase(DiffContext context, DiffRequest request) {
    super(context, request);
    List<DiffContent> contents = ((ContentDiffRequest) request).getContents();
    left = ((DocumentContent) contents.get(0)).getDocument();
    right = ((DocumentContent) contents.get(1)).getDocument();
  }

  protected abstract C createChange(int startLine1, int endLine1, int startLine2, int endLine2);

  public Document getDocument(Side side) {
    return side == Side.LEFT ? left : right;
  }

  /** Recomputes the changed blocks of lines (a longest-common-subsequence diff of the lines). */
  protected void rediff() {
    List<String> a = lines(left.getText());
    List<String> b = lines(right.getText());
    int[][] lcs = new int[a.size() + 1][b.size() + 1];
    for (int i = a.size() - 1; i >= 0; i--) {
      for (int j = b.size() - 1; j >= 0; j--) {
        lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    changes.clear();
    int i = 0, j = 0, start1 = -1, start2 = -1;
    while (i < a.size() || j < b.size()) {
      boolean same = i < a.size() && j < b.size() && a.get(i).equals(b.get(j));
      if (same) {
        if (start1 >= 0) {
          changes.add(createChange(start1, i, start2, j));
          start1 = -1;
        }
        i++;
        j++;
        continue;
      }
      if (start1 < 0) {
        start1 = i;
        start2 = j;
      }
      if (j >= b.size() || (i < a.size() && lcs[i + 1][j] >= lcs[i][j + 1])) i++;
      else j++;
    }
    if (start1 >= 0) changes.add(createChange(start1, i, start2, j));
  }

  /** The changes still shown (not yet applied). */
  protected List<C> getChanges() {
    return changes.stream().filter(c -> !c.applied).toList();
  }

  /** Copies the block of the source side over the block of the other side. */
  public void replaceChange(C change, Side sourceSide) {
    Side target = sourceSide.other();
    Document source = getDocument(sourceSide);
    Document destination = getDocument(target);
    String text = source.getText().substring(offset(source, change.getStartLine(sourceSide)), offset(source, change.getEndLine(sourceSide)));
    destination.replaceString(offset(destination, change.getStartLine(target)), offset(destination, change.getEndLine(target)), text);
    int delta = (change.getEndLine(sourceSide) - change.getStartLine(sourceSide)) - (change.getEndLine(target) - change.getStartLine(target));
    change.applied = true;
    for (C other : changes) {
      if (other == change || other.getStartLine(target) < change.getEndLine(target)) continue;
      if (target == Side.LEFT) {
        other.startLine1 += delta;
        other.endLine1 += delta;
      } else {
        other.startLine2 += delta;
        other.endLine2 += delta;
      }
    }
    onChangesUpdated();
  }

  protected void onChangesUpdated() {
  }

  public void goToNextChange() {
    List<C> shown = getChanges();
    if (shown.isEmpty()) return;
    currentChange = (currentChange + 1) % shown.size();
    scrollToChange(shown.get(currentChange));
  }

  protected void scrollToChange(C change) {
  }

  /** The offset where the line starts (the text length past the last line). */
  protected static int offset(Document document, int line) {
    List<String> lines = lines(document.getText());
    int offset = 0;
    for (int k = 0; k < line && k < lines.size(); k++) offset += lines.get(k).length();
    return offset;
  }

  /** The lines of the text, each with its line break. */
  protected static List<String> lines(String text) {
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int k = 0; k < text.length(); k++) {
      if (text.charAt(k) == '\n') {
        result.add(text.substring(start, k + 1));
        start = k + 1;
      }
    }
    if (start < text.length()) result.add(text.substring(start));
    return result;
  }
}
