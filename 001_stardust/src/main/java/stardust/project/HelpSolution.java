/*
 * Keeps one solution object per IntelliJ project, holding the help modules found under the project
 * root, keyed by name, and tracking which product profile is selected. getInstance creates the
 * object lazily, and the constructor wires DOM, PSI, virtual-file and editor listeners whose
 * lifetime is tied to this disposable, so dispose tears them down. create or createInTestRoot
 * scans the root for module roots, rebuilds helpModules, reloads module aliases and marks the
 * solution initialized only when at least one module was found. The selected product is stored per
 * project, announced through the message bus and a modification tracker, and used to build preview
 * snapshots and cached article web names.
 */
package stardust.project;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScopeBuilder;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Url;
import com.intellij.util.concurrency.Invoker;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomEventListener;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.events.DomEvent;
import com.intellij.util.xml.impl.DomFileElementImpl;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;
import com.intellij.writerside.nebula.services.HelpSolutionProvider;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;
import com.intellij.writerside.nebula.services.InstanceGroupManager;
import com.intellij.writerside.nebula.util.FileSystemUtilKt;
import com.intellij.writerside.onboarding.OnboardingHelperKt;
import com.intellij.writerside.onboarding.ShowWelcomeAction;
import com.intellij.writerside.toolwindow.MainToolWindowContent;
import com.intellij.writerside.toolwindow.ToolWindowHelpersKt;

import io.opentelemetry.api.internal.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import nebula.core.compiler.ArticleWebNames;
import nebula.project.webapp.NebulaSnapshot;
import nebula.util.NebulaProgressIndicator;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.builtInWebServer.BuiltInWebBrowserUrlProviderKt;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import stardust.project.content.article.model.Article;
import stardust.project.content.article.model.ArticleStorage;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.webapp.PreviewBuilderService;
import stardust.ui.instantPreview.IStardustInstantPreview;
import stardust.ui.instantPreview.ScrollListenerService;
import stardust.ui.topic.PresentableTopic;
import stardust.util.DebugLogUtil;
import stardust.util.EditorUtils;
import stardust.util.ImageFileInfo;
import stardust.util.Utils;

/**
 * The central object that represents Writerside solution with all its child modules.
 */
public class HelpSolution extends HelpSolutionComponent implements DomEventListener {

  /**
   * Application-wide user data entry that maps project names to solutions; the constructor adds
   * itself under its project name and dispose removes that entry again.
   */
  public static final Key<Map<String, HelpSolution>> HELP_SOLUTION_KEY = Key.create("STARDUST_HELP_SOLUTION");
  /**
   * One solution per project, filled by getInstance and cleared in dispose; being a concurrent
   * map, computeIfAbsent runs the constructor at most once per project even under concurrent
   * lookups.
   */
  private static final Map<Project, HelpSolution> INSTANCES = new ConcurrentHashMap<>();
  private static final Logger LOG = Logger.getInstance(HelpSolution.class);
  /**
   * Key for the stored id of the last selected product, formed by appending the project name to a
   * fixed prefix, e.g. project "docs" gives "writerside.last.selected.productdocs".
   */
  @NotNull
  @NonNls
  public final String lastSelectedProductKey;
  /**
   * a helper Map to hold all HelpModules in the solution.
   */
  final Map<String, HelpModule> helpModules = new HashMap<>();
  private final Project project;
  private final MessageBusConnection connection;
  private final PsiManager psiManager;
  private final ProductTreeChangeListener psiTreeChangeListener;
  private final MessageBus bus;
  /**
   * Set once in dispose; the editor selection listener and the deferred EDT tasks check it so they
   * do nothing after disposal.
   */
  private boolean isDisposed = false;
  /**
   * Resolved lazily by getCurrentProductPointer; null means "not resolved yet", and
   * invalidateCurrentProduct resets it to null to force a new lookup.
   */
  private ProductProfilePointer myCurrentProductPointer;
  private final PreviewBuilderService myPreviewGenerator;
  /**
   * Incremented only in setCurrentProduct when the selection really changes; the cached article
   * web names depend on it.
   */
  private final SimpleModificationTracker productTreeModificationTracker = new SimpleModificationTracker();
  /**
   * May be null when the project base path has no virtual file; recreateSolutionFrom replaces it
   * with the scanned root.
   */
  private VirtualFile myRoot;
  /**
   * Changed only through setIsInitialized so that the initialization tracker always hears about
   * each new value.
   */
  private final AtomicBoolean myIsInitialized = new AtomicBoolean(false);
  private MainToolWindowContent myMainToolWindowContent;
  private IStardustInstantPreview myInstantPreviewPanel;
  /**
   * Registered with the local file system in the constructor and removed in dispose.
   */
  private final HelpSolutionVirtualFileListener virtualFileListener = new HelpSolutionVirtualFileListener(this);
  private final InitializationTracker initializationTracker = new InitializationTracker();

