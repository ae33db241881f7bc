/*
 * Replaces the single character right after the caret with its XML entity reference from the
 * six-entry SYNTAX table. isAvailable offers the action only when a character follows the caret
 * and that character is a table key, and invoke looks up the same character to find its
 * replacement.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import stardust.util.StardustMessages;

public class EscapeXmlSyntaxAnywhere extends DomBasedIntention {
  /**
   * Maps each escapable character to the entity reference written in its place; the two tag-wide
   * intentions use its key set to decide whether a tag holds anything worth escaping.
   */
  static final Map<String, String> SYNTAX = Map.of(
          ">", "&gt;",
          "<", "&lt;",
          "&", "&amp;",
          "'", "&apos;",
          "\"", "&quot;",
          "%", "&percnt;");

  @Override
  @IntentionName
  public @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("escape.xml.char.at.caret");
  }

  @Override
  @IntentionFamilyName
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // A caret at the very end has no character after it, so the one-character range below would
    // run past the document end.
    if (editor.getCaretModel().getOffset() == editor.getDocument().getTextLength()) return false;

    // Availability needs exactly one character after the caret to be a SYNTAX key, e.g. "<" at the
    // caret becomes "&lt;".
    return super.isAvailable(project, editor, file)
           && SYNTAX.containsKey(editor.getDocument().getText(new TextRange(
            editor.getCaretModel().getOffset(), editor.getCaretModel().getOffset() + 1)));
  }

  @Override
  public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
    return IntentionPreviewInfo.EMPTY;
  }

  @SuppressWarnings("DialogTitleCapitalization")
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    var psiManager = PsiDocumentManager.getInstance(project);
    var document = psiManager.getDocument(file);

    if (document == null) return;

    // The range [caret, caret+1) is replaced, e.g. an '&' at offset 10 becomes "&amp;" and all
    // later text shifts right by four.
    final var carret = editor.getCaretModel().getOffset();

    document.replaceString(carret, carret + 1, SYNTAX.get(editor.getDocument().getText(
        new TextRange(editor.getCaretModel().getOffset(), editor.getCaretModel().getOffset() + 1))));

    // keep the PSI in sync with the edited document
    psiManager.commitDocument(document);
  }

  @Override
  public boolean startInWriteAction() {
    // Returning true makes the platform run invoke inside a write action, which the document edit
    // requires.
    return true;
  }
}
