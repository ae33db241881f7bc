/*
 * Shows a live HTML preview of the article in the active editor inside an embedded JCEF browser,
 * with a toolbar, a status label, a pin label, a search panel and a log panel for compile
 * problems. Editor, product and color-scheme events arrive through the solution's message bus and
 * reach needRefresh. needRefresh drops stale or hidden cases and passes the article id to
 * InstantPreviewController on a pooled thread; the controller answers through a PreviewGate that
 * reloads the browser. In the other direction, link and anchor clicks in the preview are mapped
 * back to articles, which are then opened or scrolled to in the editor, while external links go to
 * the system browser. The shared state is lastUri, lastArticleId and the pinned article id, and a
 * pin blocks every refresh until unpin is called.
 */
package stardust.ui.instantPreview;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBLabelDecorator;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.jcef.JBCefBrowserBase;
import com.intellij.ui.jcef.JBCefBrowserBuilder;
import com.intellij.util.UriUtilKt;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.concurrency.EdtScheduledExecutorService;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.awt.BorderLayout;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.util.PreviewUrl;
import nebula.util.ReadActionsKt;

import org.apache.commons.io.FilenameUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.HelpSolutionComponent;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.model.ModelTagElement;
import stardust.project.webapp.PreviewBuilderService;
import stardust.util.EditorUtils;
import stardust.util.StardustBundle;
import stardust.util.Writerside;

/**
 * Implements several listener interfaces so that one instance can be subscribed to three
 * message-bus topics in the constructor; DumbAware keeps it usable while indexes are being built.
 */
