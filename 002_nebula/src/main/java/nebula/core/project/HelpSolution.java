/*
 * Keeps the help modules found under one project root, keyed by module name, and a cache of
 * articles keyed by "moduleName/fileName". create() scans for module roots, reads each root's
 * descriptor to reject pairs of modules that depend on each other, then builds a HelpModule per
 * root and reloads its aliases. Lookups for modules, articles, images and products walk the module
 * map and return the first match. Each instance registers with a parent Disposable and records its
 * creation trace in a static map; dispose() drops modules, articles, the current product and the
 * data cache, then removes that trace.
 */
package nebula.core.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScopeBuilder;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;
import com.intellij.writerside.nebula.services.InstanceGroupManager;
import com.intellij.writerside.nebula.util.DebugUtilKt;
import static nebula.util.DebugLogUtil.debug;
import com.intellij.writerside.nebula.util.FileSystemUtilKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import nebula.core.cache.NebulaDataCache;
import nebula.core.cache.SupernovaDataCache;
import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.Article;
import nebula.core.content.article.BuildProfilesArticle;
import nebula.core.exceptions.HelpSolutionCircularModuleDependenciesException;
import nebula.core.model.RandomIdProvider;
import nebula.core.model.bare.HelpDescriptor;
import nebula.core.model.bare.ModuleNameAndDependencies;
import nebula.core.project.caches.INebulaCacheStorage;
import nebula.util.SdsUtil;
import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpSolution extends HelpSolutionComponent implements AutoCloseable {
  private final static Logger LOG = Logger.getInstance(HelpSolution.class);

  private static final Map<String, Map<String, String>> TEMPLATES =
    new ConcurrentHashMap<>(64, 0.3f, Runtime.getRuntime().availableProcessors());
  /**
   * Plain HashMap keyed by HelpModule name. It is filled only by create() and emptied by
   * forgetAllModules(). Its iteration order is unspecified, so every "first match" lookup below
   * depends on hash order.
   */
  private final Map<String, HelpModule> helpModules = new HashMap<>();
  private final SupernovaDataCache ourDataCache = new SupernovaDataCache();
  @NotNull
  private final Project project;
  private final VirtualFile root;
  /**
   * Set together with currentProductModule by setCurrentProduct, and cleared together with it in
   * dispose().
   */
  private ProductProfile currentProduct;
  private HelpModule currentProductModule;
  // Keyed by "moduleName/fileName".
  private final Map<String, Article> myArticles = new ConcurrentHashMap<>();
  /**
   * Taken from the static counter in onInstanceCreated, so ids start at 1 and rise by one per
   * instance.
   */
  public final int myInstanceId;
  private final String[] creationStackTrace;
  private final RandomIdProvider myRandomIdProvider = new RandomIdProvider();

  /**
   * Registering with the parent first means disposing the parent later disposes this solution too.
   * Callers go through the createNewInstance factories.
   */
  protected HelpSolution(final @NotNull Project project, final @NotNull VirtualFile root, final @NotNull Disposable parent) {
    Disposer.register(parent, this);
    this.project = project;
    this.root = root;
    this.creationStackTrace = DebugUtilKt.dumpStackTraceAsStringArray();
    this.myInstanceId = onInstanceCreated();
    if (LOG.isDebugEnabled()) {
      LOG.debug(this + ": <init>");
    }
  }

  public RandomIdProvider getRandomIdProvider() {
    return myRandomIdProvider;
  }

  @Override
  public String toString() {
    return "HelpSolution:@" + Utils.identityHashString(this) + ":" + super.toString() + "[id=" + this.myInstanceId + "]";
  }

  @Override
  @NotNull
  public VirtualFile getRoot() {
    return root;
  }

  /**
   * The root is looked up from the project; fails if it cannot be found.
   */
  @NotNull
  public static HelpSolution createNewInstance(final @NotNull Project project, final @NotNull Disposable parent) {
    // A null root ends creation with an IllegalStateException instead of building a solution
    // without a root.
    final VirtualFile root = FileSystemUtilKt.findProjectRoot(project);
    if (root == null) {
      throw new IllegalStateException("Project root not found: Unable to get a virtual file for the project root. Maybe the project is not on the specified path?");
    }
    return createNewInstance(project, root, parent);
  }

  @Deprecated
  @NotNull
  public static HelpSolution createNewInstance(final @NotNull Project project) {
    // Uses the project itself as the parent Disposable, so the solution lives until the project is
    // disposed.
    return createNewInstance(project, (Disposable) project);
  }

  @NotNull
  public static HelpSolution createNewInstance(final @NotNull Project project, final @NotNull VirtualFile root, final @NotNull Disposable parent) {
    return new HelpSolution(project, root, parent);
  }

  @Deprecated
  @NotNull
  public static HelpSolution createNewInstance(final @NotNull Project project, final @NotNull VirtualFile root) {
    return createNewInstance(project, root, (Disposable) project);
  }

  /**
   * buildprofiles.xml is always kept. Next comes a cheap text test: the file is kept if its first
   * 1000 characters contain both "<topic" and the schema-location attribute. Otherwise the parsed
   * root tag decides. The file is ignored when there is no root tag, when the root is not named
   * "topic", or when the root declares no local namespaces. For example, a bare "<topic id=...>"
   * with no xmlns declarations is ignored.
   */
  private static boolean shouldIgnoreFile(final @NotNull XmlFile xmlFile) {
    if ("buildprofiles.xml".equals(xmlFile.getName())) {
      return false;
    }
    final Supplier<Boolean> isTopic = () -> {
      final String fullText = xmlFile.getText();
      final String first = StringUtil.first(fullText, 1000, false);
      return first.contains(TOPIC_TAG_START) && first.contains(TOPIC_NAMESPACE_LOCATION_ATTR);
    };
    if (isTopic.get()) {
      return false;
    }
    // Fall back to inspecting the parsed root tag.
    final Supplier<Boolean> skip = () -> {
      final XmlTag root = xmlFile.getRootTag();
      return (root == null || !"topic".equals(root.getName())) || root.getLocalNamespaceDeclarations().isEmpty();
    };
    return skip.get();
  }

  private static final String TOPIC_TAG_START = "<topic";
  private static final String TOPIC_NAMESPACE_LOCATION_ATTR = "xsi:noNamespaceSchemaLocation=";

  /**
   * Returns null for ignored XML files and for files outside every module. Non-XML files skip the
   * ignore test. computeIfAbsent builds at most one Article per key, so later calls return the
   * cached instance.
   */
  @Nullable
  public Article findOrCreateArticleForFile(@NotNull final PsiFile file) {
    final PsiFile original = file.getOriginalFile();
    if ((original instanceof XmlFile && shouldIgnoreFile((XmlFile) original))) {
      return null;
    }
    final HelpModule module = getModuleForFile(file);
    if (module == null) {
      return null;
    }
    final String key = getArticleKeyForFileInModule(module.getName(), file.getName());
    // buildprofiles.xml gets its own article type.
    if (file.getName().equals("buildprofiles.xml")) {
      // The first call for a key fixes the article type. This branch only matters when nothing is
      // cached yet under this key.
      return myArticles.computeIfAbsent(key, (_unchecked) -> new BuildProfilesArticle(module, original));
    }

    return myArticles.computeIfAbsent(key, (_unchecked) -> new Article(module, original));
  }

  @Nullable
  public Article findExistingArticle(@NotNull final String moduleName, @NotNull final String fileName) {
    final String key = getArticleKeyForFileInModule(moduleName, fileName);
    return myArticles.get(key);
  }

  /**
   * Checks the article cache first, then asks the named module. An article found through the
   * module is returned without being added to myArticles.
   */
  @Nullable
  public Article findArticle(@NotNull final String moduleName, @NotNull final String fileName) {
    final Article found = findExistingArticle(moduleName, fileName);
    if (found != null) {
      return found;
    }
    final HelpModule module = getHelpModuleByName(moduleName);
    if (module == null) {
      return null;
    }
    return module.findArticle(fileName);
  }

  @NotNull
  public static String getArticleKeyForFileInModule(@NotNull final String moduleName, @NotNull final String fileName) {
    // For example, ("docs", "intro.topic") gives "docs/intro.topic".
    return moduleName + '/' + fileName;
  }

  @Nullable
  public HelpModule fromPsiElement(final @Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    // The PSI access is wrapped in a read action when one is needed. The module is resolved from
    // the original file of the element's containing file.
    return Utils.readActionIfNeeded(
      () -> getModuleForFile(element.getContainingFile().getOriginalFile())
    );
  }

  @NotNull
  public NebulaDataCache getDataCache() {
    return ourDataCache;
  }

  private void forgetAllModules() {
    // The values are copied and the map is cleared before disposal, so the map is already empty
    // while any module's dispose runs.
    final List<HelpModule> toClose = new ArrayList<>(helpModules.values());
    helpModules.clear();
    for (HelpModule next : toClose) {
      Disposer.dispose(next);
    }
  }

  @NotNull
  public List<HelpModule> getHelpModules() {
    // Returns an unmodifiable snapshot, so callers can iterate it while create() rebuilds the map.
    return List.copyOf(helpModules.values());
  }

  @NotNull
  public Project getBaseComponent() {
    return project;
  }

  @Override
  public @NotNull String getName() {
    return project.getName();
  }

  @Nullable
  public HelpModule getModuleForFile(final @Nullable VirtualFile file) {
    // A disposed solution only logs an error here; the lookup still continues.
    if (isDisposed()) {
      //noinspection DialogTitleCapitalization
      LOG.error("getModuleForFile() called for a disposed HelpSolution: " + this);
    }
    if (file == null) {
      return null;
    }
    for (final HelpModule module : helpModules.values()) {
      // With strict set to false, a module's own root folder also matches. When module roots are
      // nested, which module wins depends on map order.
      if (VfsUtilCore.isAncestor(module.getRoot(), file, false)) {
        return module;
      }
    }
    return null;
  }

  @Nullable
  public HelpModule getModuleForFile(final @Nullable PsiFile file) {
    if (file == null) {
      return null;
    }
    // Transformed markdown is traced back to its original markdown file. When the PSI file has no
    // virtual file, as with in-memory copies, the view provider's virtual file is used.
    final PsiFile psiFileToUse = Optional.ofNullable(TransformedMarkdown.findOriginalMarkdownFile(file)).orElse(file);
    return getModuleForFile((psiFileToUse.getVirtualFile() == null) ? psiFileToUse.getViewProvider().getVirtualFile() : psiFileToUse.getVirtualFile());
  }

  /**
   * Resolves a module by file name: the first module containing a matching file wins.
   */
  @Nullable
  public HelpModule getModuleForFile(final @Nullable String file) {
    if (file == null) {
      return null;
    }
    for (final HelpModule module : helpModules.values()) {
      // The file is matched by name in each module in turn; the first module that finds it is
      // returned.
      final VirtualFile child = module.findFile(file, PathRequirement.of(module.getRoot()));
      if (child != null) {
        return module;
      }
    }
    return null;
  }

  @NotNull
  private Set<VirtualFile> findHelpModulesRoots() {
    debug("findHelpModulesRoots: " + project);
    final List<VirtualFile> excludedRoots = getExcludedRoots();
    debug("excluded roots: " + excludedRoots);
    return HelpSolutionKt.findHelpModuleRoots(root, excludedRoots);
  }

  public void create() throws HelpSolutionCircularModuleDependenciesException, IOException {
    // create() can be run again; modules from an earlier run are disposed first.
    if (!helpModules.isEmpty()) {
      forgetAllModules();
    }
    final Set<VirtualFile> helpModulesRoots = findHelpModulesRoots();
    final Map<String, HelpDescriptor> moduleDescriptors = new HashMap<>();
    for (final VirtualFile moduleRoot : helpModulesRoots) {
      // writerside.cfg takes precedence; project.ihp is read only when it is absent.
      VirtualFile nextModuleFile = moduleRoot.findChild("writerside.cfg");
      if (nextModuleFile == null) {
        // fall back to the alternative module file name.
        nextModuleFile = moduleRoot.findChild("project.ihp");
      }
      if (nextModuleFile == null) {
        LOG.error("Unexpected: invalid module root suggested at " + moduleRoot);
        continue;
      }
      // Empty descriptor files are skipped silently, unlike missing or unparsable ones, which log
      // an error. Their roots still become modules at the putAll below, because modules are built
      // from helpModulesRoots rather than from moduleDescriptors.
      if (nextModuleFile.getLength() == 0) {
        continue;
      }
      final HelpDescriptor nextDescriptor = SdsUtil.readObject(nextModuleFile, HelpDescriptor.class, SdsUtil.DataType.XML);
      if (nextDescriptor == null) {
        LOG.error("Unexpected: cannot parse module file at " + nextModuleFile);
        continue;
      }
      // Descriptors are keyed by folder name, and dependencies are looked up by the same key. A
      // dependency name that matches no folder is skipped.
      moduleDescriptors.put(moduleRoot.getName(), nextDescriptor);
    }
    if (LOG.isDebugEnabled()) {
      debug("moduleDescriptors: " + moduleDescriptors);
    }
    // Only direct two-module cycles are found, where A lists B and B lists A. Longer chains such
    // as A to B to C to A are not checked here.
    final List<Pair<String, String>> circular = new ArrayList<>();
    final Set<Pair<String, String>> checked = new HashSet<>();
    for (final HelpDescriptor descriptor : moduleDescriptors.values()) {
      final ModuleNameAndDependencies thisModule = descriptor.getModule();
      if (thisModule == null) {
        continue;
      }
      final Set<String> dependencies = thisModule.getDependencyNames();
      for (String dependency : dependencies) {
        final HelpDescriptor depDescriptor = moduleDescriptors.get(dependency);
        if (depDescriptor == null) {
          continue;
        }
        final ModuleNameAndDependencies depMmodule = depDescriptor.getModule();
        if (depMmodule == null) {
          continue;
        }
        if (depMmodule.getDependencyNames().contains(thisModule.getName())) {
          final Pair<String, String> p = new Pair<>(dependency, thisModule.getName());
          // Both orders are recorded so a pair is reported once. Example: A is visited first,
          // giving (B,A); both adds succeed and (B,A) is reported. Visiting B gives (A,B), which
          // is already in checked. A module that lists itself gives (A,A); the second add fails,
          // so it is not reported.
          if (checked.add(p) && checked.add(new Pair<>(p.second, p.first))) {
            circular.add(p);
          }
        }
      }
    }
    if (!circular.isEmpty()) {
      throw new HelpSolutionCircularModuleDependenciesException(circular);
    }
    if (LOG.isDebugEnabled()) {
      debug("helpModulesRoots: " + helpModulesRoots);
    }
    // On duplicate names the merge keeps m2, the later module in stream order, matching the "first
    // will be ignored" warning.
    helpModules.putAll(
      helpModulesRoots.stream()
        .map(file -> new HelpModule(file, this))
        .collect(Collectors.toMap(HelpModule::getName, helpModule -> helpModule, (m1, m2) -> {
          LOG.warn("Found 2 modules with the same name: " + m1.toDebugString() + " vs " + m2.toDebugString() + ", first will be ignored");
          return m2;
        })));
    if (LOG.isDebugEnabled()) {
      debug("helpModules: " + helpModules);
    }

    // Aliases are reloaded only after helpModules holds every module built in this run.
    final InstanceGroupManager aliasManager = InstanceGroupManager.getInstance(project);
    for (final HelpModule module : helpModules.values()) {
      aliasManager.reloadModuleAliases(module);
    }
  }

  /**
   * Maps each live instance id to an Exception holding its creation stack. An entry is removed
   * only in dispose(), so undisposed instances stay counted. All access is synchronized on this
   * map.
   */
  private final static HashMap<Integer, Exception> ourTraces = new HashMap<>(100);
  private static final AtomicInteger myNextId = new AtomicInteger(0);

  private static int onInstanceCreated() {
    synchronized (ourTraces) {
      final Exception instanceCreationTrace = new Exception();
      final int id = myNextId.incrementAndGet();
      ourTraces.put(id, instanceCreationTrace);
      if (LOG.isDebugEnabled()) {
        // The map size is logged only on every tenth id, and only when debug logging is on.
        if (id % 10 == 0) {
          LOG.debug("Total traces size: " + ourTraces.size());
        }
      }
      return id;
    }
  }

  private static void onInstanceRemoved(final int id) {
    synchronized (ourTraces) {
      // The assert runs only with assertions enabled. Without them, removing an unknown id does
      // nothing.
      assert ourTraces.containsKey(id) : "ID is lost: " + id;
      ourTraces.remove(id);
    }
  }

  @Override
  public void dispose() {
    if (LOG.isDebugEnabled()) {
      LOG.debug(this + " about to dispose");
    }
    forgetAllModules();
    myArticles.clear();
    currentProduct = null;
    currentProductModule = null;
    ourDataCache.dispose();
    super.dispose();
    onInstanceRemoved(myInstanceId);
  }

  @Override
  @NotNull
  public List<ProductProfile> productList() {
    // Concatenates every module's products in module map order; the list is empty when there are
    // no modules.
    return helpModules.values().stream().flatMap(helpModule -> helpModule.productList().stream()).collect(Collectors.toList());
  }

  @Nullable
  public HelpModule getHelpModuleByName(final @Nullable String name) {
    return name == null ? null : helpModules.get(name);
  }

  @Override
  public @NotNull GlobalSearchScope getSearchScope() {
    return ProjectScopeBuilder.getInstance(project).buildContentScope();
  }

  @NotNull
  public HelpSolution getSolution() {
    return this;
  }

  @Nullable
  public ProductProfile getCurrentProduct() {
    return currentProduct;
  }

  public void setCurrentProduct(@NotNull final String productId) {
    setCurrentProduct(getProductById(productId));
  }

  /**
   * A null or equal product leaves the state unchanged. Otherwise both the product and its module
   * are replaced.
   */
  public void setCurrentProduct(@Nullable final ProductProfile currentProduct) {
    if (currentProduct == null) {
      return;
    }
    if (currentProduct.equals(this.currentProduct)) {
      return;
    }
    this.currentProduct = currentProduct;
    this.currentProductModule = currentProduct.getHelpModule();
  }

  @Nullable
  public HelpModule getCurrentProductModule() {
    return currentProductModule;
  }

  /**
   * This method traverses all modules within the solution.
   */
  @Nullable
  public Article findArticle(@Nullable String fileName) {
    if (fileName == null) {
      return null;
    }
    // Walks a snapshot of the modules; the first module that returns an article wins.
    for (final HelpModule module : getHelpModules()) {
      final Article result = module.findArticle(fileName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * This method traverses all modules within the solution.
   */
  @Nullable
  public PsiFile findImage(@Nullable final VirtualFile file) {
    // Only the file name is used, so an image with the same name in any module can match.
    return (file == null) ? null : findImage(file.getName());
  }

  /**
   * This method traverses all modules within the solution.
   */
  @Nullable
  public PsiFile findImage(@Nullable final String fileName) {
    if (fileName == null) {
      return null;
    }
    for (final HelpModule module : getHelpModules()) {
      final PsiFile result = module.findImage(fileName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Nullable
  public VirtualFile findRelativeFolder(final String iconFolderRelativePath) {
    // The path is resolved against the solution root. A missing path and a plain file both give
    // null.
    final VirtualFile file = root.findFileByRelativePath(iconFolderRelativePath);
    return (file != null && file.isDirectory()) ? file : null;
  }

  @Override
  @Nullable
  public ProductProfile getProductById(@Nullable String id) {
    if (id == null) {
      return null;
    }
    for (final ProductProfile product : productList()) {
      if (id.equals(product.getId())) {
        return product;
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Project getIdeaProject() {
    return getBaseComponent();
  }

  @Override
  public boolean isValid() {
    // True when at least one module is valid; false when there are no modules.
    return ContainerUtil.exists(helpModules.values(), HelpModule::isValid);
  }

  @Nullable
  public ProductProfile getDefaultProduct() {
    final List<HelpModule> helpModuleList = getHelpModules();
    if (helpModuleList.isEmpty()) {
      return null;
    }
    // The first module in map order is used. The result is null when there are no modules or when
    // that module has no products.
    final HelpModule firstModule = helpModuleList.get(0);
    if (firstModule == null) {
      return null;
    }
    final List<ProductProfile> products = firstModule.productList();
    return products.isEmpty() ? null : products.get(0);
  }

  @NotNull
  public INebulaCacheStorage getCacheStorage() {
    // The storage is a project-level service, shared by every solution of the same project.
    return project.getService(INebulaCacheStorage.class);
  }

  @Override
  public void close() throws Exception {
    // allows use in try-with-resources blocks.
    Disposer.dispose(this);
  }
}
