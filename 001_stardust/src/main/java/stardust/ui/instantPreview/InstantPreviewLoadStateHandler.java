/*
 * Injects page scripts into the preview browser after each load, so that clicks on same-page
 * links, the Ctrl/Cmd+F shortcut and external-link calls reach Java callbacks. The constructor
 * binds three JBCefJSQuery objects to the browser, and each one forwards the string the page sends
 * to one of the given consumers. onLoadEnd then defines window functions whose bodies are the
 * JavaScript produced by each query's inject. Pages that JcefHelperKt.isAboutUri accepts get only
 * a style rule with the editor background colour.
 */
package stardust.ui.instantPreview;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.ui.jcef.JBCefBrowserBase;
import com.intellij.ui.jcef.JBCefJSQuery;

import java.net.URI;
import java.util.function.Consumer;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the loading of a page in the preview browser and attaches JavaScript to open
 * preview links in the editor.
 */
@ApiStatus.Internal
public class InstantPreviewLoadStateHandler extends CefLoadHandlerAdapter {
    private final JBCefJSQuery anchorListenerQuery;
    private final JBCefJSQuery findListenerQuery;
    private final JBCefJSQuery externalLinkListenerQuery;


    public InstantPreviewLoadStateHandler(@NotNull JBCefBrowserBase browser,
                                          @NotNull Consumer<String> onAnchorSelected,
                                          @NotNull Consumer<String> onShowSearch,
                                          @NotNull Consumer<String> onExternalLinkActivation
    ) {

        anchorListenerQuery = JBCefJSQuery.create(browser);
        // The handler returns null, so no response value goes back to the page, and the element id
        // is passed straight to onAnchorSelected.
        anchorListenerQuery.addHandler(elementId -> {
            onAnchorSelected.accept(elementId);
            return null;
        });

        findListenerQuery = JBCefJSQuery.create(browser);
        findListenerQuery.addHandler(search -> {
            onShowSearch.accept(search);
            return null;
        });

        externalLinkListenerQuery = JBCefJSQuery.create(browser);
        externalLinkListenerQuery.addHandler(externalUrl -> {
            onExternalLinkActivation.accept(externalUrl);
            return null;
        });


    }

    /**
     * This function is called after a page is loaded.
     * <br/>
     * For about: pages a style element with the editor background color is added,
     * otherwise window functions for anchor clicks, search and external links are added to the CefBrowser.
     *
     * @param cefBrowser     The browser instance that has loaded the page.
     * @param cefFrame       The frame in which the page was loaded.
     * @param httpStatusCode The HTTP status code returned from the server.
     */
    @Override
    public void onLoadEnd(final CefBrowser cefBrowser, final CefFrame cefFrame,
                          final int httpStatusCode) {
        var urlString = cefBrowser.getURL();
        // URI.create throws IllegalArgumentException on a string it cannot parse, and that leaves
        // this load with no injected scripts.
        var uri = URI.create(urlString);

        // These pages get only the background style, so their body follows the editor scheme, and
        // none of the listeners are installed on them.
        if (JcefHelperKt.isAboutUri(uri)) {
            executeJavaScript(cefBrowser,
                    "var styleElement = document.createElement(\"style\");\n" +
                            "var stylesheet = document.createTextNode(\"body {background-color: " + getBackgroundColorForCss() + ";}\");\n" +
                            "styleElement.appendChild(stylesheet);\n" +
                            "document.head.appendChild(styleElement);",
                    urlString);
            return;
        }

        //preview in editor
        executeJavaScript(cefBrowser, """
                var getHash = urlString => {
                    try {
                        const { pathname, hash } = new URL(urlString);
                        return pathname === location.pathname ? hash : null;
                    } catch {
                        return null;
                    }
                }

                window.openInEditor = function (elementId) {
                    //Injection goes here
                }

                document.addEventListener('click', ({ target }) => {
                    const href = target.href || target.closest('a') && target.closest('a').href;
                    const anchor = getHash(href);
                    if (anchor) {
                        window.openInEditor(anchor);
                        console.log(anchor);
                    }
                });
                """, urlString);

        // The click listener installed just before looks up window.openInEditor at click time, so
        // this reassignment replaces the placeholder body with the query call. getHash yields a
        // hash only when the link's path equals the current page's path. On /topic.html, a link to
        // /topic.html#intro sends "#intro", while a link to /other.html, or a link with no hash,
        // sends nothing.
        executeJavaScript(cefBrowser,
                "window.openInEditor = function (elementId) {\n" + anchorListenerQuery.inject("elementId") + "}",
                urlString
        );
        //search in preview
        executeJavaScript(cefBrowser, """
                window.openSearchPanel = function () {
                    //Injection goes here
                }

                window.addEventListener("keydown", ev => {
                    if ((ev.ctrlKey && ev.key === "f") || (ev.metaKey && ev.key === "f")) {
                        console.log("Open search panel");
                        window.openSearchPanel();
                        console.log("Open search panel");
                    }
                })
                """, urlString);

        // The keydown listener also looks up window.openSearchPanel at key time, so this later
        // definition is what runs. It compares ev.key with a lowercase "f", so Ctrl+F or Cmd+F
        // triggers it but not with Shift held. The openExternalLinkFromPreview defined next is not
        // attached to any link here; the page calls it with the event and the URL, and it cancels
        // the default navigation before forwarding the URL.
        executeJavaScript(cefBrowser,
                "window.openSearchPanel = function () {\n" + findListenerQuery.inject("") + "}",
                urlString
        );
        //open external link in browser
        executeJavaScript(cefBrowser,
                "window.openExternalLinkFromPreview = function (e, url) {\n" +
                        "    e.preventDefault();\n" +
                        externalLinkListenerQuery.inject("url") + "\n}",
                urlString
        );
    }


    /**
     * 获取背景色
     */
    @NotNull
    private static String getBackgroundColorForCss() {
        // The global scheme is read on every call, so a scheme change shows on the next about:
        // page load.
        var scheme = EditorColorsManager.getInstance().getGlobalScheme();

        var r = scheme.getDefaultBackground().getRed();
        var g = scheme.getDefaultBackground().getGreen();
        var b = scheme.getDefaultBackground().getBlue();

        // Each component is 0 to 255; a background of 43, 43, 43 gives rgb(43,43,43).
        return String.format("rgb(%d,%d,%d)", r, g, b);
    }

    /**
     * 执行JS
     */
    private static void executeJavaScript(@NotNull CefBrowser cefBrowser,
                                          @Language("JavaScript") @NotNull String code,
                                          @NotNull String url) {
        // The page address is the script's source URL for error messages, and 0 is its starting
        // line number.
        cefBrowser.executeJavaScript(code, url, 0);
    }
}