class InstantPreviewPanel extends JBPanel implements IStardustInstantPreview,
        EditorColorsListener,
        PreviewBuilderService.PreviewGenerationListener,
        HelpSolutionComponent.StardustLivePreviewTracker,
        Disposable,
        DumbAware {
    @NotNull
    public static final Icon OPEN_A_TOPIC_ICON = AllIcons.General.TodoQuestion;
    @NonNls
    public static final String ABOUT_BLANK = "about:blank";
    private static final URI ABOUT_BLANK_URI = URI.create(ABOUT_BLANK);
    private static final Logger LOG = Logger.getInstance(InstantPreviewPanel.class);
    @NonNls
    private static final String PLACE = "StardustPreviewToolbar";
    /**
     * Read once when the class loads: the dev tools menu item is enabled only when the system
     * property equals "true" in any letter case, and an absent property gives false.
     */
    private static final boolean allowDevTools = Boolean.parseBoolean(System.getProperty("wrs.preview.allow.devtools"));
    protected final JBCefBrowserBase browser;
    private final SearchPanel searchPanel;
    private final PinPreviewAction pinPreviewAction;
    private final CopyLinkAction copyLinkAction;
    private final ShowSearchAction showSearchAction;
    private final JButton openInBrowserButton;
    private final PreviewLogPanel previewLogPanel;
    private final HelpSolution solution;
    private final StatusLabelManager statusLabelManager;
    // protected fields
    protected TextEditor lastEditor;
    /**
     * Last page URL the preview accepted. It starts at about:blank and falls back to it when a URL
     * can't be parsed, so it is never null; rejected navigations and theme changes reload it.
     */
    protected URI lastUri = ABOUT_BLANK_URI;
    private final InstantPreviewController controller;
    private final HyperlinkLabel myPinnedArticleLabel;
    /**
     * A non-null value means the preview is pinned, and needRefresh then ignores every editor
     * change.
     */
    private String myPinnedArticleId;
    /**
     * Id of the article most recently requested or navigated to. Generation events are compared
     * against it to decide whether the status and log should change, and pinCurrentArticle copies
     * it.
     */
    private String lastArticleId;

    InstantPreviewPanel(@NotNull HelpSolution solution) {
        this.solution = solution;
        controller = new InstantPreviewController(solution);

        setLayout(new BorderLayout());
        JBPanel<JBPanel> topPanel = new JBPanel();
        topPanel.setLayout(new BorderLayout());

        // The panel keeps references to these shared action instances so that toggleTopPanel can
        // enable or disable them as a group.
        pinPreviewAction = PinPreviewAction.getManagedInstance();
        copyLinkAction = CopyLinkAction.getManagedInstance();
        showSearchAction = ShowSearchAction.getManagedInstance();

        ActionToolbarImpl actionToolbar = new ActionToolbarImpl(
                PLACE,
                new DefaultActionGroup(
                    pinPreviewAction,
                    copyLinkAction,
                    showSearchAction,
                    RefreshPreviewAction.getManagedInstance(),
                    CustomizeWebsitePopupAction.getManagedInstance()
                ),
                true
        );

        // Gives the toolbar actions their data context from this panel rather than from whatever
        // component has focus.
        actionToolbar.setTargetComponent(this);

        statusLabelManager = new StatusLabelManager();
        JBLabelDecorator statusLabel = statusLabelManager.initPreviewStatusLabel();

        myPinnedArticleLabel = new HyperlinkLabel("");
        myPinnedArticleLabel.addHyperlinkListener(e -> onPinHyperlinkActivated(e));

        OpenInBrowserAction action = new OpenInBrowserAction();
        openInBrowserButton = action.createOpenInBrowserButton();

        Box rightBox = Box.createHorizontalBox();

        rightBox.add(statusLabel);
        rightBox.add(openInBrowserButton);

        topPanel.add(actionToolbar, BorderLayout.WEST);
        topPanel.add(myPinnedArticleLabel, BorderLayout.CENTER);
        topPanel.add(rightBox, BorderLayout.EAST);

        searchPanel = new SearchPanel(this, showSearchAction);
        topPanel.add(searchPanel, BorderLayout.SOUTH);
        // Restores the search panel's visibility from the action's previous selected state, so it
        // persists across panel instances.
        searchPanel.setVisible(showSearchAction.wasSelected());

        add(topPanel, BorderLayout.NORTH);
        add(new JBPanel().withMinimumWidth(5).withPreferredWidth(5), BorderLayout.WEST);

        JBSplitter splitView = new JBSplitter(true);

        browser = new JBCefBrowserBuilder().setEnableOpenDevToolsMenuItem(allowDevTools).build();
        browser.getComponent().setDoubleBuffered(true);
        // The load handler reports anchor clicks, search requests and external links back through
        // these three callbacks.
        InstantPreviewLoadStateHandler loadHandler = new InstantPreviewLoadStateHandler(
                browser,
                this::onAnchorActivated,
                this::onShowSearch,
                this::onExternalLinkActivated);

        // All three handlers are attached to this panel's CefBrowser only, not to every browser on
        // the shared client.
        browser.getJBCefClient().addDisplayHandler(new InstantPreviewLinksHandler(), browser.getCefBrowser());
        browser.getJBCefClient().addLoadHandler(loadHandler, browser.getCefBrowser());
        browser.getJBCefClient().addContextMenuHandler(new InstantPreviewContextMenuHandler(), browser.getCefBrowser());

        splitView.setFirstComponent(browser.getComponent());

        previewLogPanel = new PreviewLogPanel();
        splitView.setSecondComponent(previewLogPanel);
        // The log panel stays hidden until updateStatus finds problems; the browser gets 75% of
        // the splitter height.
        previewLogPanel.setVisible(false);

        splitView.setProportion(0.75f);
        add(splitView, BorderLayout.CENTER);

        // These subscriptions are how the listener methods below get called: editor and product
        // changes, preview generation events, and color-scheme changes.
        solution.getMessageBus().connect().subscribe(HelpSolutionComponent.STARDUST_LIVE_PREVIEW_TRACKER, this);
        solution.getMessageBus().connect().subscribe(PreviewBuilderService.PreviewGenerationListener.TOPIC, this);
        solution.getMessageBus().connect().subscribe(EditorColorsManager.TOPIC, this);

        FileEditor selectedEditor = FileEditorManager.getInstance(solution.getIdeaProject()).getSelectedEditor();
        // Shows an initial preview when a text editor is already selected. The refresh runs on the
        // EDT one second later, and needRefresh still applies all of its checks at that time.
        if (selectedEditor instanceof TextEditor) {
            EdtScheduledExecutorService.getInstance().schedule(() -> {
                TextEditor textEditor = (TextEditor) selectedEditor;
                needRefresh(textEditor);
            }, 1000, TimeUnit.MILLISECONDS);
        }

        // Ties the browser and the panel to the solution's lifetime, so both are disposed with it.
        Disposer.register(solution, browser);
        Disposer.register(solution, this);
    }

    @Override
    public @NotNull JComponent getJComponent() {
        return this;
    }

    /**
     * After clearing the pin, the panel refreshes from the current active article editor so the
     * preview catches up with any switch made while it was pinned. If that editor is not a
     * TextEditor, the pinned page stays until the next editor change.
     */
    @RequiresEdt
    @Override
    public void unpin() {
        myPinnedArticleLabel.setText("");
        myPinnedArticleId = null;

        FileEditor activeEditor = EditorUtils.getActiveArticleEditor(solution);
        if (activeEditor instanceof TextEditor) {
            onActiveEditorChanged((TextEditor) activeEditor);
        }
    }

    /**
     * Clicking the pin label opens the pinned article in the editor; nothing happens if the id no
     * longer resolves to an article.
     */
    private void onPinHyperlinkActivated(HyperlinkEvent event) {
        if (myPinnedArticleId != null) {
            Article article = InstantPreviewController.Companion.findArticleForId(solution, myPinnedArticleId);
            if (article != null) {
                requestOpenArticleInEditor(article);
            }
        }
    }

    /**
     * Does nothing until some article has been requested, because lastArticleId is still null at
     * that point.
     */
    @RequiresEdt
    @Override
    public void pinCurrentArticle() {
        if (lastArticleId == null) {
            return;
        }

        myPinnedArticleId = lastArticleId;
        myPinnedArticleLabel.setTextWithHyperlink(
                StardustBundle.message("instant.preview.pinned.topic", myPinnedArticleId));
    }

    @RequiresEdt
    @Override
    public boolean isPinned() {
        return myPinnedArticleId != null;
    }

    /**
     * Both values are escaped so that quotes and backslashes can't end the double-quoted
     * JavaScript string literals early; the current page URL is passed as the script's URL.
     */
    @Override
    public void scrollToElement(@NotNull String id, @NotNull String scrollToPosition) {
        JcefHelperKt.executeJavaScript(
                browser,
                MessageFormat.format("window.scrollToElementById(\"{0}\", \"{1}\")",
                        StringUtil.escapeStringCharacters(id), StringUtil.escapeStringCharacters(scrollToPosition)),
                browser.getCefBrowser().getURL()

        );
    }

    /**
     * Reloads the current page as it is, without asking the controller to regenerate it.
     */
    @Override
    public void refreshBrowser() {
        browser.getCefBrowser().reload();
    }

    public @NotNull SearchPanel getSearchPanel() {
        return searchPanel;
    }

    public HelpSolution getSolution() {
        return solution;
    }

    /**
     * Selects the show-search action through a synthetic event built from this panel's data
     * context, so the action runs its usual selection logic; invokeLater moves the call onto the
     * EDT.
     */
    private void onShowSearch(String query) {
        ApplicationManager.getApplication().invokeLater(() ->
                showSearchAction.setSelected(AnActionEvent.createEvent(DataManager.getInstance().getDataContext(this),
                        showSearchAction.getTemplatePresentation().clone(),
                        PLACE,
                        ActionUiKind.NONE,
                        null), true));
    }

    /**
     * Maps an anchor click in the preview back to the source. The current browser URL is resolved
     * to an article, the element is looked up by the text after the first '#' (for example
     * "page.html#install" gives "install"), and the editor is opened at that element. It returns
     * quietly on an unparseable URL or when there is no current product or help module.
     */
    private void onAnchorActivated(@NotNull String elementId) {
        final URI uri;

        try {
            uri = URI.create(browser.getCefBrowser().getURL());
        } catch (IllegalArgumentException e) {
            return;
        }

        HelpModule containingModule = Optional.ofNullable(solution.getCurrentProduct())
                .map(ProductProfile::getHelpModule)
                .orElse(null);

        if (containingModule == null) {
            return;
        }

        final Project project = solution.getIdeaProject();
        // The article lookup and descriptor building run in a read action when one is needed; a
        // null result at any step means no navigation.
        controller.articleFromUri(uri)
                .thenApply(targetArticle -> ReadActionsKt.readActionIfNeeded(() -> {
                    if (targetArticle == null) {
                        return null;
                    }

                    ModelTagElement element = targetArticle
                            .getRoot()
                            .getDescendantElements()
                            .get(StringUtil.substringAfter(elementId, "#"));

                    logDebug("Scroll file to anchor " + uri.getFragment());

                    VirtualFile containerFile = targetArticle.getContainerFile();
                    if (containerFile == null || element == null) {
                        return null;
                    }

                    // The offset is clamped to the file length so the descriptor never points past
                    // the end; for example, offset 500 in a file of length 420 gives 420.
                    return new OpenFileDescriptor(
                        project,
                        containerFile,
                        Math.min(element.getBaseElement().getTextOffset(), (int) containerFile.getLength())
                    );
                }))
                .thenAcceptAsync(
                        descriptor -> {
                            if (descriptor != null) {
                                descriptor.navigateInEditor(project, true);
                            }
                        },
                        EdtExecutorService.getInstance());
    }

    /**
     * Removes the menu entries with command ids 131 and 132 from every context menu of this
     * browser before the menu is shown.
     */
    private static final class InstantPreviewContextMenuHandler extends CefContextMenuHandlerAdapter {
        @Override
        public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
            model.remove(131);
            model.remove(132);
        }
    }

    /**
     * Inner, non-static class because it reads and updates the panel's lastUri, lastArticleId and
     * controller. Each address change falls into exactly one of four branches, checked in order.
     */
    private class InstantPreviewLinksHandler extends CefDisplayHandlerAdapter {
        @Override
        public void onAddressChange(CefBrowser cefBrowser, CefFrame cefFrame, String uriString) {
            // Blank addresses carry nothing to record or resolve.
            if (StringUtil.isEmptyOrSpaces(uriString)) {
                return;
            }

            final URI uri;
            try {
                uri = URI.create(uriString);
            } catch (IllegalArgumentException e) {
                LOG.debug("onAddressChange for illegal URI", e);
                return;
            }

            // URIs without a scheme, and about: URIs, are only recorded and never resolved to an
            // article.
            if (uri.getScheme() == null || JcefHelperKt.isAboutUri(uri)) {
                setLastUrl(uriString);
            } else if (!"localhost".equals(uri.getHost()) && OpenInBrowserAction.ALLOWED_SCHEMES.contains(uri.getScheme())) {
                // external links are opened in the system browser, the preview stays on the previous page
                cefBrowser.stopLoad();
                BrowserUtil.browse(uriString);
                browser.loadURL(getLastUrl());
            } else if (Objects.equals(uri.getPath(), lastUri.getPath())) {
                final String newLastUrl = browser.getCefBrowser().getURL();
                logDebug("Set last URL to: " + newLastUrl);
                setLastUrl(newLastUrl);
            } else {
                // find page in the solution and request to open it
                controller.articleFromUri(uri).thenAcceptAsync(targetArticle -> {
                    if (targetArticle == null) {
                        logDebug("Cannot find article for new URL: " + uriString + "; loading previous page: " + getLastUrl());
                        browser.loadURL(getLastUrl());
                    } else {
                        logDebug("New page requested: " + uriString);
                        requestOpenArticleInEditor(targetArticle);

                        setLastUrl(browser.getCefBrowser().getURL());
                        // Updating lastArticleId here makes later generation events for this
                        // article update the status label and log.
                        lastArticleId = targetArticle.getId();
                    }
                });
            }
        }
    }

    /**
     * Handles three kinds of link in order. A preview URL is turned into a path under the project
     * base path and opened; an interactive URL goes to the build-profile handler together with the
     * last editor; anything else opens in the system browser. With no base path, the preview path
     * is used relative to the empty string.
     */
    private void onExternalLinkActivated(@NotNull String externalUrl) {
        PreviewUrl previewUrl = PreviewUrl.fromUri(externalUrl);

        if (previewUrl != null) {
            String basePath = solution.getIdeaProject().getBasePath();
            if (basePath == null) {
                basePath = "";
            }

            Path filePath = Paths.get(basePath, previewUrl.getPath());
            BrowserUtil.browse(filePath);
        } else if (InteractiveRequestHandlerKt.isInteractiveUrl(externalUrl)) {
            InteractiveRequestHandlerKt.handleBuildProfilesRequest(externalUrl, lastEditor.getEditor(), solution);
        } else {
            BrowserUtil.browse(externalUrl);
        }
    }

    /**
     * The panel holds nothing of its own to release; the browser is registered with the solution
     * separately in the constructor.
     */
    @Override
    public void dispose() {
    }

    /**
     * Re-runs the refresh for the last accepted editor so the preview follows the new product;
     * with no editor yet, needRefresh returns at its first check.
     */
    @Override
    public void onProductSelectionChanged() {
        needRefresh(this.lastEditor);
    }

    private boolean isToolWindowVisible() {
        ToolWindow toolWindow = Writerside.INSTANCE.findArticlePreview(solution.getIdeaProject());
        return toolWindow != null && toolWindow.isVisible();
    }

    @Override
    public void onActiveEditorChanged(@NotNull TextEditor editor) {
        needRefresh(editor);
    }

    /**
     * Checks are ordered from cheapest to costliest: null editor, hidden tool window, editor not
     * the solution's active article editor, then a pin. Only editors that pass all four become
     * lastEditor and are sent on to the module check, the project check and the article lookup.
     */
    @Override
    public void needRefresh(@Nullable TextEditor editor) {
        logDebug(this + ": needRefresh: " + editor + ", editorName: " + (editor == null ? null : editor.getName()));
        if (editor == null) {
            logDebug(this + ": needRefresh: quick return (1)");
            return; // quick return: no editor
        }

        if (!isToolWindowVisible()) {
            logDebug(this + ": needRefresh: quick return (2): toolwindow not visible");
            return; // quick return: not visible
        }

        if (!Objects.equals(editor, EditorUtils.getActiveArticleEditor(solution))) {
            logDebug(this + ": needRefresh: quick return (3) : active for solution: " + EditorUtils.getActiveArticleEditor(solution));
            return; // quick return: not active for particular solution
        }

        if (myPinnedArticleId != null) {
            logDebug(this + ": needRefresh: quick return (4) : pinned for: " + myPinnedArticleId);
            return; // quick return: another article is pinned
        }

        final String fileName = editor.getFile().getName();
        // Recorded before the module and project checks, so a product change re-checks this editor
        // even if those checks rejected it.
        lastEditor = editor;

        final VirtualFile editorFile = editor.getFile();

        if (solution.getModuleForFile(editorFile) == null) {
            logDebug("Stardust model cannot find article for: " + fileName);
            return;
        }

        final Project project = editor.getEditor().getProject();
        if (project == null) {
            logDebug("Project is null: " + fileName);
            return;
        }

        // Callbacks the controller uses to report its decision. requestSwitchPageLater sets
        // lastArticleId before reloading so that the generation events which follow are
        // recognised.
        final InstantPreviewController.PreviewGate previewGate = new InstantPreviewController.PreviewGate() {
            @Override
            public void webNameNotFound(@NotNull String articleId) {
                logDebug("No web name found for: " + fileName);
            }

            @Override
            public void requestSwitchPageLater(@NotNull String articleId, @NotNull String articleWebName) {
                lastArticleId = articleId;
                requestFullBrowserReload(articleWebName);
            }

            @Override
            public boolean webNameIsOpenInBrowser(@NotNull String articleWebName) {
                return InstantPreviewPanel.this.webNameIsOpenInBrowser(articleWebName);
            }
        };

        // The article lookup runs on a pooled thread, and each access to the model is wrapped in a
        // read action when one is needed.
        ApplicationManager.getApplication().executeOnPooledThread(
            () -> {
                @Nullable
                String validArticleId = HelpSolutionProviderKt.withNebula(
                    project,
                    (helpSolutionWrapper) -> {
                        nebula.core.content.article.Article nebulaArticle =
                                ReadActionsKt.fastReadActionIfNeeded(() -> helpSolutionWrapper.findArticle(editorFile));

                        logDebug("Preview requested for: " + fileName + ", article:" + nebulaArticle);

                        if (nebulaArticle == null) {
                            logDebug("No article found for: " + fileName);
                            return null;
                        } else if (ReadActionsKt.fastReadActionIfNeeded(() -> nebulaArticle.isLibrary())) {
                            logDebug("Topic is a library. Preview not supported for: " + fileName);
                            return null;
                        } else {
                            return ReadActionsKt.fastReadActionIfNeeded(() -> nebulaArticle.getId());
                        }
                    }
                );

                if (validArticleId != null) {
                    controller.requestShowArticle(validArticleId, previewGate);
                }
            }
        );
    }

    /**
     * The controller builds the URI for the article's web name; the theme query is added before
     * loading.
     */
    private void requestFullBrowserReload(@NotNull String articleWebName) {
        logDebug("Loading new page: " + articleWebName);
        loadUriWithThemeQuery(controller.getUriForCompiledData(articleWebName));
    }

    /**
     * about: URIs load as they are. Any other URI gets a theme query from the current editor
     * scheme, for example theme=dark for a dark scheme, so the page matches the IDE. Loading
     * happens later on the EDT.
     */
    private void loadUriWithThemeQuery(@NotNull URI uri) {
        URI uriToOpen = JcefHelperKt.isAboutUri(uri) ? uri : UriUtilKt.withQuery(uri, EditorColorsManager.getInstance().isDarkEditor()
                ? "theme=dark"
                : "theme=light");

        ApplicationManager.getApplication().invokeLater(() -> browser.loadURL(uriToOpen.toASCIIString()));
    }

    /**
     * Switches the route inside the already-loaded page through its own script instead of
     * reloading it.
     */
    private void requestPageSwitch(@NotNull String articleWebName) {
        logDebug("Switching page to: " + articleWebName);
        JcefHelperKt.executeJavaScript(browser, "window.pushRouteProgrammatically('" + articleWebName + "');", getLastUrl());
    }

    /**
     * Compares the last path segment of the current browser URL with the web name; for example
     * ".../docs/topic.html?theme=dark" has the path "/docs/topic.html" and the name "topic.html".
     * A URL with no path gives false.
     */
    private boolean webNameIsOpenInBrowser(@NotNull String webName) {
        return Optional.of(URI.create(browser.getCefBrowser().getURL()))
                .map(URI::getPath)
                .map(FilenameUtils::getName)
                .map(webName::equals)
                .orElse(false);
    }

    /**
     * A generation counts for this panel if its article is the one shown now, resolved from the
     * browser URL, or the one last requested. In that case the log and status are rewritten on the
     * EDT. Lookup exceptions are logged after the status update is queued.
     */
    @Override
    public void generationComplete(@NotNull String articleId, long timeSpent, @NotNull List<RuntimeProblem> problems) {
        logDebug("Generation complete: " + articleId + " vs [" + lastArticleId + "]," + timeSpent + "ms, " + problems);

        CompletableFuture<Article> articleFuture = controller.articleFromUri(URI.create(browser.getCefBrowser().getURL()));
        articleFuture.handle((article, exception) -> {
            boolean isCurrentlyPreviewed = article != null && articleId.equals(article.getId());
            boolean isRequestedToLoad = articleId.equals(lastArticleId);

            if (isRequestedToLoad || isCurrentlyPreviewed) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    previewLogPanel.clear();
                    previewLogPanel.printMessage(StardustBundle.message("compilation.compiled", articleId, timeSpent));
                    updateStatus(problems, articleId);
                });
            }

            if (exception != null) {
                LOG.error(exception);
            }

            return CompletableFuture.completedFuture(null);
        });
    }

    /**
     * Only generations for the last requested article switch the label to updating and clear the
     * log.
     */
    @Override
    public void generationStarted(@NotNull String articleId) {
        logDebug("Generation started: " + articleId + " vs [" + lastArticleId + "] -> , matches: " + articleId.equals(lastArticleId));
        if (articleId.equals(lastArticleId)) {
            ApplicationManager.getApplication().invokeLater(() -> {
                statusLabelManager.setStatusPreviewUpdating();
                previewLogPanel.clear();
            });
        }
    }

    /**
     * Re-enables the top panel, which leaves the page as it is. With no problems the log is
     * hidden; otherwise only ERROR severities are counted, so one error and two warnings give
     * errors=1, passed along with the full list of three.
     */
    private void updateStatus(@NotNull List<RuntimeProblem> problemList, @Nullable String currentArticleId) {
        toggleTopPanel(true);

        if (problemList.isEmpty()) {
            statusLabelManager.setPreviewStatusOk();
            previewLogPanel.setVisible(false);
            return;
        }

        long errors = ContainerUtil.count(problemList, problem -> problem.getSeverityLevel().equals(ProblemId.SeverityLevel.ERROR));
        previewLogPanel.printProblemInfo(problemList, currentArticleId);

        statusLabelManager.setPreviewStatusWithErrors(errors, problemList);

        previewLogPanel.setVisible(true);
    }

    /**
     * Any parse failure resets lastUri to about:blank rather than leaving it null or stale.
     */
    private void setLastUrl(@NotNull String url) {
        try {
            lastUri = URI.create(url);
        } catch (Exception e) {
            lastUri = ABOUT_BLANK_URI;
        }
    }

    private @NotNull String getLastUrl() {
        return lastUri.toASCIIString();
    }

    /**
     * Reloads the last accepted page with a theme query matching the new scheme; about:blank
     * reloads without a query.
     */
    @Override
    public void globalSchemeChange(@Nullable EditorColorsScheme scheme) {
        loadUriWithThemeQuery(lastUri);
    }

    /**
     * Opens the article only if it is not already the active editor's file, so links to the
     * current page don't reopen it; the open itself runs later on the EDT.
     */
    private void requestOpenArticleInEditor(@NotNull Article targetArticle) {
        VirtualFile articleFile = targetArticle.getAssociatedFile().getVirtualFile();
        FileEditor activeEditor = EditorUtils.getActiveArticleEditor(solution);

        if (activeEditor == null || !articleFile.equals(activeEditor.getFile())) {
            ApplicationManager.getApplication().invokeLater(() -> targetArticle.openInEditor(false));
        }
    }

    private static void logDebug(@NonNls @NotNull String message) {
        LOG.debug(message);
    }

    @Override
    public String toString() {
        // Used in needRefresh's debug logs; the identity hash and solution name tell apart the
        // panels of different solutions.
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "[" + solution.getName() + "]";
    }

    /**
     * Disabling also hides the log and blanks the browser; enabling changes only the controls and
     * leaves the page alone.
     */
    protected void toggleTopPanel(boolean enabled) {
        pinPreviewAction.setEnabled(enabled);
        copyLinkAction.setLinkActionEnabled(enabled);
        showSearchAction.setSearchActionEnabled(enabled);
        openInBrowserButton.setEnabled(enabled);
        if (!enabled) {
            previewLogPanel.setVisible(false);
            browser.loadURL(ABOUT_BLANK);
        }
    }
}
