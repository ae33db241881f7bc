/*
 * Builds and holds the lookup tables that generation needs for one product: which articles exist,
 * their web file names, which TOC element owns each article, and the previous/next page order.
 * Static factories store each TOC's own title in user data, split the TOC list into production
 * elements and jump redirects, then construct the instance. The constructor resolves articles for
 * production TOCs and, for preview, adds the build-profiles and synthetic articles. The factory
 * then registers redirects and the ordering and calls complete(), which links neighbours,
 * publishes the result into the product's user data and validates web names.
 */
package nebula.core.compiler;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.writerside.nebula.services.article.SyntheticArticleManager;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import nebula.core.config.buildprofiles.BuildProfiles;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.product.TocElement;
import nebula.core.content.article.Article;
import nebula.core.content.article.ArticleTocMetadata;
import nebula.core.content.article.ArticleTocMetadataKt;
import nebula.core.content.article.BuildProfilesArticle;
import nebula.core.content.article.DirectTocMetadata;
import nebula.core.project.HelpModule;
import nebula.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class GenerationInputImpl implements GenerationInput {
    private final ProductProfile myProduct;
    private boolean isForPreview;
    private ArticlesOrdering myOrdering = ArticlesOrdering.UNORDERED;
    private final ArticleWebNames.Impl articleWebNames = new ArticleWebNames.Impl();

    /**
     * Keyed by article ID in insertion order, so getArticles lists articles in registration order;
     * a later article with the same ID replaces the earlier one but keeps the earlier position.
     */
    private final Map<String, Article> myArticles = new LinkedHashMap<>();
    private final Map<Article, TocElement> myArticle2Toc = new HashMap<>();
    private final Map<String, Article> myToc2Article = new HashMap<>();
    /**
     * Maps TOC element ID to the previous element in the help system.
     */
    private final Map<String, @Nullable TocElement> myPrevTocs = new HashMap<>();
    /**
     * Maps TOC element ID to the next element in the help system.
     */
    private final Map<String, @Nullable TocElement> myNextTocs = new HashMap<>();
    /**
     * Production TOC elements that got an article, in registration order; this list drives
     * prev/next linking and the ordering built in createForTocs.
     */
    private final List<TocElement> myTocElementsWithArticles = new ArrayList<>();

    private final List<RuntimeProblem> myTocProblems = new ArrayList<>();

    /**
     * Lazy, so collectArticlesMetadata runs and reports its REF006 problems only once, however
     * often getMetadata is called.
     */
    private final NonNullNebulaLazy<@NotNull Map<TocElement, ArticleTocMetadata>> metadataMap;

    private GenerationInputImpl(ProductProfile product, boolean isForPreview, @NotNull List<TocElement> productionTocs) {
        myProduct = product;
        this.isForPreview = isForPreview;

        // Must be assigned before registerProductionTocElements, which reads it through
        // getMetadata and so forces it during construction.
        metadataMap = new NonNullNebulaLazy<>(() -> collectArticlesMetadata(productionTocs));

        registerProductionTocElements(productionTocs, product.getLocale().toLocale());

        // Preview-only articles get web names and IDs but are never added to
        // myTocElementsWithArticles, so they have no TOC, no prev/next neighbours and no place in
        // the ordering.
        if (isForPreview) {
            HelpModule helpModule = product.getModule();

            @Nullable BuildProfiles buildProfiles = product.getBuildProfiles();
            if (buildProfiles != null) {
                BuildProfilesArticle buildProfilesArticle = new BuildProfilesArticle(helpModule, buildProfiles.getPsiFile());

                myArticles.put(buildProfilesArticle.getId(), buildProfilesArticle);
                this.articleWebNames.register(new DirectTocMetadata(buildProfilesArticle), buildProfilesArticle.getWebName());
            }

            @NotNull Project project = helpModule.getIdeaProject();
            List<Article> syntheticArticles = SyntheticArticleManager.getInstance(project).getSyntheticArticles(helpModule);
            for (Article syntheticArticle : syntheticArticles) {
                @Nullable String webName = syntheticArticle.getWebName();
                // A synthetic article without a web name is skipped entirely and cannot be found
                // by ID.
                if (webName != null) {
                    myArticles.put(syntheticArticle.getId(), syntheticArticle);
                    this.articleWebNames.register(new DirectTocMetadata(syntheticArticle), webName);
                }
            }
        }
    }

    @NotNull
    @TestOnly
    public static GenerationInput createEmptyInputForTesting(ProductProfile product, boolean forPreview) {
        // Even with no TOC elements, a preview input still registers the build-profiles and
        // synthetic articles.
        GenerationInputImpl result = new GenerationInputImpl(product, forPreview, Collections.emptyList());
        return result.complete();
    }

    @NotNull
    public static GenerationInput createForProduct(@NotNull ProductProfile product) {
        return createForProduct(product, false);
    }

    @NotNull
    public static GenerationInput createForProduct(@NotNull ProductProfile product, @NotNull List<TocElement> allTocElements) {
        return createForProduct(product, false, allTocElements);
    }

    @NotNull
    public static GenerationInput createForProduct(@NotNull ProductProfile product, boolean isForPreview) {
        List<TocElement> allTocElements = product.getAllTocElements();
        ProgressManager.checkCanceled();
        return createForProduct(product, isForPreview, allTocElements);
    }

    @NotNull
    public static GenerationInput createForProduct(@NotNull ProductProfile product, boolean isForPreview, @NotNull List<TocElement> allTocElements) {
        // Every TOC, redirects included, first gets its own TOC title under the product's service
        // key; associateViaUserData later replaces this for TOCs that resolve to an article, using
        // the article title when the TOC title is blank.
        for (TocElement nextToc : allTocElements) {
            ProgressManager.checkCanceled();
            //noinspection UnstableApiUsage
            nextToc.putUserData(product.getServiceKey(), nextToc.getLocalTocSpecificTitle());
        }

        List<TocElement> prodTocElements = TocElement.getAllProdElements(allTocElements);
        List<TocElement> jumpRedirects = TocElement.getAllJumpRedirects(allTocElements);

        return createForTocs(product, isForPreview, prodTocElements, jumpRedirects);
    }

    @NotNull
    private static GenerationInput createForTocs(@NotNull ProductProfile product, boolean isForPreview,
                                                 @NotNull List<TocElement> productionTocs, @NotNull List<TocElement> jumpRedirects) {
        // Order matters: the constructor fills myTocElementsWithArticles before the ordering
        // captures it, and complete() must run last, after redirects are registered, so validation
        // sees every web name.
        GenerationInputImpl result = new GenerationInputImpl(product, isForPreview, productionTocs);
        result.registerJumpRedirects(jumpRedirects, product.getLocale().toLocale());
        result.registerOrdering(new ArticlesOrdering.ByListOfTocElements(result, result.getTocElementsWithArticles()));

        return result.complete();
    }

    @Override
    @NotNull
    public Map<TocElement, ArticleTocMetadata> getMetadata() {
        return metadataMap.getValue();
    }

    @Override
    public @Nullable String getProductId() {
        // Returns null when no product was given, instead of failing.
        return myProduct == null ? null : myProduct.getId();
    }

    @Nullable
    public HelpModule getHelpModule() {
        return myProduct.getHelpModule();
    }

    @Override
    public boolean isForPreview() {
        return isForPreview;
    }

    @Override
    public void setIsPreview(boolean forPreview) {
        // Only flips the flag; preview-only articles registered in the constructor are neither
        // added nor removed.
        isForPreview = forPreview;
    }

    @Override
    @NotNull
    public List<RuntimeProblem> getTocProblems() {
        // Read-only live view, so problems added later through addTocProblem or metadata
        // collection show up in a list already returned.
        return Collections.unmodifiableList(myTocProblems);
    }

    @Override
    @NotNull
    public ArticlesOrdering getOrdering() {
        return myOrdering;
    }

    private void registerOrdering(@NotNull ArticlesOrdering ordering) {
        myOrdering = ordering;
    }

    @Override
    public @Nullable Article findArticleForId(@NotNull String articleId) {
        return myArticles.get(articleId);
    }

    @Override
    @Nullable
    public String findWebName(@Nullable String articleId) {
        if (StringUtil.isEmpty(articleId)) {
            return null;
        }

        return articleWebNames.findWebName(articleId);
    }

    @Nullable
    @Override
    public String findFirstArticleIdForWebName(@NotNull String webName) {
        return articleWebNames.findFirstArticleIdForWebName(webName);
    }

    @Override
    public @NotNull List<String> allWebNames() {
        return articleWebNames.allWebNames();
    }

    @Override
    public int getSize() {
        return articleWebNames.getSize();
    }

    @Override
    public @NotNull List<Article> getArticles() {
        // Returns a snapshot; later registrations do not change a list already returned.
        return List.copyOf(myArticles.values());
    }

    @NotNull
    @Override
    public List<TocElement> getTocElementsWithArticles() {
        return Collections.unmodifiableList(myTocElementsWithArticles);
    }

    @Override
    public @Nullable Article findAssociatedArticle(@NotNull TocElement tocElement) {
        // Looks up by TOC ID, so two TOC elements with the same ID share one article.
        return Utils.readActionIfNeeded(() -> myToc2Article.get(tocElement.getId()));
    }

    @Override
    public @Nullable TocElement findAssociatedTocElement(@NotNull Article article) {
        return Utils.readActionIfNeeded(() -> myArticle2Toc.get(article));
    }

    @Override
    public boolean isSectionStartingPageWebName(@NotNull String webName) {
        return articleWebNames.isSectionStartingPageWebName(webName);
    }

    @Override
    @Nullable
    public TocElement findPrevToc(@NotNull TocElement toc) {
        return myPrevTocs.get(toc.getId());
    }

    @Override
    @Nullable
    public TocElement findNextToc(@NotNull TocElement toc) {
        return myNextTocs.get(toc.getId());
    }

    /**
     * Skips TOCs without a topic silently; a topic that resolves to no article records a REF006
     * problem and gets no metadata entry.
     */
    private Map<TocElement, ArticleTocMetadata> collectArticlesMetadata(@NotNull List<TocElement> prodTocElements) {
        HashMap<TocElement, ArticleTocMetadata> result = new HashMap<>();

        for (TocElement toc : prodTocElements) {
            ProgressManager.checkCanceled();
            String topic = toc.getTopic();
            if (topic == null) {
                continue;
            }

            Article article = CompilerUtilKt.articleFromOrigin(toc, topic);
            if (article == null) {
                myTocProblems.add(RuntimeProblem.fromTemplate(ProblemId.Reference.REF006, toc, topic));
                continue;
            }

            ArticleTocMetadata metadata = ArticleTocMetadataKt.createTocMetadata(article);
            result.put(toc, metadata);
        }

        return result;
    }

    private void registerProductionTocElements(@NotNull List<TocElement> prodTocElements, @NotNull Locale locale) {
        Map<TocElement, ArticleTocMetadata> metadataByTocs = getMetadata();

        // Metadata is built for every production TOC, but jump redirects and TOCs carrying the
        // accept-web-file-names property are left out here, so they get no article, web name or
        // neighbours.
        prodTocElements
                .stream()
                .filter(e -> !e.isJumpRedirect())
                .filter(e -> !e.hasProperty("target-for-accept-web-file-names"))
                .forEach(toc -> {
                    ProgressManager.checkCanceled();

                    ArticleTocMetadata metadata = metadataByTocs.get(toc);
                    if (metadata != null) {
                        Article article = metadata.getArticle();
                        registerArticle(article, metadata, toc, locale);
                        associateViaUserData(article, metadata, toc);
                    }
                });
    }

    private void registerJumpRedirects(@NotNull List<TocElement> tocElements, @NotNull Locale locale) {
        tocElements
                .stream()
                .filter(TocElement::isJumpRedirect)
                .forEach(tocElement -> articleWebNames.registerJumpRedirect(tocElement, locale));
    }

    @SuppressWarnings("UnstableApiUsage")
    private void registerArticle(@NotNull Article article, @NotNull ArticleTocMetadata metadata,
                                 @Nullable TocElement toc, @NotNull Locale locale) {
        // Uses the product's module when there is a product, otherwise the article's own module,
        // to decide whether preprocessing is disabled.
        HelpModule moduleContext = myProduct != null ? myProduct.getHelpModule() : article.getHelpModule();
        @NotNull String webName = calculateWebName(metadata.getWebFileName(), article.getId(), locale, moduleContext);
        @NotNull String id = article.getId();

        if (toc != null) {
            // The TOC is appended even if its article ID was already registered, so one article
            // can appear under several TOCs in the page order.
            myTocElementsWithArticles.add(toc);
        }

        myArticles.put(id, article);
        articleWebNames.register(metadata, webName);
    }

    /**
     * A custom web file name always wins; the supplier is called only when a default name has to
     * be derived.
     */
    public static @NotNull String calculateWebName(@Nullable String customWebName, @NotNull String articleId, @NotNull Locale locale,
            Supplier<Boolean> disablePreprocessingSupplier) {
        if (customWebName != null) {
            return customWebName;
        }

        return defaultWebName(articleId, locale, disablePreprocessingSupplier.get());
    }

    private static @NotNull String calculateWebName(@Nullable String customWebName, @NotNull String articleId, @NotNull Locale locale, 
                                                    HelpModule moduleContext) {
        return calculateWebName(customWebName, articleId, locale, () -> Utils.isDisablePreprocessing(moduleContext));
    }

    /**
     * Takes the base name without directory or extension, makes it safe for the locale, and adds
     * .html. Example: articleId index.topic gives base index; if the safe name stays index, the
     * result index.html is changed to index_topic.html, and index.md gives index_md.html. An ID
     * such as guides/index.topic does not equal index.topic, so it keeps index.html.
     */
    private static @NotNull String defaultWebName(@NotNull String articleId, @NotNull Locale locale, boolean disablePreprocessing) {
        @NotNull String originalBaseName = FilenameUtils.getBaseName(articleId);
        String baseName = Utils.getSafeBaseName(originalBaseName, locale, disablePreprocessing);
        String webName = baseName.concat(".html");
        if (webName.equalsIgnoreCase("index.html")) {
            if (articleId.equalsIgnoreCase("index.topic")) {
                webName = "index_topic.html";
            }
            else if (articleId.equalsIgnoreCase("index.md")) {
                webName = "index_md.html";
            }
        }
        return webName;
    }

    @SuppressWarnings("UnstableApiUsage")
    private void associateViaUserData(@NotNull Article article, @NotNull ArticleTocMetadata metadata, @NotNull TocElement toc) {
        // Both maps overwrite: an article reached from two TOCs maps to the last one, matching the
        // user data written on the next lines.
        myArticle2Toc.put(article, toc);
        myToc2Article.put(toc.getId(), article);
        article.putUserData(myProduct.getServiceKey(), toc);
        toc.putUserData(myProduct.getServiceKey(), computeTocTitle(toc, metadata));
    }

    private static String computeTocTitle(@NotNull TocElement toc, @NotNull ArticleTocMetadata metadata) {
        String tocResult = toc.getLocalTocSpecificTitle();
        // A blank or whitespace-only TOC title falls back to the title from the article metadata.
        return StringUtil.isEmptyOrSpaces(tocResult) ? metadata.getTitle() : tocResult;
    }

    private GenerationInput complete() {
        // Neighbours must be linked before storeInUserData publishes this input, and web names are
        // validated only after every registration is done.
        setupPrevAndNext();
        storeInUserData();

        ReservedWebNamesHelperKt.validateWebNames(this);
        return this;
    }

    /**
     * Example with A, B, C: prev of A is null, prev of B is A, next of A is B, prev of C is B,
     * next of B is C, and next of C is null. An empty list leaves both maps empty, so findPrevToc
     * and findNextToc return null for any TOC. A repeated ID takes the values from its last
     * occurrence.
     */
    private void setupPrevAndNext() {
        TocElement prev = null;
        for (TocElement next : myTocElementsWithArticles) {
            myPrevTocs.put(next.getId(), prev);
            if (prev != null) {
                myNextTocs.put(prev.getId(), next);
            }

            prev = next;
        }

        if (prev != null) {
            myNextTocs.put(prev.getId(), null);
        }
    }

    @SuppressWarnings("UnstableApiUsage")
    private void storeInUserData() {
        // Stores a read-only view of the TOC list, so readers through the product see this
        // instance's list rather than a copy.
        myProduct.putUserData(myProduct.getServiceKey(), getTocElementsWithArticles());
        GenerationInput.storeInProduct(this, myProduct);
    }

    @Override
    @NotNull
    public ArticleWebNames getArticleWebNames() {
        return articleWebNames;
    }

    @NotNull
    @Override
    public Set<String> getProductHardcodedLabels() {
        return GenerationInputImplKt.collectHardcodedLabels(this);
    }

    @Override
    @NotNull
    public List<String> findArticleIdsForWebName(@NotNull String webName) {
        return articleWebNames.findArticleIdsForWebName(webName);
    }

    @Override
    @Nullable
    public ArticleWebNames.ArticleIdWithModule findArticleIdsAndModuleForWebName(@NotNull String webName) {
        return articleWebNames.findArticleIdsAndModuleForWebName(webName);
    }

    @Override
    @NotNull
    public Map<String, List<String>> duplicatedWebNames() {
        return articleWebNames.duplicatedWebNames();
    }

    /**
     * Adds to the same list that getTocProblems exposes, next to the REF006 problems from metadata
     * collection.
     */
    public void addTocProblem(RuntimeProblem problem) {
        myTocProblems.add(problem);
    }
}
