/*
 * Base for intentions that turn the selected lines of a topic XML file into one element. Each
 * non-blank line is wrapped in a chain of nested tags, and all lines sit inside a root tag.
 * Subclasses supply the root tag name, optional root attributes and the per-line tag names. invoke
 * replaces the selection with the built markup, then reformats only the selected text using the
 * user's last reformat options.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.actions.FileInEditorProcessor;
import com.intellij.codeInsight.actions.LastRunReformatCodeOptionsProvider;
import com.intellij.codeInsight.actions.ReformatCodeRunOptions;
import com.intellij.codeInsight.actions.TextRangeType;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.util.PsiRefUtil;

public abstract class SelectionToElementIntentionBase implements IntentionAction {

  @Override
  public @NotNull
  @Nls String getFamilyName() {
    return "Content element intentions";
  }

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) {
    // The topic-file pattern is checked first; the XmlFile check and a non-empty selection are
    // also required.
    if (!PsiRefUtil.OUR_TOPIC_FILE.accepts(psiFile)) {
      return false;
    }
    return psiFile instanceof XmlFile && editor.getSelectionModel().hasSelection();
  }

  @NotNull
  abstract String getRootTagName();

  /**
   * Null means the root tag gets no attribute text at all; a non-null value is appended after one
   * space.
   */
  @Nullable
  String getRootAttributes() {
    return null;
  }

  /**
   * Names are ordered outermost first; for example {"tr", "td"} gives <tr><td>line</td></tr>.
   */
  @NotNull
  abstract String[] getLineTagNames();

  @Override
  public final void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
    int selectionStart = editor.getSelectionModel().getSelectionStart();
    int selectionEnd = editor.getSelectionModel().getSelectionEnd();
    String selectedText = editor.getDocument().getText(new TextRange(selectionStart, selectionEnd));

    StringBuilder buffer = new StringBuilder();
    buffer.append(toOpenTag(getRootTagName(), getRootAttributes()));

    String[] tagNameArrays = getLineTagNames();
    // A second call is made so that a separate array can be reversed for the closing tags. This
    // relies on each call returning a fresh array, otherwise the opening order would be reversed
    // too.
    String[] tagNameArraysReversed = getLineTagNames();
    ArrayUtils.reverse(tagNameArraysReversed);
    // Lines are split on "\n", and trim also removes a trailing "\r". With {"li"} and root "list",
    // the selection "a\n\n b" becomes "<list><li>a</li>\n<li>b</li>\n</list>"; the blank line is
    // dropped.
    for (String line : selectedText.split("\n")) {
      line = line.trim();
      if (!StringUtil.isEmptyOrSpaces(line)) {
        Arrays.stream(tagNameArrays).map(t -> toOpenTag(t, null)).forEach(buffer::append);
        buffer.append(line);
        Arrays.stream(tagNameArraysReversed).map(this::toClosedTag).forEach(buffer::append);
        buffer.append("\n");
      }
    }

    buffer.append(toClosedTag(getRootTagName()));
    editor.getDocument().replaceString(selectionStart, selectionEnd, buffer.toString());

    // The user's last reformat settings are reused, but the scope is narrowed so that only the
    // selection is reformatted, not the whole file.
    ReformatCodeRunOptions currentRunOptions = new LastRunReformatCodeOptionsProvider(
        PropertiesComponent.getInstance())
        .getLastRunOptions(psiFile);
    currentRunOptions.setProcessingScope(TextRangeType.SELECTED_TEXT);
    new FileInEditorProcessor(psiFile, editor, currentRunOptions).processCode();
  }

  private String toOpenTag(@NotNull String name, @Nullable String attrStr) {
    // With name "list" and attributes type="decimal" this gives <list type="decimal">.
    return MessageFormat.format("<{0}{1}>", name, attrStr == null ? "" : " " + attrStr);
  }

  private String toClosedTag(@NotNull String tagName) {
    return MessageFormat.format("</{0}>", tagName);
  }

  @Override
  public final boolean startInWriteAction() {
    // Returning true makes the platform run invoke inside a write action, which the document edits
    // require.
    return true;
  }
}
