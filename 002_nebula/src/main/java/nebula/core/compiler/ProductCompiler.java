/*
 * Compiles one product of a help solution into HTML pages and build data. The constructor reads
 * build-profile and build-script settings and stores them as user data on the product, where later
 * rendering reads them. compile() runs a fixed sequence: it collects TOC elements, checks rules
 * and duplicates, builds the help TOC, release map, redirects and config.json, and clears the
 * target directory. It then renders the articles in parallel partitions, each with its own
 * HtmlRenderer, and streams each page through a PayloadDeliverer whose promise completes the
 * returned future. Every problem found along the way ends up in the shared GenerationProblems, and
 * the preview methods reuse the same single-article rendering path.
 */
package nebula.core.compiler;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.apidoc.collectors.ApiDocSchemaReferenceCollector;
import com.intellij.writerside.nebula.javascript.MathJaxJs;
import com.intellij.writerside.nebula.project.buildgroups.BuildGroupsOwner;
import com.intellij.writerside.nebula.rendering.collectors.SearchCollector;
import com.intellij.writerside.nebula.services.article.DependenciesCollector;
import com.intellij.writerside.nebula.services.article.DependenciesRecord;
import com.intellij.writerside.nebula.text.ArticleTextChecker;
import com.intellij.writerside.nebula.text.ArticleTextCheckerProblem;
import com.intellij.writerside.nebula.util.LoggerUtilKt;
import com.intellij.writerside.nebula.util.color.ProductCompilerColors;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Pair;

import nebula.core.compiler.assets.Keymaps;
import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.BuildDataCollector;
import nebula.core.compiler.renderer.RenderedElementBasedData;
import nebula.core.compiler.renderer.article.HtmlRenderer;
import nebula.core.compiler.renderer.startingPage.section.SectionPageCollector;
import nebula.core.compiler.report.BaseCompilationResults;
import nebula.core.config.buildprofiles.AnalyticsKt;
import nebula.core.config.buildprofiles.BuildProfiles;
import nebula.core.config.buildprofiles.LlmsTxt;
import nebula.core.config.buildscript.ProductScript;
import nebula.core.config.product.BuildProfilesKt;
import nebula.core.config.product.ConfigJson;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.product.TocElement;
import nebula.core.config.redirects.RedirectRules;
import nebula.core.config.toc.HelpToc;
import nebula.core.content.article.Article;
import nebula.core.content.article.IDPositionMapperRenderCollection;
import nebula.core.content.article.tags.ImageSource;
import nebula.core.model.ModelTagElement;
import nebula.core.problems.MayBeProblem;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.search.index.SearchRecord;
import nebula.util.ReadActionsKt;
import nebula.util.Utils;
import nebula.util.WrapperUtil;
import nebula.util.i18n.NebulaBundle;
import nebula.util.startup.LlmsTxtOptions;
import nebula.util.startup.ProductCompilerBase;
import nebula.util.startup.StartStopOptionsKt;
import nebula.util.startup.StarterStopper;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.CancellablePromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Each instance is bound to one product. The generationProblems and compilationFinished fields are
 * shared with every CompilationResults object its compile() builds.
 */
public class ProductCompiler extends ProductCompilerBase<ProductCompiler.CompilationResults> {

  private static final Logger LOG = Logger.getInstance(ProductCompiler.class);

  public static final String NOINDEX_TAG = "noindex-content";
  public static final String OFFLINE_ARTIFACT_TAG = "offline-docs";
  public static final String NOINDEX_STATUS_ATTR = "status";

  /**
   * Compared with the UTF-8 byte length of the rendered HTML in collectArticleGenerationProblems.
   * A larger page gets a CTT002 problem but is still delivered.
   */
  private static final int MAX_ARTICLE_SIZE = 1_000_000; // in bytes
  /**
   * Used when the build profile has no "web-root" value.
   */
  private static final String DEFAULT_WEB_ROOT = "writerside-documentation/";

  /**
   * Problems are filtered through a filter built from the start-stop options and the product.
   * Problems from the constructor, from compile() and from each rendered article are all added
   * here.
   */
  private final @NotNull GenerationProblems generationProblems;
  /**
   * Written only through the results object's setFinished, with the Boolean that completes the
   * deliverer's promise.
   */
  private boolean compilationFinished;
  final HelpSolution solution;
  /**
   * Built once per compiler and handed to DeliveryFinalizer.
   */
  private final Gson GSON;
  private final @NotNull Application application = ApplicationManager.getApplication();
  /**
   * Assigned in compile() before any article partition starts, because the onProcessed callbacks
   * in compileArticles write every page through it.
   */
  private PayloadDeliverer deliverer;

  /**
   * Returns no builders here; subclasses can override it to add builders that compile() hands to
   * DeliveryFinalizer.
   */
  protected List<ArtifactBuilder> createArtifactBuilders() {
    return Collections.emptyList();
  }

