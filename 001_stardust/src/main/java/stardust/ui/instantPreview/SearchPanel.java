/*
 * Builds the find bar for the preview: a text field in the centre and a toolbar on the right,
 * whose actions run CEF's find on the preview panel's browser. lastQuery is the state they share.
 * performSearch compares the field with it to choose between a new search and the next match, the
 * back and forward buttons repeat it, and clearing resets it. Enter and Escape in the field go
 * through a key listener that calls the same actions.
 */
package stardust.ui.instantPreview;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NotNull;

public class SearchPanel extends JBPanel {
    public static final String PLACE = "StardustPreviewSearchPanel";

    private final JBTextField searchField;
    private final ClearAction clearAction;
    private final ShowSearchAction toggleSearchAction;
    private final FindInPreviewAction findInPreviewAction;
    private final InstantPreviewPanel previewPanel;
    /**
     * It starts empty, so the first search always counts as new, and back and forward do nothing
     * until a search has run.
     */
    private String lastQuery = "";


    SearchPanel(@NotNull InstantPreviewPanel previewPanel, @NotNull ShowSearchAction showSearchAction) {
        super();
        this.previewPanel = previewPanel;
        setLayout(new BorderLayout());

        searchField = new JBTextField();
        toggleSearchAction = showSearchAction;

        searchField.addKeyListener(new SearchFieldKeyListener());

        add(searchField, BorderLayout.CENTER);
        clearAction = new ClearAction();
        findInPreviewAction = new FindInPreviewAction();

        final ActionToolbarImpl actionToolbar = new ActionToolbarImpl(PLACE, new DefaultActionGroup(
                findInPreviewAction,
                new Separator(),
                new GoBackAction(),
                new GoForwardAction(),
                new Separator(),
                clearAction), true);
        // Targeting the preview panel makes the toolbar's actions take their data context from it.
        actionToolbar.setTargetComponent(previewPanel);
        add(actionToolbar, BorderLayout.EAST);
    }

    public void clearSearch() {
        clearAction.clearSearch();
    }

    public void requestSearchFieldFocus() {
        searchField.requestFocusInWindow();
    }


    private class SearchFieldKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Only Shift on its own, matched exactly against the extended modifiers, searches
                // backwards; Shift together with Ctrl or Alt still searches forward.
                findInPreviewAction.performSearch(e.getModifiersEx() != KeyEvent.SHIFT_DOWN_MASK); //shift+enter to search backwards
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                clearAction.clearSearch();
                // Escape both discards the query and switches the show-search toggle off for this
                // panel.
                toggleSearchAction.setSelected(previewPanel, false);
            }
        }
    }

    class FindInPreviewAction extends AnAction {
        FindInPreviewAction() {
            super("Find in Preview", "Find text in Writerside article preview", AllIcons.Actions.FindForward);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            performSearch(true);
        }

        public void performSearch(boolean forward) {
            var currentQuery = searchField.getText();
            // For example, typing "api" and pressing Enter meets a lastQuery of "". Finding stops,
            // lastQuery becomes "api" and find runs with findNext false. Pressing Enter again
            // matches lastQuery and moves to the next hit. Matching ignores case because matchCase
            // is false.
            var continueSearch = currentQuery.equals(lastQuery);
            if (!continueSearch) {
                previewPanel.browser.getCefBrowser().stopFinding(true);
                lastQuery = currentQuery;
            }
            previewPanel.browser.getCefBrowser().find(currentQuery, forward, false, continueSearch);
        }
    }

    class GoBackAction extends AnAction {
        GoBackAction() {
            super("Previous Result", "Go to previous result", AllIcons.Actions.Play_back);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // A blank or whitespace-only last query is skipped here, even though performSearch
            // will still search for a query made of spaces.
            if (!StringUtil.isEmptyOrSpaces(lastQuery)) {
                previewPanel.browser.getCefBrowser().find(lastQuery, false, false, true);
            }
        }
    }

    class GoForwardAction extends AnAction {
        GoForwardAction() {
            super("Next Result", "Go to next result", AllIcons.Actions.Play_forward);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (!StringUtil.isEmptyOrSpaces(lastQuery)) {
                previewPanel.browser.getCefBrowser().find(lastQuery, true, false, true);
            }
        }
    }

    private class ClearAction extends AnAction {
        ClearAction() {
            super("Clear Search", "Clear search", AllIcons.General.Reset);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            clearSearch();
        }

        /**
         * Resetting lastQuery makes the next Enter start a fresh search even if the same text is
         * typed again, and stopFinding(true) also clears the current selection.
         */
        public void clearSearch() {
            previewPanel.browser.getCefBrowser().stopFinding(true);
            searchField.setText("");
            lastQuery = "";
        }
    }
}
