package stardust.ui.instantPreview;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;

import nebula.util.UrlsKt;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInWebServerKt;

import stardust.util.StardustBundle;

/**
 * An action that opens the currently displayed web page in the default system browser.
 * The url is extended with a token to allow authentication to the built-in web server
 * working on localhost in web browser.
 */
public final class OpenInBrowserAction extends PreviewPanelAction {

    @NonNls
    private static final String IJT = "_ijt";

    /**
     * Only plain web schemes; callers are expected to check against this set before opening a URL
     * externally.
     */
    public static final Set<@NonNls String> ALLOWED_SCHEMES = Set.of("http", "https");

    private static final Logger LOG = Logger.getInstance(OpenInBrowserAction.class);

    public OpenInBrowserAction() {
        super(StardustBundle.message("actions.open.in.browser.text"),
                StardustBundle.message("actions.open.in.browser.description"),
                null);
    }

    /**
     * Updates the token (_ijt) in the URL with a new one.
     * This is necessary to allow authentication of the built-in web server.
     */
    @Nullable
    public static String urlWithUpdatedToken(@Nullable String url) {
        if (url == null) {
            return null;
        }

        // Returns null when the string cannot be parsed, which the caller treats the same as a
        // null URL.
        URIBuilder builder = UrlsKt.parseAsModifiableUri(url);
        if (builder == null) {
            return null;
        }

        // The list keeps the original parameter order, including repeated parameter names; every
        // existing _ijt is dropped.
        List<NameValuePair> queryParams = builder.getQueryParams().stream()
                .filter(p -> !IJT.equals(p.getName()))
                .collect(Collectors.toCollection(ArrayList::new));
        // replace token
        // Dropping first and then adding moves _ijt to the end. For example, "?a=1&_ijt=old&b=2"
        // becomes "?a=1&b=2&_ijt=<new>".
        queryParams.add(new NameValuePair() {
            @Override
            public String getName() {
                return IJT;
            }

            @Override
            public String getValue() {
                // A fresh token is acquired each time getValue is called, not once per URL.
                return BuiltInWebServerKt.acquireToken();
            }
        });


        // update query params
        builder.setParameters(queryParams);
        try {
            // build uri
            return builder.build().toASCIIString();
        } catch (URISyntaxException e) {
            // Logged as an error and mapped to null so the action opens nothing.
            LOG.error("Can't transform to valid uri: " + url + ": " + builder, e);
            return null;
        }

    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The cast assumes the solution's preview panel is always an InstantPreviewPanel.
        var previewPanel = (InstantPreviewPanel) getPreviewPanel(e);
        if (previewPanel == null) return;
        // about: pages are internal placeholders and are never opened externally.
        if (JcefHelperKt.isAboutUri(previewPanel.lastUri)) {
            return;
        }

        String urlString = urlWithUpdatedToken(previewPanel.browser.getCefBrowser().getURL());

        if (urlString != null) {
            BrowserUtil.browse(urlString);
        }
    }

    public JButton createOpenInBrowserButton() {
        var button = new JButton(StardustBundle.message("actions.open.in.browser.text"));
        button.setIcon(AllIcons.General.Web);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setFocusable(false);
        button.addActionListener(e -> {
            // Wraps the button click in a synthetic action event so the button and the action
            // share one code path.
            var actionEvent = AnActionEvent.createEvent(
                    dataContext(e),
                    getTemplatePresentation().clone(),
                    "PLACE",
                    ActionUiKind.NONE,
                    null);
            actionPerformed(actionEvent);
        });
        // Starts disabled; whoever owns the button has to enable it once a real page is loaded.
        button.setEnabled(false);
        return button;
    }

    private static DataContext dataContext(ActionEvent e) {
        return DataManager.getInstance().getDataContext((Component) e.getSource());
    }
}
