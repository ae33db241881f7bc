/*
 * Escapes within the tag at the caret, but only among its direct children, with no recursion. Text
 * children are escaped with their entity references kept, then each direct child tag that the
 * parser marked with an error element is rewritten by escapeSingleBrokenTag. Well-formed child
 * tags keep their markup. The static escapeSingleBrokenTag is also called by the recursive
 * intention, and availability is checked the same way there: a tag at the caret whose value holds
 * a SYNTAX character.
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
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

import stardust.util.StardustMessages;

public class EscapeXmlSyntaxAnywhereTagTextOnly extends DomBasedIntention {
    /**
     * Builds a replacement from the tag's full text and writes it over the span from the tag start
     * to the start of its value; two one-character ranges are read, the tag's first character and
     * the character just before its value.
     */
    static void escapeSingleBrokenTag(@NotNull Document document, @NotNull XmlTag tag) {
        final var tagRange = tag.getTextRange();
        final var tagValueRange = tag.getValue().getTextRange();
        final var openTagRange = new TextRange(tagRange.getStartOffset(), tagRange.getStartOffset() + 1);
        final var closeTagRange = new TextRange(tagValueRange.getStartOffset() - 1, tagValueRange.getStartOffset());

        final var openTagText = document.getText(openTagRange);
        final var closeTagText = document.getText(closeTagRange);

        final StringBuilder textBuffer = new StringBuilder();

        // The counters trim the tag text: startTagRemoveCount skips characters at the front, and a
        // negative closeTagRemoveCount drops characters from the end.
        var startTagRemoveCount = 0;
        var closeTagRemoveCount = 0;
        // A leading "<" is written as "&lt;" directly and skipped in the substring below.
        if (openTagText.equals("<")) {
            textBuffer.append("&lt;");
            startTagRemoveCount++;
        }
        if (openTagText.equals(">")) {
            // drop the last character; it is appended escaped at the end
            closeTagRemoveCount--;
        }

        // The tag text is cut by the two counters and then escaped with its entity references kept
        // as they are, so entities already in it are not doubled.
        var broTagText = tag.getText().substring(startTagRemoveCount,
                tag.getText().length() + closeTagRemoveCount);
        // For a tag whose text is "<p x<y", the buffer so far holds "&lt;" and the cut text "p
        // x<y" adds "p x&lt;y".
        textBuffer.append(EscapeXmlSyntaxAnywhereAll.escapeXmlKeepingEntities(broTagText));

        // in other cases when it is not bracket, don't append this to end.
        if (closeTagRemoveCount == -1) {
            // This branch is reached only when the tag's first character is ">", the one case that
            // set the counter to -1.
            textBuffer.append("&gt;");
        }

        document.replaceString(openTagRange.getStartOffset(), closeTagRange.getEndOffset(), textBuffer.toString());
    }


    /**
     * A child tag counts as broken when it has a PsiErrorElement as a direct child;
     * getChildrenOfType yields null when there is none.
     */
    private void escapeChildBrokenTags(@NotNull PsiDocumentManager psiDocumentManager, @NotNull Document document, @NotNull XmlTag in) {
        for (final var child : in.getChildren()) {
            if (child instanceof XmlTag) {
                final var containsErrorElements = PsiTreeUtil.getChildrenOfType(child, PsiErrorElement.class);
                if (containsErrorElements != null && containsErrorElements.length > 0) {
                    escapeSingleBrokenTag(document, (XmlTag) child);
                }

                // Committed for each child tag, edited or not, so the next child's ranges come
                // from the updated PSI.
                psiDocumentManager.commitDocument(document);
            }
        }
    }

    @Override
    @IntentionName
    public @NotNull String getText() {
        return StardustMessages.getInstance().getMessage("escape.all.xml.chars.in.tag");
    }

    @Override
    @IntentionFamilyName
    public @NotNull String getFamilyName() {
        return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        final var currentTag = getCurrentTag(editor, file);

        return super.isAvailable(project, editor, file)
                && currentTag != null
                && EscapeXmlSyntaxAnywhere.SYNTAX.keySet().stream().anyMatch(c -> currentTag.getValue().getText().contains(c));
    }

    /**
     * Escapes only text nodes that are direct children; text inside nested tags is left as it is.
     */
    private void escapeChildText(@NotNull PsiDocumentManager psiDocumentManager, @NotNull Document document, @NotNull XmlTag in) {
        for (final var child : in.getChildren()) {
            if (child instanceof final XmlText xmlText) {
                final var textRange = xmlText.getTextRange();
                final var textWithoutXmlChars = child.getText();

                document.replaceString(
                        textRange.getStartOffset(),
                        textRange.getEndOffset(),
                        EscapeXmlSyntaxAnywhereAll.escapeXmlKeepingEntities(textWithoutXmlChars));
                psiDocumentManager.commitDocument(document);
            }
        }
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
        return IntentionPreviewInfo.EMPTY;
    }

    @SuppressWarnings("DialogTitleCapitalization")
    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        final var psiManager = PsiDocumentManager.getInstance(project);
        final var document = psiManager.getDocument(file);

        if (document == null) return;

        final var currentTag = getCurrentTag(editor, file);

        if (currentTag != null) {
            // Text is escaped first, and each step commits, so escapeSingleBrokenTag reads ranges
            // from the updated tree.
            escapeChildText(psiManager, document, currentTag);
            escapeChildBrokenTags(psiManager, document, currentTag);
        }
    }

    @Override
    public boolean startInWriteAction() {
        return true;
    }
}
