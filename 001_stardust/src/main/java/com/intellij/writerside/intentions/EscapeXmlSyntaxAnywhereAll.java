/*
 * Escapes everything inside the tag at the caret in three recursive passes over its subtree:
 * descendant text nodes, then descendant tags the parser marked with error elements, then the open
 * and close markup of every descendant tag. escapeXmlKeepingEntities is the shared text escaper,
 * also used by the text-only intention, and leaves existing entity references untouched. After
 * each edited node the document is committed, so the PSI ranges read next match the changed text.
 * The action is offered only when the tag's value contains a character from
 * EscapeXmlSyntaxAnywhere.SYNTAX.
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

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import stardust.util.StardustMessages;

public class EscapeXmlSyntaxAnywhereAll extends DomBasedIntention {
    /**
     * Matches one complete entity reference ending in ';': a named one such as "&amp;", a decimal
     * one such as "&#60;" or a hex one such as "&#x3C;"; a bare '&' does not match.
     */
    private static final Pattern ENTITY_REFERENCE = Pattern.compile("&(?:[A-Za-z_:][\\w.:-]*|#[0-9]+|#x[0-9a-fA-F]+);");

    /**
     * Copies each matched entity reference as is and escapes only the text between matches, e.g.
     * "a<b &amp; c" becomes "a&lt;b &amp; c", while a lone "&" becomes "&amp;".
     */
    static String escapeXmlKeepingEntities(String text) {
        final var matcher = ENTITY_REFERENCE.matcher(text);
        final var result = new StringBuilder();
        var last = 0;
        while (matcher.find()) {
            result.append(StringEscapeUtils.escapeXml(text.substring(last, matcher.start()))).append(matcher.group());
            last = matcher.end();
        }
        // Escapes the tail after the last match, or the whole text when nothing matched.
        return result.append(StringEscapeUtils.escapeXml(text.substring(last))).toString();
    }
    /**
     * Escapes the open and close markup of one tag and keeps its value text as it is, e.g.
     * "<b>x</b>" becomes "&lt;b&gt;x&lt;/b&gt;".
     */
    static void escapeSingleTag(@NotNull Document document, @NotNull XmlTag tag) {
        // The open markup runs from the tag start to the value start, and the close markup from
        // the value end to the tag end; for "<b>x</b>" at offset 0 these are [0,3) and [4,8).
        final var tagRange = tag.getTextRange();
        final var tagValueRange = tag.getValue().getTextRange();
        final var openTagRange = new TextRange(tagRange.getStartOffset(), tagValueRange.getStartOffset());
        final var closeTagRange = new TextRange(tagValueRange.getEndOffset(), tagRange.getEndOffset());

        final var openTagText = document.getText(openTagRange);
        final var closeTagText = document.getText(closeTagRange);
        final var tagText = tag.getText();

        // One replace covers the whole tag; the value is cut from the tag text by the two markup
        // lengths (3 and 4 in the example, leaving "x").
        document.replaceString(
                openTagRange.getStartOffset(),
                closeTagRange.getEndOffset(),
                StringEscapeUtils.escapeXml(openTagText)
                        + tagText.substring(openTagRange.getLength(), tagText.length() - closeTagRange.getLength())
                        + StringEscapeUtils.escapeXml(closeTagText)
        );
    }

    @Override
    @IntentionName
    public @NotNull String getText() {
        return StardustMessages.getInstance().getMessage("escape.all.xml.chars.in.tag.all");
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
     * Walks the subtree in document order, recursing into child tags and replacing every XmlText
     * node with its escaped form.
     */
    private void escapeDescendantText(@NotNull PsiDocumentManager psiDocumentManager, @NotNull Document document, @NotNull XmlTag in) {
        for (final var child : in.getChildren()) {
            if (child instanceof XmlTag xmlTag) {
                escapeDescendantText(psiDocumentManager, document, xmlTag);
            }

            if (child instanceof XmlText xmlText) {
                final var textRange = xmlText.getTextRange();
                final var textWithoutXmlChars = child.getText();

                // Existing entity references are kept as they are, so they are not escaped twice, e.g. "&amp;"
                // stays "&amp;" and does not become "&amp;amp;".
                document.replaceString(
                        textRange.getStartOffset(),
                        textRange.getEndOffset(),
                        escapeXmlKeepingEntities(textWithoutXmlChars));
                // Escaping lengthens the text, so the commit rebuilds the PSI before later nodes'
                // ranges are read.
                psiDocumentManager.commitDocument(document);
            }
        }
    }

    /**
     * Works bottom-up: a tag's descendants are escaped and committed before its own markup ranges
     * are read and replaced.
     */
    private void escapeDescendantTags(@NotNull PsiDocumentManager psiDocumentManager, @NotNull Document document, @NotNull XmlTag in) {
        for (final var child : in.getChildren()) {
            if (child instanceof XmlTag xmlTag){
                escapeDescendantTags(psiDocumentManager, document, xmlTag);
                escapeSingleTag(document, xmlTag);
                psiDocumentManager.commitDocument(document);
            }
        }
    }

    /**
     * Rewrites only tags that have a PsiErrorElement as a direct child, inner tags first, using
     * the broken-tag routine of the text-only intention; getChildrenOfType returns null when there
     * are none, hence both checks.
     */
    private void escapeDescendantBrokenTags(@NotNull PsiDocumentManager psiDocumentManager, @NotNull Document document, @NotNull XmlTag in) {
        for (final var child : in.getChildren()) {
            if (child instanceof XmlTag xmlTag) {
                escapeDescendantBrokenTags(psiDocumentManager, document, xmlTag);

                final var containsErrorElements = PsiTreeUtil.getChildrenOfType(child, PsiErrorElement.class);
                if (containsErrorElements != null && containsErrorElements.length > 0) {
                    EscapeXmlSyntaxAnywhereTagTextOnly.escapeSingleBrokenTag(document, xmlTag);
                }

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
            // Each pass reads the PSI as rebuilt by the previous pass's commits.
            escapeDescendantText(psiManager, document, currentTag);
            escapeDescendantBrokenTags(psiManager, document, currentTag);
            escapeDescendantTags(psiManager, document, currentTag);
        }
    }

    @Override
    public boolean startInWriteAction() {
        return true;
    }
}
