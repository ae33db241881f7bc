/*
 * Provides text completion for %variable% references in XML content, together with helpers that
 * scan left from the caret. fillCompletionVariants hands all work to VariableCompletionProvider
 * with a fresh ProcessingContext. findCharLeft and scanCharsLeft locate marker characters on the
 * current line. VarInsertHandler inserts a chosen variable name and adds a percent sign on each
 * side only where one is not already present.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.completion.markdown.VariableCompletionProvider;

public class XmlContentReferenceCompletion extends CompletionContributor {

    /**
     * Searches for position of given character to the left of current caret position
     *
     * @param editor         Editor
     * @param what           char to find to the left
     * @param caretPos       position to start search from
     * @param maxSearchRange max amount of places to search for
     * @return position, where the given char is found
     */
    static int findCharLeft(@NotNull Editor editor, @NotNull String what, int caretPos, int maxSearchRange) {
        // At offset 0 there is no character to the left to read.
        if (caretPos == 0) {
            return -1;
        }
        int maxSR = maxSearchRange;
        int ds = caretPos;
        String c;
        do {
            // Each pass reads the single character just before ds. A match returns ds, the offset
            // just after that character. Example: in "ab%cd" with caret 5 and what "%", offsets 5
            // and 4 fail and 3 is returned.
            c = editor.getDocument().getText(new TextRange(ds - 1, ds));
            if (what.equals(c)) {
                return ds;
            }
            ds--;
            maxSR--;
        } while ((ds != 0) && (!c.equals("\n")) && (maxSR > 0));
        return -1;
    }

    /**
     * Returns all possible positions, where given character precedes the caret position
     *
     * @param editor         editor
     * @param what           char to find
     * @param caretPos       caret position to start search from
     * @param maxSearchRange maximum number of locations to check
     * @return list of found locations
     */
    static List<Integer> scanCharsLeft(@NotNull Editor editor, @NotNull String what, int caretPos, int maxSearchRange) {
        List<Integer> result = new ArrayList<>();
        int ds = findCharLeft(editor, what, caretPos, maxSearchRange);
        if (ds > -1) {
            result.add(ds);
            do {
                // Restarting at ds - 1 skips the match just found, and every call gets a fresh
                // maxSearchRange budget. The offsets therefore come out in descending order, each
                // just after one occurrence.
                ds = findCharLeft(editor, what, ds - 1, maxSearchRange);
                if (ds != -1) {
                    result.add(ds);
                }
            } while (ds != -1);
        }
        return result;
    }

    @Override
    public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet resultSet) {
        // A new ProcessingContext is passed on each call, so no state is shared with other
        // completion runs.
        VariableCompletionProvider.INSTANCE.addCompletionVariants(parameters, new ProcessingContext(), resultSet);
    }

    public static class VarInsertHandler implements InsertHandler<LookupElement> {

        private final String varName;

        public VarInsertHandler(String varName) {
            this.varName = varName;
        }

        @Override
        public void handleInsert(@NotNull InsertionContext insertionContext, @NotNull LookupElement lookupElement) {
            int startOffset = insertionContext.getStartOffset();
            int tailOffset = insertionContext.getTailOffset();

            Document document = insertionContext.getDocument();

            // The characters on both sides of the inserted lookup text are read. At the document
            // end, ahead is empty, which counts as no percent sign.
            String prev = document.getText(new TextRange(startOffset - 1, startOffset));
            String ahead = tailOffset < document.getTextLength() ? document.getText(new TextRange(tailOffset, tailOffset + 1)) : "";

            // Example: "%fo" completed to name with nothing after it gives prev "%" and ahead "".
            // The inserted text is "name%", so the final text is "%name%".
            String str = ("%".equals(prev) ? "" : "%") + this.varName + ("%".equals(ahead) ? "" : "%");

            document.replaceString(startOffset, tailOffset, str);
            final Editor editor = insertionContext.getEditor();
            // The caret is placed after the closing percent sign, whether inserted or already present.
            editor.getCaretModel().moveToOffset(startOffset + str.length() + ("%".equals(ahead) ? 1 : 0));
        }
    }

}