  @NotNull
  public InitializationTracker getInitializationTracker() {
    return initializationTracker;
  }

  /**
   * Returns true if the solution has already been created.
   */
  public static boolean hasInstantiatedSolution(@NotNull Project project) {
    return INSTANCES.containsKey(project);
  }

  /**
   * requireNonNull throws for a project without a base path, while a base path that has no virtual
   * file yields a null root.
   */
  private HelpSolution(@NotNull Project project) {
    this(project, LocalFileSystem.getInstance().findFileByPath(Objects.requireNonNull(project.getBasePath())));
  }

  private HelpSolution(@NotNull Project project, VirtualFile root) {
    // Registering with the project first means every listener later registered with this object as
    // parent disposable is also released when the project closes.
    Disposer.register(project, this);
    DebugLogUtil.debug("HelpSolution.HelpSolution(): creating HelpSolution object");
    this.project = project;
    myRoot = root;
    if (root == null && LOG.isDebugEnabled()) {
      LOG.debug("Creating a HelpSolution without a root. Base path: " + project.getBasePath());
    }
    // The provider learns the root only when one was found; otherwise recreateSolutionFrom sets it
    // later.
    if (root != null) {
      HelpSolutionProvider.getInstance(project).setSolutionRoot(root);
    }
    bus = project.getMessageBus();

    // make sure the global config directory exists
    Path path = Paths.get(System.getProperty("user.home"), ".writerside");
    File configDirFile = path.toFile();
    // Failure to create the directory is only logged, so construction continues without it.
    if (!configDirFile.exists()) {
      DebugLogUtil.debug("HelpSolution.HelpSolution(): config file is missing, creating new");
      try {
        Files.createDirectories(path);
      }
      catch (IOException e) {
        LOG.info("Exception in HelpSolution.HelpSolution(): Cannot create config directory", e);
      }
    }

    lastSelectedProductKey = "writerside.last.selected.product" + project.getName();

    // Connection owned by this disposable; dispose also disconnects it explicitly.
    connection = project.getMessageBus().connect(this);
    name = project.getName();
    myPreviewGenerator = new PreviewBuilderService(this);
    DebugLogUtil.debug("HelpSolution.HelpSolution(): getting solutions");
    // Reuses the application-wide map if one exists; an entry with the same project name is
    // replaced by this solution.
    var solutions = ApplicationManager.getApplication().getUserData(HELP_SOLUTION_KEY);
    if (solutions == null) {
      DebugLogUtil.debug("HelpSolution.HelpSolution(): solutions map is null, creating new");
      solutions = new HashMap<>();
    }
    solutions.put(getName(), this);
    ApplicationManager.getApplication().putUserData(HELP_SOLUTION_KEY, solutions);

    psiManager = PsiManager.getInstance(project);

    DebugLogUtil.debug("HelpSolution.HelpSolution(): adding event listener");
    // DOM changes reach eventOccured until this object is disposed.
    DomManager.getDomManager(project).addDomEventListener(this, this);
    psiTreeChangeListener = new ProductTreeChangeListener(this);
    psiManager.addPsiTreeChangeListener(psiTreeChangeListener, this);

    DebugLogUtil.debug("HelpSolution.HelpSolution(): subscribing connection to editor open");
    FileEditorManager editorManager = FileEditorManager.getInstance(project);
    ScrollListenerService scrollListenerService = ScrollListenerService.get(project);
    // Editors that are already open get scroll listeners now, and the selected file is reported
    // once, because fileOpened does not fire for them.
    scrollListenerService.setupForAllEditors(this);

    if (editorManager.getSelectedEditor() != null) {
      scrollListenerService.fileChanged(editorManager.getSelectedEditor().getFile());
    }

    // Editor events keep the scroll service and the live preview following the active file.
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      private final ScrollListenerService scrollService = ScrollListenerService.get(project);

      @Override
      public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // The scroll listener is attached to the editor selected for the newly opened file before
        // the file change is reported.
        scrollService.setupListener(source.getSelectedEditor(file), file, HelpSolution.this);
        scrollService.fileChanged(file);
      }

      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // After a close, the editor that is still selected, if it is a text editor, gets a preview
        // refresh request.
        if (source.getSelectedEditor() instanceof TextEditor textEditor) {
          bus.<StardustLivePreviewTracker>syncPublisher(STARDUST_LIVE_PREVIEW_TRACKER).needRefresh(textEditor);
        }
      }

      @Override
      public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        // Selection events arriving after dispose are ignored.
        if (!isDisposed) {
          if (event.getNewEditor() instanceof TextEditor textEditor) {
            bus.<StardustLivePreviewTracker>syncPublisher(STARDUST_LIVE_PREVIEW_TRACKER).needRefresh(textEditor);
          }
          scrollService.fileChanged(event.getNewFile());
        }
      }
    });
    // File system events are delivered to virtualFileListener until this object is disposed.
    LocalFileSystem.getInstance().addVirtualFileListener(virtualFileListener, this);
  }

  public boolean isInitialized() {
    return myIsInitialized.get();
  }

  public void hookMainToolWindowContent(@NotNull MainToolWindowContent mainToolWindowContent) {
    myMainToolWindowContent = mainToolWindowContent;
  }

  public MainToolWindowContent getMainToolWindowManager() {
    // Fails if the main tool window content has not been hooked yet.
    return Objects.requireNonNull(myMainToolWindowContent);
  }

  @TestOnly
  @Nullable
  public MainToolWindowContent findMainToolWindowManager() {
    return myMainToolWindowContent;
  }

  @Nullable
  public IStardustInstantPreview findInstantPreviewPanel() {
    return myInstantPreviewPanel;
  }

  /**
   * Created on the first call and reused afterwards; findInstantPreviewPanel returns null until
   * then.
   */
  @NotNull
  public IStardustInstantPreview findOrCreateInstantPreviewPanel() {
    if (myInstantPreviewPanel == null) {
      myInstantPreviewPanel = IStardustInstantPreview.createForSolution(this);
    }
    return myInstantPreviewPanel;
  }

  public boolean isDisposed() {
    return isDisposed;
  }

  /**
   * Returns the solution root directory.
   * Should not be <code>null</code> after the solution is loaded.
   */
  @Override
  @NotNull
  public VirtualFile getRoot() {
    return myRoot;
  }

  @NotNull
  public static HelpSolution getInstance(@NotNull Project project) {
    // Creates the solution on first access through the one-argument constructor; it holds no
    // modules until create or addHelpModule runs.
    return INSTANCES.computeIfAbsent(project, HelpSolution::new);
  }

  public static void refreshAllPreviewWindows() {
    // Schedules an EDT preview refresh for every solution currently registered.
    INSTANCES.forEach((project, solution) -> solution.refreshPreviewIfAvailable());
  }

  @Nullable
  public static HelpModule moduleFromContext(@NotNull ConvertContext context) {
    // Runs in a read action only if not already inside one, and maps the original file so that a
    // non-physical copy resolves to the same module as the real file.
    return ReadActionsKt.readActionIfNeeded(() -> getInstance(context.getProject()).getModuleForFile(context.getFile().getOriginalFile()));
  }

  @Nullable
  public static HelpModule moduleForPsiElement(@Nullable PsiElement element) {
    // A null or invalid element yields null without looking up the project's solution.
    return ReadActionsKt.readActionIfNeeded(() ->
            element != null && element.isValid() ? getInstance(element.getProject()).getModuleForFile(element.getContainingFile().getOriginalFile()) : null);
  }

  /**
   * Returns a tracker that changes whenever another product is selected.
   */
  public ModificationTracker getCurrentProductModificationTracker() {
    return productTreeModificationTracker;
  }

  /**
   * Adds a Writerside module for the given root to the solution,
   * reusing an existing module with the same name.
   */
  @NotNull
  public HelpModule addHelpModule(@NotNull VirtualFile root) {
    // Modules are keyed by the root directory's name, so a second root with a name already present
    // returns the existing module and its own root is not added.
    var newModule = helpModules.computeIfAbsent(root.getName(), s -> new HelpModule(root, this));
    // Aliases are reloaded only when the snapshot side knows a module of that name.
    HelpSolutionProviderKt.withNebula(project, nebulaSolution -> {
      nebula.core.project.HelpModule apiModule = nebulaSolution.findModuleByName(newModule.getName());
      if (apiModule != null) {
        InstanceGroupManager.getInstance(project).reloadModuleAliases(apiModule);
      }
      return null;
    });
    // Adding any module marks the solution initialized, even if it held no modules before.
    setIsInitialized(true);
    // Listeners are notified synchronously before the preview refresh is scheduled on the EDT.
    bus.<StardustInternalEventsListener>syncPublisher(STARDUST_INTERNAL_EVENTS).helpModuleAdded(newModule);
    refreshPreviewIfAvailable();
    return newModule;
  }

  /**
   * Drops PSI caches and restarts the code analyzer for all files open in editors.
   */
  public void restartCodeAnalyzer() {
    // Nothing happens in unit test mode.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      // runs on EDT
      ApplicationManager.getApplication().invokeLater(() -> {
        // The deferred task can run after the application or the project has been disposed, so it
        // returns early in that case.
        if (ApplicationManager.getApplication().isDisposed()
                || psiManager.getProject().isDisposed()) return;
        // Caches are dropped on the EDT first; the editor scan and analyzer restarts then run on a
        // background thread inside a read action, tied to this disposable.
        psiManager.dropPsiCaches();
        Invoker.forBackgroundThreadWithReadAction(this).invoke(() ->
                Arrays.stream(FileEditorManager.getInstance(getBaseComponent()).getAllEditors())
                        .forEach(editor -> {
                          // Editors without a file, or whose file has no PSI, are skipped.
                          VirtualFile editorFile = editor.getFile();

                          if (editorFile != null) {
                            PsiFile file = psiManager.findFile(editorFile);

                            if (file != null) {
                              DaemonCodeAnalyzer.getInstance(getBaseComponent()).restart(file);
                            }
                          }
                        }));
      });
    }
  }

  /**
   * Returns the list of Writerside modules registered in the solution.
   */
  @NotNull
  public List<HelpModule> getHelpModules() {
    // A copy, so callers cannot change the module map and later changes to it do not affect the
    // returned list.
    return List.copyOf(helpModules.values());
  }

  @NotNull
  public Project getBaseComponent() {
    return project;
  }

  @Override
  @NotNull
  public String getName() {
    return project.getName();
  }

  /**
   * Returns the first module, in map iteration order, whose root is the file itself or one of its
   * ancestors; null input or no match gives null.
   */
  @Nullable
  public HelpModule getModuleForFile(@Nullable VirtualFile file) {
    if (file == null) {
      return null;
    }
    for (HelpModule module : helpModules.values()) {
      if (VfsUtilCore.isAncestor(module.getRoot(), file, false)) {
        return module;
      }
    }
    LOG.debug("Could not find module for file: " + file + ", all modules: " + helpModules.values());
    return null;
  }

  @Nullable
  public HelpModule getModuleForFile(@Nullable PsiFile file) {
    if (file != null && file.isValid()) {
      // For transformed markdown the original markdown file is used, so the module of the source
      // file is returned.
      var soughtFile = Optional.<PsiFile>ofNullable(TransformedMarkdown.findOriginalMarkdownFile(file))
              .orElse(file);
      return getModuleForFile(
              Objects.isNull(soughtFile.getVirtualFile())
                ? soughtFile.getViewProvider().getVirtualFile() // the file exists only in memory
                : soughtFile.getVirtualFile()
      );
    }
    return null;
  }

  @Nullable
  public HelpModule getModuleForFile(@Nullable String file) {
    if (file == null) {
      return null;
    }
    for (HelpModule module : helpModules.values()) {
      if (module.findFileByName(file, null) != null) {
        return module;
      }
    }
    return null;
  }

  @NotNull
  public Set<VirtualFile> findHelpModuleRoots(@NotNull VirtualFile root) {
    // Module roots are searched under the given root while skipping the excluded roots.
    return nebula.core.project.HelpSolutionKt.findHelpModuleRoots(root, getExcludedRoots());
  }

  public void create() {
    // When no project root is found, nothing changes and the solution keeps its current state.
    VirtualFile basePath = FileSystemUtilKt.findProjectRoot(project);
    if (basePath != null) {
      recreateSolutionFrom(basePath);
    }
  }

  /**
   * Create a model from a test project folder.
   */
  @TestOnly
  public void createInTestRoot(@NotNull VirtualFile root) {
    recreateSolutionFrom(root);
  }

  private void recreateSolutionFrom(@NotNull VirtualFile root) {
    // Articles of the previous modules are forgotten before the modules themselves are replaced.
    ArticleStorage.getArticleStorage(project).forgetAllArticles();
    this.myRoot = root;
    HelpSolutionProvider.getInstance(project).setSolutionRoot(root);
    // Modules are rebuilt from scratch; on a name clash the merge function keeps the first module,
    // so a second root with the same directory name is dropped.
    helpModules.clear();
    helpModules.putAll(findHelpModuleRoots(root)
            .stream()
            .map(file -> new HelpModule(file, this))
            .collect(Collectors.toMap(
                    HelpModule::getName,
                    module -> module,
                    (HelpModule m1, HelpModule m2) -> m1)));
    var aliasManager = InstanceGroupManager.getInstance(project);
    // Aliases are reloaded only for modules that the snapshot side knows by the same name.
    HelpSolutionProviderKt.withNebula(project, nebulaSolution -> {
      helpModules.forEach((name, module) -> {
        nebula.core.project.HelpModule apiModule = nebulaSolution.findModuleByName(name);
        if (apiModule != null) {
          aliasManager.reloadModuleAliases(apiModule);
        }
      });
      return null;
    });
    // Initialized only when at least one module root was found; otherwise the flag becomes false
    // and no refresh or notification is sent.
    var initialized = !helpModules.isEmpty();
    setIsInitialized(initialized);
    if (initialized) {
      onSolutionInitialized();
    }
  }

  /**
   * Flag and tracker are updated together, so tracker listeners see the same value that
   * isInitialized returns.
   */
  private void setIsInitialized(boolean initialized) {
    myIsInitialized.set(initialized);
    initializationTracker.notifyTrackerChannel(initialized);
  }

  @Override
  public void dispose() {
    // The disposed flag is set first so pending EDT tasks and selection events stop before the
    // listeners are removed.
    isDisposed = true;
    setIsInitialized(false);
    LocalFileSystem.getInstance().removeVirtualFileListener(virtualFileListener);
    psiManager.removePsiTreeChangeListener(psiTreeChangeListener);
    connection.disconnect();
    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(HELP_SOLUTION_KEY))
            .remove(getName());
    if (myMainToolWindowContent != null) {
      Disposer.dispose(myMainToolWindowContent);
    }
    // Removing the entry lets a later getInstance for the same project build a fresh solution.
    INSTANCES.remove(project);
    super.dispose();
  }

  @Override
  @NotNull
  public MessageBus getMessageBus() {
    return bus;
  }

  @Override
  @NotNull
  public List<ProductProfile> productList() {
    // Products of all modules, flattened in module map order, read under a read action if needed.
    return ReadActionsKt.readActionIfNeeded(() -> helpModules.values()
            .stream()
            .flatMap(module -> module.productList().stream())
            .toList());
  }

  /**
   * Emits a change for the root DOM item of a changed file.
   */
  @Override
  public void eventOccured(@NotNull DomEvent domEvent) {
    // DOM events are ignored until some module exists.
    if (helpModules.isEmpty()) {
      return;
    }
    DomElement originalElement = domEvent.getElement();
    // Only whole-file DOM elements whose original file is still valid are passed on, and only when
    // their root element is a DomItem.
    if (originalElement instanceof DomFileElementImpl<?> fileElement
            && fileElement.isValid() && fileElement.getOriginalFile().isValid()) {
      DomElement rootElement = fileElement.getRootElement();
      if (rootElement instanceof DomItem) {
        SolutionItemChangedUpdateService.getInstance(project).emit(rootElement);
      }
    }
  }

  @Nullable
  public HelpModule getHelpModuleByName(@Nullable String name) {
    if (name == null) {
      return null;
    }
    return helpModules.get(name);
  }

  @Nullable
  public URI getLocalUri(@NotNull VirtualFile file, @Nullable String anchor) {
    try {
      // Takes the first URL from the built-in web server and appends the anchor as a fragment,
      // e.g. ".../topic.html" with anchor "intro" becomes ".../topic.html#intro".
      List<Url> urls = BuiltInWebBrowserUrlProviderKt.getBuiltInServerUrls(file, project, null, true);
      if (urls.isEmpty()) {
        throw new Exception("Built-in server returned no valid URI for " + file.getName());
      }
      var addr = urls.get(0).toExternalForm()
              + (anchor == null ? "" : ("#" + anchor));
      return new URI(addr);
    }
    catch (Exception e) {
      // Any failure, including an empty URL list or a malformed URI, yields null; control-flow
      // exceptions are not logged.
      if (!(e instanceof ControlFlowException)) {
        LOG.info("Exception in HelpSolution.getLocalUri(): Cannot determine URI for " + file.getName(), e);
      }
      return null;
    }
  }

  @NotNull
  @Override
  public GlobalSearchScope getSearchScope() {
    // Search covers the project content scope.
    return ProjectScopeBuilder.getInstance(project).buildContentScope();
  }

  @Override
  public HelpSolution getSolution() {
    return this;
  }

  /**
   * Forgets the current product and notifies listeners on EDT.
   */
  public void invalidateCurrentProduct() {
    // The next getCurrentProduct resolves the product again from the stored id; the notification
    // is deferred to the EDT and dropped if this solution is disposed by then.
    myCurrentProductPointer = null;
    ApplicationManager.getApplication().invokeLater(
            () -> fireCurrentProductChanged(),
            __ -> isDisposed);
  }

  /**
   * Creates a Nebula snapshot for the current product; the caller is responsible for disposing it.
   *
   * @param indicator progress indicator shown while the snapshot is built, allows the user to cancel it.
   * @return the snapshot of the current product, or null if no product is selected.
   */
  public @Nullable NebulaSnapshot createNebulaSnapshotForPreview(ProgressIndicator indicator) {
    // Both a missing pointer and a pointer without a cached product id give null.
    ProductProfilePointer productPointer = getCurrentProductPointer();
    if (productPointer == null) {
      return null;
    }

    String productId = productPointer.getCachedProductId();

    if (productId == null) {
      return null;
    }

    return HelpSolutionProvider.getInstance(getIdeaProject()).createNebulaSnapshot(productId, indicator, true);
  }

  @Nullable
  private ProductProfilePointer getCurrentProductPointer() {
    // Resolution order: the stored id is matched against the products of all modules, and when
    // nothing is stored or nothing matches, the first product of any module is used. Example:
    // stored "p2" with products p1 and p2 gives p2; stored "gone" gives p1. With no products the
    // pointer stays null and the lookup is retried on the next call.
    if (myCurrentProductPointer == null) {
      String lastSelectedId = Utils.getStoredValue(project, lastSelectedProductKey, "");
      if (!StringUtils.isNullOrEmpty(lastSelectedId)) {
        myCurrentProductPointer = getHelpModules().stream()
                .flatMap(module -> module.productList().stream())
                .filter(product -> lastSelectedId.equals(product.getId().getStringValue()))
                .findFirst()
                .map(product -> {
                  LOG.debug("getCurrentProduct(): pointer null, use one from previous session: " + product);
                  return new ProductProfilePointer(this, product);
                })
                .orElseGet(this::findFirstProduct);
      }
      else {
        myCurrentProductPointer = findFirstProduct();
      }

    }
    return myCurrentProductPointer;
  }

  /**
   * Returns the currently selected product, or null if there is none.
   */
  @Nullable
  public ProductProfile getCurrentProduct() {
    ProductProfilePointer pointer = getCurrentProductPointer();
    // Null when no product can be resolved.
    return pointer == null ? null : pointer.dereference();
  }

  @Nullable
  private ProductProfilePointer findFirstProduct() {
    // First product in module and product order, or null when no module declares a product.
    return getHelpModules().stream()
            .flatMap(module -> module.productList().stream())
            .findFirst()
            .map(p -> {
              LOG.debug("getCurrentProduct(): pointer null, previous session product is invalid, use the first topic: " + p);
              return new ProductProfilePointer(this, p);
            })
            .orElse(null);
  }

  public void setCurrentProduct(@Nullable ProductProfile currentProduct) {
    // Null leaves the selection unchanged.
    if (currentProduct == null) {
      return;
    }
    // Selecting the same product again leaves the tracker, stored id and analyzer untouched.
    if (myCurrentProductPointer != null && myCurrentProductPointer.isTheSameAs(currentProduct)) {
      return;
    }
    // Order of steps: replace the pointer, bump the tracker so values cached against it are
    // recomputed, store the id for the next session, restart the analyzer, then notify listeners
    // synchronously.
    myCurrentProductPointer = new ProductProfilePointer(this, currentProduct);
    productTreeModificationTracker.incModificationCount();
    Utils.setStoredValue(project, lastSelectedProductKey, currentProduct.getId().getStringValue());
    restartCodeAnalyzer();
    fireCurrentProductChanged();
  }

  void fireCurrentProductChanged() {
    // Listeners are told even when there is no product; the provider gets the owner id only for a
    // non-null product in a live project.
    ProductProfile current = getCurrentProduct();
    bus.<StardustInternalEventsListener>syncPublisher(STARDUST_INTERNAL_EVENTS).productSelectionChanged(current);
    if (current != null) {
      if (!project.isDisposed()) {
        HelpSolutionProvider.getInstance(project).setProductId(current.getOwnerId());
      }
    }
  }

  void fireModuleInvalidated(Ihp descriptor) {
    bus.<StardustInternalEventsListener>syncPublisher(STARDUST_INTERNAL_EVENTS).solutionDomItemChanged(descriptor);
  }

  void fireModuleRemoved(@NotNull String moduleName) {
    bus.<StardustInternalEventsListener>syncPublisher(STARDUST_INTERNAL_EVENTS).helpModuleRemoved(moduleName);
  }

  /**
   * Get article web names for the current product,
   * or a promise resolved with null if no product is selected.
   */
  @NotNull
  public Promise<ArticleWebNames> promiseArticleWebNames() {
    // Without a product this returns an already resolved null promise and leaves the cache alone;
    // otherwise it returns the promise cached on this solution, recomputed when the dependencies
    // named in ArticleWebNamesProvider change.
    var currentProduct = ReadActionsKt.readActionIfNeeded(this::getCurrentProduct);
    if (currentProduct == null) {
      return Promises.resolvedPromise(null);
    }

    return CachedValuesManager.getManager(project).getCachedValue(this, new ArticleWebNamesProvider(this));
  }

  public List<PresentableTopic> topicList() {
    // A new list with the topics of every module, in module map order.
    return helpModules.values().stream()
            .flatMap(module -> HelpModuleKt.topicList(module).stream())
            .collect(Collectors.toList());
  }

  @Nullable
  public Article findArticle(@Nullable VirtualFile file) {
    // Matching is by file name only, so files with the same name in different directories resolve
    // to the same article.
    return file == null ? null : findArticle(file.getName());
  }

  public List<ImageFileInfo> imageList() {
    return helpModules.values().stream()
            .flatMap(module -> module.imageList().stream())
            .collect(Collectors.toList());
  }

  /**
   * Find an <code>Article</code> instance with the given file name in any module.
   */
  @Nullable
  public Article findArticle(@Nullable String fileName) {
    if (fileName == null) {
      return null;
    }
    // Modules are searched in order over a copied list; the first module that has the article
    // wins.
    for (HelpModule module : getHelpModules()) {
      var result = module.findArticle(fileName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Find the PSI element of an image file by the name of the given file.
   */
  @Nullable
  public PsiFile findImage(@Nullable VirtualFile file) {
    // Matching is by file name only, as with findArticle.
    return file == null ? null : findImage(file.getName());
  }

  /**
   * Find the PSI element of an image file with the given name in any module.
   */
  @Nullable
  public PsiFile findImage(@Nullable String fileName) {
    if (fileName == null) {
      return null;
    }
    // The first module that has an image with this name wins.
    for (HelpModule module : getHelpModules()) {
      var result = module.findImage(fileName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public ProductProfile getProductById(@Nullable String id) {
    if (id == null) {
      return null;
    }
    // Linear search over all products of all modules; when ids repeat, the first match wins.
    for (ProductProfile product : productList()) {
      if (id.equals(product.getId().getStringValue())) {
        return product;
      }
    }
    return null;
  }

  /**
   * Called only from recreateSolutionFrom, after at least one module was found.
   */
  private void onSolutionInitialized() {
    // do the things that require HelpSolution to be fully configured
    refreshPreviewIfAvailable();
    sendSolutionRecreatedNotification();
  }

  public void sendSolutionRecreatedNotification() {
    // Runs later on the EDT in non-modal state and is dropped once the solution or project is
    // disposed; an open onboarding page is reloaded at its start page.
    ApplicationManager.getApplication().invokeLater(() -> {
      bus.<StardustInternalEventsListener>syncPublisher(STARDUST_INTERNAL_EVENTS).solutionRecreated();
      if (OnboardingHelperKt.isOnboardingOpened(getIdeaProject())) {
        ShowWelcomeAction.reloadOnboardingIfOpened(getIdeaProject(), ShowWelcomeAction.TargetPage.STARTING_PAGE);
      }
    }, ModalityState.NON_MODAL, p -> isDisposed() || project == null || project.isDisposed());
  }

  private void refreshPreviewIfAvailable() {
    // On the EDT, forces the preview tool window and asks the live preview to refresh for the
    // active article editor when it is a text editor; dropped once the solution or project is
    // disposed.
    ApplicationManager.getApplication().invokeLater(() -> {
      ToolWindowHelpersKt.forcePreviewToolWindow(project, false);
      FileEditor activeEditorNow = EditorUtils.getActiveArticleEditor(this);
      if (activeEditorNow instanceof TextEditor activeTextEditor) {
        bus.<StardustLivePreviewTracker>syncPublisher(STARDUST_LIVE_PREVIEW_TRACKER).needRefresh(activeTextEditor);
      }
    }, ModalityState.nonModal(), p -> isDisposed() || project == null || project.isDisposed());
  }

  public PreviewBuilderService getPreviewBuilder() {
    return myPreviewGenerator;
  }

  @Override
  @NotNull
  public Project getIdeaProject() {
    return getBaseComponent();
  }

  @Override
  public boolean isValid() {
    // Valid only while not disposed and at least one module is known.
    return !isDisposed && isInitialized();
  }

  /**
   * Computes the promise of article web names for the current product on behalf of
   * CachedValuesManager, together with the dependencies that invalidate it.
   */
  private static class ArticleWebNamesProvider implements CachedValueProvider<Promise<ArticleWebNames>> {
    private final HelpSolution mySolution;

    ArticleWebNamesProvider(@NotNull HelpSolution solution) {
      mySolution = solution;
    }

    @NotNull
    @Override
    public Result<Promise<ArticleWebNames>> compute() {
      // Without a product the cached value is null and depends only on the product tracker, so it
      // is recomputed after the next selection change.
      var currentProduct = mySolution.getCurrentProduct();
      if (currentProduct == null) {
        return new Result<>(null, mySolution.getCurrentProductModificationTracker());
      }

      // Start time for the duration logged when the promise completes.
      var start = LocalDateTime.now();

      // A snapshot is built for the product's owner id; it is disposed in the completion callback,
      // so it stays alive until the web names are processed.
      var snapshot = HelpSolutionProvider.getInstance(mySolution.getIdeaProject()).createNebulaSnapshot(
              ReadActionsKt.fastReadActionIfNeeded(currentProduct::getOwnerId),
              new NebulaProgressIndicator("AllWebNames"),
              true
      );

      var result = snapshot.getArticleWebNames().onProcessed(it -> {
        var spent = Duration.between(start, LocalDateTime.now());
        // A null result is logged as -1 web names.
        var allWebNamesSize = it == null ? -1 : it.allWebNames().size();
        LOG.debug("ArticleWebNames updated in " + spent.toMillis() + "ms, found web names: " + allWebNamesSize);
        Disposer.dispose(snapshot);
      });

      // The descriptor file is looked up in a read action; null when the product has no module or
      // the module has no descriptor.
      var descriptorFile = ReadActionsKt.fastReadActionIfNeeded(() -> {
        var helpModule = currentProduct.getHelpModule();
        if (helpModule != null) {
          var descriptor = helpModule.getDescriptor();
          if (descriptor != null) {
            return descriptor.getContainerFile();
          }
        }
        return null;
      });
      // Dependencies are the product tracker, the file holding the product's XML element and, when
      // found, the descriptor file; a change to any of them recomputes the web names.
      if (descriptorFile != null) {
        return new Result<>(result, mySolution.getCurrentProductModificationTracker(), ReadActionsKt.fastReadActionIfNeeded(() -> Objects.requireNonNull(currentProduct.getXmlElement()).getContainingFile()), descriptorFile);
      }
      return new Result<>(result, mySolution.getCurrentProductModificationTracker(), ReadActionsKt.fastReadActionIfNeeded(() -> Objects.requireNonNull(currentProduct.getXmlElement()).getContainingFile()));
    }
  }
}