  /**
   * Registers the HelpToc and Keymaps Gson settings on a fresh builder, so each call returns a new
   * Gson instance.
   */
  @NotNull
  public static Gson createPreparedGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    HelpToc.prepareGSON(gsonBuilder);
    Keymaps.prepareGSON(gsonBuilder);
    return gsonBuilder.create();
  }

  public ProductCompiler(
    @NotNull StarterStopper invokedBy,
    @NotNull ProductProfile product
  ) {
    // A compiler built this way is not a preview compiler.
    this(invokedBy, product, false);
  }

  public ProductCompiler(
    @NotNull StarterStopper invokedBy,
    @NotNull ProductProfile product,
    boolean isForPreview
  ) {
    super(invokedBy, product, isForPreview);
    this.solution = product.getOwner().getHelpSolution();
    // The problem filter comes from the invoking options and the product, so the same product can
    // report different problem sets under different options.
    this.generationProblems = new GenerationProblems(
      StartStopOptionsKt.toProblemsFilter(invokedBy.getOptions(), product)
    );
    // The enabled text checkers' problem templates, so that their problems find them while the articles compile.
    ProblemTemplate.getTEMPLATES().putAll(RuntimeProblem.Companion.getTemplatesFromEnabledExtensions(invokedBy.getOptions()));

    // Built after the templates are registered; it has no dependency on them.
    this.GSON = createPreparedGson();

    String webPath = "";
    ModelTagElement productElement = product.getOriginalDeclaration();
    // A missing product declaration or a blank "web-path" both give an empty product part.
    String originWebPath = productElement == null ? null : productElement.getProperty("web-path");
    String webPathProductPart = StringUtil.isEmptyOrSpaces(originWebPath) ? "" : originWebPath;

    // The raw version is kept for the web-path filtering below; buildVersion is the same value
    // with blank mapped to "".
    String version = productElement == null ? null : productElement.getProperty("version");
    String buildVersion = StringUtil.isEmptyOrSpaces(version) ? "" : version;


    HelpModule helpModule = product.getHelpModule();
    String productId = product.getId();
    BuildProfiles profiles = helpModule.getBuildProfiles();

    // Canonical links are off unless the profile sets "generate-canonicals".
    product.putUserData(BuildDataKeys.ContentSettings.BUILD_CANONICALS,
                        profiles.getBoolean(productId, "generate-canonicals", false));
    // The noindex rules are computed by a helper from the build profiles and stored as a map on
    // the product.
    Map<String, Boolean> rules = ProductCompilerKt.getNoIndexRules(this, profiles, productId);
    product.putUserData(BuildDataKeys.NoIndexHandling.USE_NOINDEX_RULES, rules);
    product.putUserData(BuildDataKeys.ContentSettings.IMAGE_PATH_OVERRIDE,
                        profiles.getString(productId, "images-prefix-override"));
    product.putUserData(BuildDataKeys.ContentSettings.USE_VCS, invokedBy.getOptions().isUseVcs());
    product.putUserData(BuildDataKeys.ContentSettings.COLOR_PRESET, profiles.getString(productId, "color-preset", "contrast"));
    // The primary color defaults to "#307FFF" and is passed through getColorValueOrDefault.
    product.putUserData(BuildDataKeys.ContentSettings.PRIMARY_COLOR,
                        ProductCompilerColors.Companion.getColorValueOrDefault(
                          profiles.getString(productId, "primary-color", "#307FFF")
                        ));

    // The optional properties below are stored only when present, so an absent key leaves that
    // user data unset on the product.
    String rawColorValue = profiles.getPropertyValue(productId, "link-color", Function.identity());
    if (rawColorValue != null) {
      product.putUserData(BuildDataKeys.ContentSettings.LINK_COLOR,
                          ProductCompilerColors.Companion.getColorValueOrDefault(rawColorValue));
    }

    // A non-numeric value is turned into null by getIntegerOrNull, so it is skipped rather than
    // failing the build.
    Integer rawContentMaxWidth = profiles.getPropertyValue(productId, "content-max-width", ProductCompiler::getIntegerOrNull);
    if (rawContentMaxWidth != null) {
      product.putUserData(BuildDataKeys.ContentSettings.CONTENT_MAX_WIDTH, rawContentMaxWidth);
    }
    // Boolean.valueOf yields false for any text other than "true" (ignoring case), so a misspelled
    // value is stored as false, not skipped.
    Boolean rawResizableSidebar = profiles.getPropertyValue(productId, "resizable-sidebar", Boolean::valueOf);
    if (rawResizableSidebar != null) {
      product.putUserData(BuildDataKeys.ContentSettings.RESIZABLE_SIDEBAR, rawResizableSidebar);
    }
    Integer rawSidebarWidth = profiles.getPropertyValue(productId, "sidebar-width", ProductCompiler::getIntegerOrNull);
    if (rawSidebarWidth != null) {
      product.putUserData(BuildDataKeys.ContentSettings.SIDEBAR_WIDTH, rawSidebarWidth);
    }
    String rawCustomCss = profiles.getPropertyValue(productId, "custom-css", Function.identity());
    if (rawCustomCss != null) {
      product.putUserData(BuildDataKeys.ContentSettings.CUSTOM_CSS, rawCustomCss);
    }

    // Errors from parsing the favicon sources go to addProblem. Favicons are stored only when at
    // least one source is left.
    MayBeProblem<List<ImageSource>> mayBeCustomFavicons =
      BuildProfilesKt.getManyImageSourceFor(profiles, "custom-favicons", productId);
    if (mayBeCustomFavicons != null) {
      List<ImageSource> customFavicons = mayBeCustomFavicons.unwrapErrors(this::addProblem);
      if (customFavicons != null && !customFavicons.isEmpty()) {
        product.putUserData(BuildDataKeys.BuildProperties.CUSTOM_FAVICONS,
                            new Favicons(customFavicons, product, isForPreview));
      }
    }

    // The current instance is the one whose id equals productId and which passes isCorrect, taken
    // from the first group whose name equals the option's build group id. With no match it is
    // null.
    String buildProductId = invokedBy.getOptions().getBuildGroupId();
    BuildGroupsOwner.Instance curBuildGroup = helpModule.getBuildGroupsOwner().getBuildGroups().stream()
      .filter(g -> Objects.equals(g.getName(), buildProductId))
      .findFirst()
      .flatMap(group -> group.getInstances().stream()
        .filter(i -> Objects.equals(i.getInstanceId(), productId))
        .filter(BuildGroupsOwner.Instance::isCorrect)
        .findFirst())
      .orElse(null);

    // Inside a build group the version is cleared, because the group's URL replaces the versioned
    // web path.
    product.putUserData(BuildDataKeys.ContentSettings.BUILD_VERSION, curBuildGroup != null ? "" : buildVersion);
    // Without a build group, a non-empty version is removed as a path segment. For example,
    // web-path "docs/2.0/guide" with version "2.0" becomes "docs/guide/"; with no version the
    // web-path is kept as is.
    webPathProductPart = curBuildGroup != null ? curBuildGroup.getUrl()
                                               : (buildVersion.isEmpty() ? webPathProductPart
                                                                         : Arrays.stream(webPathProductPart.split("/"))
                                                                           .filter(p -> !p.equals(version))
                                                                           .collect(Collectors.joining("/")) + "/");
    product.putUserData(BuildDataKeys.ContentSettings.WEB_PATH_PRODUCT_PART, webPathProductPart);
    product.putUserData(BuildDataKeys.ContentSettings.BROWSER_EDIT_URL_OVERRIDE, profiles.getContributeUrl(productId));

    // The search UI shows at most 75 hits unless the profile sets "max-search-hits-to-display".
    product.putUserData(BuildDataKeys.BuildProperties.MAX_SEARCH_HITS,
                        profiles.getInteger(productId, "max-search-hits-to-display", 75));
    product.putUserData(BuildDataKeys.BuildProperties.WITH_SITEMAP_PREFIX,
                        profiles.getString(productId, "generate-sitemap-url-prefix"));

    product.putUserData(BuildDataKeys.ContentSettings.WEB_ROOT,
                        profiles.getString(productId, "web-root", DEFAULT_WEB_ROOT));

    product.putUserData(BuildDataKeys.ContentSettings.ANALYTICS_SETUP,
                        AnalyticsKt.analyticsSetup(profiles, productId));

    // The product script may be null, and then both archive flags fall back to false unless the
    // option overrides.
    ProductScript productScript = helpModule.buildScripts().getProductScript(productId);
    product.putUserData(BuildDataKeys.DeliveredArtifacts.WITH_FORMATTED_ZIP,
                        productScript != null && productScript.hasFormattedZip());
    // A non-null forceUniversalArchive option wins and is inverted: TRUE gives false (one
    // universal archive) and FALSE gives true. Only null falls back to the product script.
    boolean withSeparateImagesZip =
      Optional.ofNullable(invokedBy.getOptions().isForceUniversalArchive())
        .map(ProductCompiler::NOT)
        .orElseGet(() -> productScript != null && productScript.hasSeparateImagesZip());
    product.putUserData(BuildDataKeys.DeliveredArtifacts.WITH_SEPARATE_IMAGES_ZIP,
                        withSeparateImagesZip);
  }

  /**
   * Used as a property converter, so a non-integer value becomes null instead of an exception.
   */
  private static @Nullable Integer getIntegerOrNull(String str) {
    try {
      return Integer.valueOf(str);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Null-preserving negation, so a null option stays absent in the Optional chain instead of being
   * unboxed.
   */
  private static @Nullable Boolean NOT(@Nullable Boolean tf) {
    return tf == null ? null : !tf;
  }

  protected final Gson getGSON() {
    return GSON;
  }

  private void addProblem(@NotNull RuntimeProblem problem) {
    this.generationProblems.addProblem(problem);
  }

  /**
   * Each problem goes through addProblem, so the GenerationProblems filter applies to every one.
   */
  private void addProblems(@NotNull Collection<RuntimeProblem> problems) {
    problems.forEach(this::addProblem);
  }

  public @NotNull ProductProfile getProduct() {
    return this.product;
  }

  public @NotNull GenerationProblems getGenerationProblems() {
    return this.generationProblems;
  }

  /**
   * Runs the whole build and returns a future that completes with the results once the deliverer
   * completes its promise. With no articles, it closes the project with exit code 0 and returns an
   * already failed future.
   */
  @Override
  public CompletableFuture<CompilationResults> compile(
    @NotNull String targetPath,
    @NotNull BuildPrinter printer
  ) throws Throwable {
    // Runs first so the MathJax cache is released and the before-compile hook sees the solution
    // before anything is read.
    launchBeforeCompileHook();

    // Rendered pages are written to this temporary directory first; the target directory is
    // handled separately below.
    Path outputDirectory = Files.createTempDirectory("stardust-help-build");
    // Used only to size the article partitions, one partition per processor.
    int corePoolSize = Runtime.getRuntime().availableProcessors();
    HelpModule module = ReadActionsKt.fastReadActionIfNeeded(
      () -> (HelpModule) Objects.requireNonNull(this.product.getModule())
    );

    printer.println(NebulaBundle.message("build.compile.step.collect.toc.elements"));
    List<TocElement> allTocElements = ReadActionsKt.fastReadActionIfNeeded(() -> product.getAllTocElements());

    // The top-level elements are picked out of the full list, and only they are checked for
    // duplicate ids below.
    List<TocElement> topLevelTocElements =
      Utils.readActionIfNeeded(
        () -> TocElement.getAllProdElements(allTocElements));


    Utils.readActionIfNeeded(() -> {
      // Validates the product declaration; its errors and those of all declared descendants are
      // then moved into generationProblems.
      this.product.compliesToRules(true);
      this.addProblems(this.product.getDeclaredDescendantElementsAndSelf().stream()
                         .flatMap(el -> el.getErrors().stream())
                         .collect(Collectors.toList()));
      return null;
    });

    printer.println(NebulaBundle.message("build.compile.step.collect.articles"));
    final GenerationInput generationInput = Utils.readActionIfNeeded(
      () -> GenerationInputImpl.createForProduct(
        this.product, allTocElements
      )
    );
    // A null input and an empty article list are handled the same way.
    if (generationInput == null || generationInput.getArticles().isEmpty()) {
      printer.println(NebulaBundle.message("build.compile.step.collect.articles.no.articles"));
      this.getInvocator().closeProjectAndExit(0);
      return CompletableFuture.failedFuture(new Exception("No articles to compile."));
    }

    // TOC problems found while building the generation input are merged before the duplicate
    // check.
    this.addProblems(generationInput.getTocProblems());

    printer.println(NebulaBundle.message("build.compile.step.verify.articles"));
    // add() returns false from the second occurrence of an id among the top-level elements. For
    // example, top-level ids a, b, a: the second "a" fails, every TOC element with id "a" is
    // collected, distinct removes repeats, and one TOC006 is raised for "a" listing those
    // elements.
    Set<String> dupeTargetDetector = new HashSet<>();
    Utils.readActionIfNeeded(() ->
                               topLevelTocElements.stream()
                                 .filter(el -> !dupeTargetDetector.add(el.getId()))
                                 .flatMap(
                                   el -> allTocElements.stream()
                                     .filter(possibleDupe -> possibleDupe.getId().equals(el.getId()))
                                 )
                                 .distinct()
                                 .collect(Collectors.groupingBy(ModelTagElement::getId))
                                 .forEach((topicId, duplicateElements) -> this.addProblem(
                                   RuntimeProblem.fromTemplate(
                                     ProblemId.TableOfContents.TOC006,
                                     duplicateElements,
                                     topicId
                                   )
                                 ))
    );
    // Collects the problems of the release map, resource mapping, duplicate targets and redirects.
    // It is flushed into generationProblems just before rendering.
    ProblemHolder problemHolder = ProblemHolder.forStartStopOptions(this.getInvocator().getOptions(), this.product);


    printer.println(NebulaBundle.message("build.compile.step.get.help.toc"));
    HelpToc helpToc = this.product.generateHelpToc(generationInput);

    printer.println(NebulaBundle.message("build.compile.step.get.release.map"));
    // The release map receives both article mappings and the resource entries added next.
    ProductProfile.MapJhm releaseMap = ReadActionsKt.readActionIfNeeded(
      () -> this.product.generateReleaseMap(
        generationInput,
        problemHolder
      )
    );

    // Grab all resources
    module.getResourcesFolder().forEach(
      resFolder -> module.findFiles(null, true, Collections.singleton(resFolder))
        .forEach(
          resFile -> {
            String resId = resFolder.getPath().getName() + "/" + resFile.getName();
            releaseMap.addMap(
              new ProductProfile.MapID(resId, resId),
              problemHolder,
              resFile.getName()
            );
          }
        )
    );

    // Find duplicate targets now
    Utils.readActionIfNeeded(
      () ->
        CompilerUtil.processDupes(
          releaseMap.getMaps(),
          ProductProfile.MapID::isGenerated,
          ProductProfile.MapID::getTarget,
          dupe -> {
            // For a duplicate target, the source elements of every map entry with that target are
            // gathered. Entries without a source element are ignored, and INT002 is raised only
            // when at least two distinct source elements share the target.
            Set<ModelTagElement> duplicateExplicitEntryLinks = releaseMap.getMaps().stream()
              .filter(it -> it.getTarget().equals(dupe.getTarget()))
              .map(ProductProfile.MapID::getSourceElement)
              .filter(Objects::nonNull)
              .collect(Collectors.toCollection(HashSet::new));
            if (duplicateExplicitEntryLinks.size() > 1) {
              problemHolder.addProblem(
                RuntimeProblem.fromTemplate(
                  ProblemId.Internal.INT002,
                  duplicateExplicitEntryLinks,
                  dupe.getTarget()
                )
              );
            }
          }
        )
    );


    printer.println(NebulaBundle.message("build.compile.step.get.redirect.list"));
    RedirectRules redirectRulesDom =
      Utils.readActionIfNeeded(
        () -> this.product.getHelpModule().getRedirects()
      );
    // Without redirect rules in the module, a null root is passed on and redirects are still
    // calculated from the TOC.
    ModelTagElement redirectRules = redirectRulesDom == null
                                    ? null
                                    : Utils.readActionIfNeeded(() -> redirectRulesDom.getRoot(this.product.getId()));
    Map<String, Set<String>> redirects = ProductCompilerKt.calculateRedirects(
      Objects.requireNonNull(topLevelTocElements), generationInput, problemHolder, redirectRules
    );

    printer.println(NebulaBundle.message("build.compile.step.compile.config.json"));
    String buildGroupName = this.getInvocator().getOptions().getBuildGroupId();
    // config.json is compiled for the build group from the options, and its errors are merged into
    // generationProblems.
    ConfigJson configJson = this.compileConfigJsonNow(generationInput, buildGroupName);
    this.addProblems(configJson.getErrors());


    Path targetDir = Paths.get(targetPath);
    if (Files.exists(targetDir)) {
      try (Stream<Path> paths = Files.walk(targetDir)) {
        // Reverse order puts deeper paths before their parents, so files and subdirectories are
        // deleted before the directories that hold them, the target itself last. It is then
        // recreated empty.
        paths.sorted(Comparator.reverseOrder()).forEach(
          WrapperUtil.wrapperThrowerConsumer(
            Files::deleteIfExists
          )
        );
      }
    }
    targetDir = Files.createDirectories(targetDir);

    // Give a preliminary list of problems before rendering
    this.addProblems(problemHolder.getProblemsList());

    // The local class can only capture effectively final locals, and targetDir is reassigned
    // above, hence these copies.
    @NotNull ConfigJson finalConfigJson = configJson;
    @NotNull HelpToc finalHelpToc = helpToc;
    @NotNull ProductProfile.MapJhm finalReleaseMap = releaseMap;
    Map<String, Set<String>> finalRedirects = redirects;
    Path finalOutputDirectory = outputDirectory;
    Path finalTargetDir = targetDir;
    GenerationInput finalGenerationInput = generationInput;
    // A view over this compile run. The finished flag lives on the outer compiler, so every
    // results object from the same compiler reports the same value.
    class CompilationResultsImpl implements CompilationResults {
      /**
       * A synchronized set, so registrations and reads from other threads go through one lock.
       */
      private final Set<AbstractRenderer> completedRenderers = Collections.synchronizedSet(new HashSet<>());

      @Override
      public @NotNull ProductProfile getProduct() {
        return ProductCompiler.this.product;
      }

      @Override
      public @NotNull GenerationInput getGenerationInput() {
        return finalGenerationInput;
      }

      @Override
      public @NotNull StarterStopper.StartStopOptions getOptions() {
        return ProductCompiler.this.invokedBy.getOptions();
      }

      @Override
      public @NotNull GenerationProblems getGenerationProblems() {
        return ProductCompiler.this.generationProblems;
      }

      @Override
      public boolean compilationFinished() {
        return ProductCompiler.this.compilationFinished;
      }

      /**
       * Called from the thenApply at the end of compile() with the Boolean that completed the
       * deliverer's promise.
       */
      public void setFinished(Boolean result) {
        ProductCompiler.this.compilationFinished = result;
      }

      @Override
      public @NotNull Set<AbstractRenderer> getCompletedRenderers() {
        return this.completedRenderers;
      }

      @Override
      public @NotNull ConfigJson getConfigJson() {
        return finalConfigJson;
      }

      @Override
      public @NotNull HelpToc getHelpToc() {
        return finalHelpToc;
      }

      @Override
      public @NotNull ProductProfile.MapJhm getReleaseMap() {
        return finalReleaseMap;
      }

      @Override
      public @NotNull Map<String, Set<String>> getRedirects() {
        return finalRedirects;
      }

      @Override
      public @NotNull Path getOutputDirectory() {
        return finalOutputDirectory;
      }

      @Override
      public @NotNull Path getTargetDir() {
        return finalTargetDir;
      }

      /**
       * One renderer per article partition is registered, before that partition starts compiling.
       */
      void registerRenderer(@NotNull AbstractRenderer renderer) {
        this.completedRenderers.add(renderer);
      }
    }
    CompilationResultsImpl compilationResults = new CompilationResultsImpl();

    // Exception and RuntimeException thrown during delivery are logged and recorded as CNF015,
    // with the given location and the throwable's message.
    PayloadDeliverer.ThrowableProcessor throwableProcessor = new PayloadDeliverer.ThrowableProcessor(
      (problemLocation, throwable) -> {
        LOG.warn(throwable);
        this.addProblem(
          RuntimeProblem.fromTemplateWithReadyLocation(
            ProblemId.Config.CNF015,
            problemLocation,
            throwable.getMessage()
          )
        );
      },
      Set.of(Exception.class, RuntimeException.class)
    );

    // Null when the build profiles have no llms.txt entry for this product.
    @Nullable LlmsTxtOptions llmsTxtOptions =
      Utils.readActionIfNeeded(this::createLlmsTxtOptions);

    // Also null when the llms.txt directory cannot be created. The options are then withheld from
    // DeliveryFinalizer, so it never gets options without a compiler.
    @Nullable LlmsTxtCompiler llmsTxtCompiler =
      this.createLlmsTxtCompiler(compilationResults, llmsTxtOptions);

    DeliveryFinalizer deliveryFinalizer = new DeliveryFinalizer(
      compilationResults,
      this.createArtifactBuilders(),
      printer,
      GSON,
      throwableProcessor,
      invokedBy.getOptions().isMultiInstanceBuild(),
      llmsTxtCompiler != null ? llmsTxtOptions : null
    );

    List<Article> articlesList = generationInput.getArticles();
    // Completed by the PayloadDeliverer; the future returned by compile() is derived from it.
    CompletableFuture<Boolean> promise = new CompletableFuture<>();
    this.deliverer =
      new PayloadDeliverer(
        this.getInvocator(),
        outputDirectory.toAbsolutePath().toString(),
        deliveryFinalizer,
        promise
      );

    printer.println(NebulaBundle.message("build.compile.step.compile.articles"));

    // Ceiling of articles divided by processors, at least 1. For example, 10 articles on 4
    // processors gives (9 / 4) + 1 = 3, so Lists.partition makes partitions of 3, 3, 3 and 1.
    int partitionSize = Math.max(1, ((articlesList.size() - 1) / corePoolSize) + 1);
    List<List<Article>> partitionsOfArticles = Lists.partition(articlesList, partitionSize);
    List<Promise<Boolean>> articlePartitionPromises = ContainerUtil.map(
      partitionsOfArticles,
      articlePartition ->
      {
        // Each partition gets its own renderer with an API doc collector, so partitions share no
        // renderer state.
        HtmlRenderer renderer = this.createRendererWithApiDocCollector(generationInput);
        compilationResults.registerRenderer(renderer);
        return compileArticles(renderer, llmsTxtCompiler, generationInput, articlePartition, printer);
      }
    );


    // Each partition is awaited for up to 60 minutes. A timeout, an execution failure or a null
    // result counts as a failed partition.
    boolean allSuccessful = ContainerUtil.and(
      articlePartitionPromises,
      pr -> {
        try {
          return pr.blockingGet(60, TimeUnit.MINUTES) != null;
        }
        catch (TimeoutException | ExecutionException e) {
          return false;
        }
      });
    // Product errors raised while rendering are merged after all partitions have been awaited.
    this.addProblems(this.product.getErrors());

    // Delivery is scheduled only when every partition succeeded; otherwise the deliverer closes
    // the project with a failed status.
    if (allSuccessful) {
      printer.println(NebulaBundle.message("build.compile.step.compile.articles.finished"));
      this.deliverer.scheduleCompilationResultsDelivery();
    }
    else {
      this.deliverer.closeProjectAndExitWithFailedStatus();
    }

    return promise.thenApply(e -> {
      compilationResults.setFinished(e);
      return compilationResults;
    });
  }

  /**
   * Looks up the llms.txt settings for this product in the build profiles; the caller runs it
   * inside a read action.
   */
  private @Nullable LlmsTxtOptions createLlmsTxtOptions() {
    LlmsTxt llmsTxtForProduct =
      nebula.core.config.buildprofiles.BuildProfilesKt.findLlmsTxtForProduct(
        this.product.getHelpModule().getBuildProfiles(),
        this.product.getId()
      );

    if (llmsTxtForProduct == null) {
      return null;
    }

    return llmsTxtForProduct.toLlmsTxtOptions();
  }

  /**
   * Files.createDirectory fails if the directory already exists or its parent is missing. The
   * IOException is logged and null is returned, so the build continues without .txt output.
   */
  private @Nullable LlmsTxtCompiler createLlmsTxtCompiler(CompilationResults compilationResults, @Nullable LlmsTxtOptions llmsTxtOptions) {
    if (llmsTxtOptions == null) {
      return null;
    }

    try {
      Path llmsTxtTargetDirectory =
        compilationResults.getOutputDirectory().resolve(llmsTxtOptions.getDirectoryName());
      Files.createDirectory(llmsTxtTargetDirectory);

      return new LlmsTxtCompiler(compilationResults, llmsTxtOptions, llmsTxtTargetDirectory, product);
    }
    catch (IOException exn) {
      LOG.warn("Failed to create a directory: " + llmsTxtOptions.getDirectoryName(), exn);
    }

    return null;
  }

  /**
   * Releases the MathJax cache and passes the solution to the optional before-compile hook. Both
   * compile() and the preview entry points call it first.
   */
  private void launchBeforeCompileHook() {
    MathJaxJs.Companion.getInstance().releaseCache();

    Optional.ofNullable(this.invokedBy.getOptions().getBeforeCompileHook())
      .ifPresent(hook -> hook.accept(this.product.getHelpSolution()));
  }

  private HtmlRenderer createRenderer(
    @NotNull GenerationInput generationInput
  ) {
    return new HtmlRenderer(
      this.product,
      generationInput,
      this.getInvocator().getOptions()
    );
  }

  /**
   * Adds an ApiDocSchemaReferenceCollector to a plain renderer. compile() uses it for each
   * partition, while the preview path uses createRenderer directly.
   */
  private HtmlRenderer createRendererWithApiDocCollector(
    @NotNull GenerationInput generationInput
  ) {
    HtmlRenderer renderer = this.createRenderer(generationInput);
    ApiDocSchemaReferenceCollector apiDocSchemaReferenceCollector =
      new ApiDocSchemaReferenceCollector(renderer);
    renderer.addCollector(apiDocSchemaReferenceCollector);

    return renderer;
  }

  /**
   * Renders one partition's articles in order with a single renderer. The returned promise
   * resolves to true once all of them are processed.
   */
  private Promise<Boolean> compileArticles(
    @NotNull HtmlRenderer renderer,
    @Nullable LlmsTxtCompiler llmsTxtCompiler,
    @NotNull GenerationInput generationInput,
    @NotNull List<Article> elements,
    BuildPrinter printer
  ) {
    return ProductCompilerCoroutineSupport.getInstance()
      .promiseAllProcessedInOrder(
        elements,
        article ->
        {
          @NotNull String articleId = article.getId();
          // An article without a web name throws NullPointerException here, inside the per-article
          // function.
          @NotNull String targetHtmlFileName = Objects.requireNonNull(generationInput.findWebName(articleId));
          return this.promiseRenderOneArticle(renderer, article, targetHtmlFileName)
            .onError(e -> {
              ModelTagElement articleRoot = Utils.readActionIfNeeded(
                () -> article.getRoot(this.product)
              );
              RuntimeProblem error = articleRoot == null
                                     ? RuntimeProblem.fromTemplate(ProblemId.Internal.INT004)
                                     : RuntimeProblem.fromTemplate(ProblemId.Internal.INT004, articleRoot);
              this.addProblem(error);
              printer.printArticleFailed(articleId, targetHtmlFileName);
              LoggerUtilKt.safeDebugLogException(LOG, "onError for " + targetHtmlFileName, e);
            })
            .onSuccess(r -> {
              // A bare ".html" name has no base name. promiseRenderOneArticle records CNF025 for
              // it, and here it is reported as failed even though a page is produced.
              if (targetHtmlFileName.equals(".html")) {
                printer.printArticleFailed(articleId, targetHtmlFileName);
              }
              else {
                printer.printArticleCompiled(articleId, targetHtmlFileName);
              }
            })
            .onProcessed(r -> {
              if (LOG.isDebugEnabled()) {
                LOG.debug("onProcessed:" + targetHtmlFileName);
              }

              // onProcessed runs on success and on failure. With no rendered article, the literal
              // "<error>" is written so the file still exists.
              byte[] payload = Optional.ofNullable(r)
                .map(RenderedArticle::getRender)
                .orElse("<error>")
                .getBytes(StandardCharsets.UTF_8);

              this.deliverer.writePayload(targetHtmlFileName, payload);
              if (llmsTxtCompiler != null) {
                // Every ".html" in the name is replaced; for example, "guide.html" becomes
                // "guide.txt".
                String txtName = targetHtmlFileName.replace(".html", ".txt");
                boolean txtFileCompiled = llmsTxtCompiler.compile(article, txtName);

                if (!txtFileCompiled) {
                  printer.printArticleFailed(articleId, txtName);
                }
              }
            });
        }
      )
      .then(results -> true);
  }

  /**
   * Delegates to the preview path with one id. An unknown id throws IllegalArgumentException there
   * before orElseThrow is reached.
   */
  public Promise<RenderedArticle> promiseCompileOneArticle(
    @NotNull GenerationInput fullInput,
    @NotNull String articleId
  ) {
    return this.promiseCompilePreviewArticles(fullInput, List.of(articleId)).values().stream()
      .findFirst()
      .orElseThrow();
  }

  public Map<String, Promise<RenderedArticle>> promiseCompilePreviewArticles(
    @NotNull GenerationInput fullInput,
    @NotNull List<@NotNull String> articleIds
  ) {
    this.launchBeforeCompileHook();

    HtmlRenderer renderer = this.createRenderer(fullInput);
    // One preview renderer serves every requested id in this call.
    renderer.markAsPreviewRenderer();

    final HashSet<String> duplicates = new HashSet<>();
    // Drops repeated ids but keeps the first order. Collectors.toMap below throws on duplicate
    // keys.
    articleIds = articleIds.stream().filter(duplicates::add).toList();


    List<Pair<String, Promise<RenderedArticle>>> promises = ContainerUtil.map(
      articleIds,
      articleId -> {
        // An unknown id throws from inside the map, so the whole call fails before any map is
        // returned.
        Article article = fullInput.findArticleForId(articleId);
        if (article == null) {
          throw new IllegalArgumentException("Couldn't find article: " + articleId);
        }

        CancellablePromise<RenderedArticle> renderingPromise = this.promiseRenderOneArticle(
          renderer, article, fullInput.findWebName(articleId)
        );
        return new Pair<>(
          articleId,
          renderingPromise
            .onError(err -> LoggerUtilKt.safeErrorLogException(LOG, err))
            .then(renderedArticle -> {
              // After rendering, section page data, the article's location index, search records
              // and dependency records are read from the renderer's collectors and attached to the
              // result.
              List<RenderedElementBasedData> additionalData = collectAdditionalData(renderer, SectionPageCollector.COLLECTOR_KEY);

              List<Object> extraData = new ArrayList<>();

              @Nullable IDPositionMapperRenderCollection positionMappingDataCollector =
                renderer.getCollector(IDPositionMapperRenderCollection.class);
              if (positionMappingDataCollector != null) {
                article.setLocationIndex(positionMappingDataCollector.getStoredData());
              }

              @Nullable SearchCollector searchCollector = renderer.getCollector(SearchCollector.class);
              if (searchCollector != null) {
                // List.copyOf takes an immutable snapshot of the search records at this point.
                List<SearchRecord> searchData = List.copyOf(searchCollector.getRecords());
                extraData.addAll(searchData);
              }

              @Nullable BuildDataCollector<DependenciesRecord> depsCollector =
                renderer.getCollector(DependenciesCollector.COLLECTOR_KEY);
              if (depsCollector != null) {
                extraData.addAll(depsCollector.getStoredData());
              }

              return renderedArticle.withMoreData(additionalData, extraData);
            })
        );
      }
    );

    return promises.stream()
      .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));
  }

  /**
   * Concatenates the stored data of the collectors for the given keys, in key order, skipping keys
   * the renderer has no collector for.
   */
  @SafeVarargs
  private static List<RenderedElementBasedData> collectAdditionalData(
    HtmlRenderer renderer,
    Key<? extends RenderedElementBasedData> @NotNull ... keys
  ) {
    List<RenderedElementBasedData> additionalData = new LinkedList<>();

    for (Key<? extends RenderedElementBasedData> next : keys) {
      BuildDataCollector<? extends RenderedElementBasedData> collector = renderer.getCollector(next);
      if (collector != null) {
        additionalData.addAll(collector.getStoredData());
      }
    }

    return additionalData;
  }

  /**
   * Runs the before-compile hook, then builds the help TOC inside a read action.
   */
  public @Nullable HelpToc compileHelpTocNow(
    @NotNull GenerationInput input
  ) {
    this.launchBeforeCompileHook();
    return Utils.readActionIfNeeded(() -> this.product.generateHelpToc(input));
  }

  /**
   * Builds the help TOC in a non-blocking read action on the application executor. It expires with
   * the help solution and does not run the before-compile hook.
   */
  public CancellablePromise<HelpToc> promiseHelpToc(
    @NotNull GenerationInput input
  ) {
    Callable<HelpToc> call = () -> this.product.generateHelpToc(input);
    return ReadAction.nonBlocking(call)
      .expireWith(this.product.getHelpSolution())
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * Throws NullPointerException if the product returns no config.json.
   */
  public @NotNull ConfigJson compileConfigJsonNow(GenerationInput generationInput, @Nullable String buildGroupName) {
    return Objects.requireNonNull(
      Utils.readActionIfNeeded(() -> this.product.getConfigJson(this.isForPreview, generationInput, buildGroupName))
    );
  }

  /**
   * Same as compileConfigJsonNow but asynchronous, always with no build group name, and expiring
   * with the help solution.
   */
  public CancellablePromise<ConfigJson> promiseConfigJson(GenerationInput generationInput) {
    Callable<ConfigJson> call = () -> this.product.getConfigJson(this.isForPreview, generationInput, null);
    return ReadAction.nonBlocking(call)
      .expireWith(this.product.getHelpSolution())
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * Rejects at once when the article root cannot be read. Otherwise it checks rules, then renders
   * in a non-blocking read action and collects problems on success.
   */
  private CancellablePromise<RenderedArticle> promiseRenderOneArticle(
    @NotNull HtmlRenderer renderer,
    @NotNull Article article,
    @NotNull String targetHtmlFileName
  ) {
    String articleId = article.getId();

    ModelTagElement articleRoot =
      Utils.readActionIfNeeded(
        () -> article.getRoot(this.product)
      );
    if (articleRoot == null) {
      return Promises.rejectedCancellablePromise(articleId + " is corrupted.");
    }

    // Duplicate element id problems are computed before rendering and added to the render's
    // problem holder inside the callable.
    List<RuntimeProblem> duplicateProblems = ProductCompilerKt.collectDuplicatedElementIdProblems(article, this.product);

    Utils.readActionIfNeeded(
      () -> articleRoot.compliesToRules(true)
    );

    // ReadAction.nonBlocking can cancel and rerun this callable when a write action starts, so it
    // builds its result only from fresh values.
    Callable<RenderedArticle> call = () -> {
      String renderedArticleString = renderer.process(articleRoot);
      // Starts the article's holder from the problems the renderer reported for this render.
      ProblemHolder holder = renderer.getProblemsAndClear();
      duplicateProblems.forEach(holder::addProblem);
      if (targetHtmlFileName.equals(".html")) {
        RuntimeProblem problem =
          RuntimeProblem.fromTemplate(ProblemId.Config.CNF025, articleRoot, articleId);
        holder.addProblem(problem);
      }

      // Text checkers run only when the registry flag is on and the options enable that checker's
      // id. An exception from one checker is logged and the remaining checkers still run.
      if (ArticleTextChecker.isEnabledInRegistry()) {
        for (ArticleTextChecker checker : ArticleTextChecker.getEP_NAME().getExtensionList()) {
          if (this.invokedBy.getOptions().isTextCheckerEnabled(checker.getId())) {
            try {
              List<ArticleTextCheckerProblem> problems = checker.check(article, this.product);
              for (ArticleTextCheckerProblem problem : problems) {
                problem.addToProblemHolder(holder);
              }
              // Logs the holder's whole problem list after each enabled checker, including
              // problems from rendering.
              LOG.info(holder.getProblemsList().toString());
            }
            catch (Throwable exn) {
              LoggerUtilKt.safeWarnLogException(LOG, checker.getId() + ": Exception thrown: ", exn);
            }
          }
        }
      }

      BuildDataCollector<DependenciesRecord> depsCollector =
        renderer.getCollector(DependenciesCollector.COLLECTOR_KEY);

      RenderedArticle renderedArticle =
        new RenderedArticle(articleId, article, renderedArticleString, holder);

      // Without a dependencies collector the bare result is returned; otherwise a copy of its
      // records is attached.
      if (depsCollector == null) {
        return renderedArticle;
      }

      return renderedArticle.withMoreData(
        new ArrayList<>(),
        new ArrayList<>(depsCollector.getStoredData())
      );
    };

    // Expiring with the article's help solution cancels the render if the solution is disposed.
    CancellablePromise<RenderedArticle> result = ReadAction.nonBlocking(call)
      .expireWith(article.getHelpSolution())
      .submit(AppExecutorUtil.getAppExecutorService());

    // Problems are collected only for successful renders; failures are reported by the callers'
    // error handlers.
    return result.onSuccess(
      r -> this.collectArticleGenerationProblems(r, articleRoot, articleId)
    );
  }

  /**
   * Combines the errors of the root and all its descendants with three checks. Pages over
   * MAX_ARTICLE_SIZE get CTT002, a title equal to the TOC element's "toc-title" gets TOC007, and a
   * root id that matches the file name neither with nor without its extension gets MRK004. All are
   * added to generationProblems together with the render's own problems.
   */
  private void collectArticleGenerationProblems(
    @NotNull RenderedArticle renderedArticle,
    @NotNull ModelTagElement articleRoot,
    @NotNull String articleId
  ) {
    List<RuntimeProblem> errors = ReadActionsKt.fastReadActionIfNeeded(
      () -> {
        List<RuntimeProblem> articleErrors = new ArrayList<>(articleRoot.getErrors());
        articleErrors.addAll(
          articleRoot.getDescendantElementsAsList().stream()
            .flatMap(el -> el.getErrors().stream())
            .toList()
        );
        return articleErrors;
      }
    );

    // Measured in UTF-8 bytes, so non-ASCII text counts more than one byte per character.
    final int articleSizeBytes = renderedArticle.getRender().getBytes(StandardCharsets.UTF_8).length;
    if (articleSizeBytes > MAX_ARTICLE_SIZE) {
      errors.add(RuntimeProblem.fromTemplate(ProblemId.Content.CTT002, articleRoot));
    }

    ModelTagElement tocElement = Utils.readActionIfNeeded(() -> this.product.findTocByTopic(articleId));
    if (tocElement != null) {
      Boolean isFirstTocTitle = ReadActionsKt.readActionIfNeeded(
        () -> {
          String title = articleRoot.getTitle();
          return title != null && title.equals(tocElement.getProperty("toc-title"));
        }
      );
      if (isFirstTocTitle) {
        errors.add(RuntimeProblem.fromTemplate(ProblemId.TableOfContents.TOC007, tocElement));
      }
    }
    @NotNull String articleRootId = ReadActionsKt.fastReadActionIfNeeded(articleRoot::getId);
    String fileName = ReadActionsKt.fastReadActionIfNeeded(
      () -> articleRoot.getContainerFile().getName()
    );
    // For example, file "intro.topic" accepts id "intro.topic" or "intro"; id "start" gets MRK004.
    if (!articleRootId.equals(fileName) && !articleRootId.equals(FilenameUtils.removeExtension(fileName))) {
      errors.add(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK004, articleRoot));
    }

    ProblemHolder articleProblemHolder = renderedArticle.getProblems();
    this.addProblems(errors);
    this.addProblems(articleProblemHolder.getProblemsList());
  }

  /**
   * The view of one compile run that compile() hands to DeliveryFinalizer and LlmsTxtCompiler.
   */
  public interface CompilationResults extends BaseCompilationResults {

    @NotNull GenerationInput getGenerationInput();

    @NotNull
    Set<AbstractRenderer> getCompletedRenderers();

    @NotNull
    ProductProfile.MapJhm getReleaseMap();

    @NotNull
    Map<String, Set<String>> getRedirects();

    @NotNull ConfigJson getConfigJson();

    @NotNull
    HelpToc getHelpToc();

    @NotNull
    Path getOutputDirectory();

    @NotNull
    Path getTargetDir();

    @NotNull GenerationProblems getGenerationProblems();
  }
}
