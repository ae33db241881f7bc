/*
 * Models one product instance of a help module and derives the build outputs for it: a
 * topic-to-URL map serialized as XML, a help table of contents, and a configuration JSON of site
 * settings. Build-profile properties are looked up per product id and converted through the static
 * mapper table. Locale, property-cleanup pattern and token filter are computed on first use and
 * cached on the instance. generateReleaseMap walks the TocElement descendants and feeds candidate
 * MapID entries into MapJhm, whose build step prefers non-generated entries over generated ones
 * for the same target before a default page is chosen. getConfigJson gathers build-profile values,
 * logo, keymaps, search settings and editions into a map that is handed to ConfigJson.
 */
package nebula.core.config.product;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.util.StdConverter;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ibm.icu.util.ULocale;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.project.labels.LabelDefinition;
import com.intellij.writerside.nebula.project.labels.LabelsModelOwner;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemHolder;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.compiler.SearchInOriginsKt;
import nebula.core.compiler.assets.JsonKeymap;
import nebula.core.compiler.assets.Keymaps;
import nebula.core.config.buildprofiles.BuildProfiles;
import nebula.core.config.descriptor.IhpModelOwner;
import nebula.core.config.pdf.PdfOptions;
import nebula.core.config.toc.HelpToc;
import nebula.core.config.toc.HelpTocBuilder;
import nebula.core.config.toc.HelpTocIdProvider;
import nebula.core.content.article.tags.HelpId;
import nebula.core.content.article.tags.ImageSource;
import nebula.core.content.article.tags.Property;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.util.CapsUtils;
import nebula.util.ReadActionsKt;
import nebula.util.TextUtils;
import nebula.util.TokenFilter;
import nebula.util.Utils;
import nebula.util.i18n.NebulaBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInServerOptions;

public class ProductProfile extends ModelTagElement {
  /**
   * Passes the property text through unchanged, and its validator accepts every value, so get
   * never throws for this mapper.
   */
  private static final BuildProfileValueMapper<String>  TO_STRING  =
    new BuildProfileValueMapper<>(Objects::toString);
  /**
   * Boolean.parseBoolean yields true only for "true" in any letter case; any other text, such as
   * "yes" or "1", becomes false without raising an error.
   */
  private static final BuildProfileValueMapper<Boolean> TO_BOOLEAN =
    new BuildProfileValueMapper<>(Boolean::parseBoolean);
  /**
   * Keeps the value as text but rejects it when ProductProfileUrlValidator fails; the exception
   * message is the bundle text formatted with the raw value, which getConfigJson reports as
   * CNF003.
   */
  private static final BuildProfileValueMapper<String>  TO_URL_STRING =
    new BuildProfileValueMapper<>(
      Objects::toString,
      s -> new ProductProfileUrlValidator().isValid(s)
    ).withErrorMessage(NebulaBundle.message("tags.product.profile.url.validator.s.is.an.invalid.url"));

  /**
   * Maps a build-profile property name to the config JSON key it fills and the mapper that
   * converts its text. Several property names, such as the "config-" prefixed and bare spellings,
   * fill the same JSON key, so when both are set the one processed later overwrites the other in
   * the result map. Map.ofEntries throws at class initialization if a property name appears twice.
   */
  @NonNls
  private static final Map<String, Pair<String, BuildProfileValueMapper<?>>>
    BUILD_PROFILES_VALUES = Map.ofEntries(

    Map.entry("config-algolia-api-key", Pair.create("searchAlgoliaApiKey", TO_STRING)),
    Map.entry("config-algolia-id", Pair.create("searchAlgoliaId", TO_STRING)),
    Map.entry("config-algolia-index", Pair.create("searchAlgoliaIndexName", TO_STRING)),
    Map.entry("config-versions-comparison", Pair.create("versionsComparison", TO_STRING)),
    Map.entry("config-versions-switcher", Pair.create("versionsService", TO_URL_STRING)),
    Map.entry("config-search-scopes-provider", Pair.create("searchServiceUrl", TO_STRING)),
    Map.entry("config-feedback-url", Pair.create("feedbackUrl", TO_URL_STRING)),
    Map.entry("config-feedback-support", Pair.create("feedbackSupport", TO_STRING)),
    Map.entry("config-webmaster", Pair.create("webmaster", TO_STRING)),
    Map.entry("config-showDownloadButton", Pair.create("showDownloadButton", TO_BOOLEAN)),
    Map.entry("config-feedbackRequireEmail", Pair.create("feedbackRequireEmail", TO_BOOLEAN)),
    Map.entry("config-feedback-widget", Pair.create("feedbackWidget", TO_BOOLEAN)),

    Map.entry("algolia-api-key", Pair.create("searchAlgoliaApiKey", TO_STRING)),
    Map.entry("algolia-id", Pair.create("searchAlgoliaId", TO_STRING)),
    Map.entry("algolia-index", Pair.create("searchAlgoliaIndexName", TO_STRING)),
    Map.entry("algolia-show-logo", Pair.create("searchAlgoliaShowCopyright", TO_STRING)),
    Map.entry("versions-comparison", Pair.create("versionsComparison", TO_STRING)),
    Map.entry("versions-switcher", Pair.create("versionsService", TO_URL_STRING)),
    Map.entry("download-page", Pair.create("downloadPage", TO_URL_STRING)),
    Map.entry("search-scope", Pair.create("searchScope", TO_STRING)),
    Map.entry("search-scopes-provider", Pair.create("searchServiceUrl", TO_STRING)),
    Map.entry("feedback-url", Pair.create("feedbackUrl", TO_URL_STRING)),
    Map.entry("feedback-support", Pair.create("feedbackSupport", TO_STRING)),
    Map.entry("webmaster", Pair.create("webmaster", TO_STRING)),
    Map.entry("kotlin-latest-url", Pair.create("productWebUrl", TO_STRING)),
    Map.entry("product-web-url", Pair.create("productWebUrl", TO_URL_STRING)),
    Map.entry("showDownloadButton", Pair.create("showDownloadButton", TO_BOOLEAN)),
    Map.entry("feedbackRequireEmail", Pair.create("feedbackRequireEmail", TO_BOOLEAN)),
    Map.entry("feedback-widget", Pair.create("feedbackWidget", TO_BOOLEAN))
  );

  /**
   * Attribute and property names read from the product declaration; STATUS takes values such as
   * RELEASE, EAP or DEPRECATED, and getStatus falls back to RELEASE.
   */
  @NonNls public static final String INSTANCE         = "instance";
  @NonNls public static final String SRC              = "src";
  @NonNls public static final String START_PAGE       = "start-page";
  @NonNls public static final String IS_LIBRARY       = "is-library";
  @NonNls public static final String EAP              = "eap";
  @NonNls public static final String DEPRECATED       = "deprecated";
  @NonNls public static final String RELEASE          = "release";
  @NonNls public static final String STATUS           = "status";
  @NonNls public static final String LOGO_URL         = "logoUrl";
  @NonNls public static final String INSTANCE_PROFILE = "instance-profile";

  /**
   * Built on first call to getProductTokenFilter and then reused for the lifetime of this
   * instance.
   */
  private TokenFilter                         productFilter;
  /**
   * Cached by getPropertyCleanupPattern; once set, either to a compiled custom rule or to the
   * default pattern, it is never recomputed.
   */
  private Pattern                             propertyCleanupPattern;
  /**
   * Resolved once from the "locale-code" build-profile property for this product id; missing build
   * profiles, a null value or an empty string all fall back to CapsUtils.DEFAULT_LOCALE, otherwise
   * the text is passed to ULocale as written.
   */
  private final NonNullNebulaLazy<@NotNull ULocale> locale = new NonNullNebulaLazy<>(() -> Optional.ofNullable(getBuildProfiles())
    .map(bp -> bp.getString(getId(), "locale-code"))
    .filter(StringUtil::isNotEmpty)
    .map(ULocale::new)
    .orElse(CapsUtils.DEFAULT_LOCALE)
  );

  public ProductProfile(
    @NotNull ModelRootOwner owner,
    @Nullable final ModelTagElement parent,
    @Nullable final String id,
    @NotNull final XmlTag baseElement) {
    super(owner, parent, id, baseElement);
  }

  /**
   * Keeps the order in which getDescendantElementsAsList yields the elements and drops every
   * descendant that is not a TocElement.
   */
  public @NotNull List<TocElement> getAllTocElements() {
    return ContainerUtil.filterIsInstance(getDescendantElementsAsList(), TocElement .class);
  }

  /**
   * Looks up this product's declaration by id in the module descriptor's owner, which is cast to
   * IhpModelOwner; returns null only when the module has no descriptor.
   */
  public @Nullable ModelTagElement getOriginalDeclaration() {
    final var module = getHelpModule();
    final var descriptor = module.getDescriptor();
    if (descriptor!= null) {
      return ((IhpModelOwner)descriptor.getOwner()).getProductDeclaration(getId());
    }
    return null;
  }

  public @NotNull HelpModule getHelpModule() {
    return getModule();
  }

  /**
   * Never yields null: an absent status property is reported as RELEASE, so callers can compare
   * the result directly.
   */
  public @Nullable String getStatus() {
    String result = getProperty(STATUS);
    if (result == null) {
      result = RELEASE;
    }

    return result;
  }

  /**
   * The raw "name" property is passed through Utils.unknownIfNull before being returned.
   */
  public String getName() {
    return Utils.unknownIfNull(getProperty("name"));
  }

  public @Nullable String getStartingPageId() {
    return getProperty(START_PAGE);
  }

  /**
   * Fills the tooltip bundle template with product name, product id and module name, in that
   * argument order.
   */
  public @NotNull String getDisplayName() {
    return NebulaBundle.message("config.product.profile.quick.tooltip",
                   /* product name*/    getName(),
                   /* product id */    getId(),
                   /* module name */ getModule().getName());
  }

  public @NotNull ULocale getLocale() {
    return locale.getValue();
  }

  /**
   * The key name embeds the product id, so each product gets its own cache key from the solution
   * data cache; the type parameter is not checked against what is stored.
   */
  public <T> @NotNull Key<T> getServiceKey() {
    return getHelpSolution().getDataCache().getUniqueKey("product.profile.service.key" + getId());
  }

  public @NotNull HelpSolution getHelpSolution() {
    return getOwner().getHelpSolution();
  }

  public @NotNull @NlsSafe String getProductName() {
    return getName();
  }

  @Override
  public @NotNull String getElementName() {
    return super.getElementName();
  }

  @Override
  public String toString() {
    // Formats as name followed by the id in parentheses, for example "Guide (gd)".
    return Utils.readActionIfNeeded(() -> getProductName() + " (" + getId() + ")");
  }

  /**
   * The "property-cleanup" rule text is interpolated and trimmed before compiling. When the rule
   * carries cleanup-mode "default", the custom text is ignored. An invalid regex reports PTY006
   * and leaves the field empty, so the default pattern is stored below and the error is not
   * reported again on later calls.
   */
  public @NotNull Pattern getPropertyCleanupPattern() {
    if (propertyCleanupPattern == null) { // Caching Pattern
      final var buildProfile = getBuildProfiles();
      final var rule = buildProfile == null ? null
                                            : buildProfile.getProperty(getId(), "property-cleanup");

      if (rule != null) {
        final var patternStr = ModelTextContentKt.interpolateRecursivelyNoCaps(rule).trim();
        if (!"default".equals(rule.getProperty("cleanup-mode"))) {
          try {
            propertyCleanupPattern = Pattern.compile(patternStr);
          }
          catch (PatternSyntaxException e) {
            addError(RuntimeProblem.fromTemplate(ProblemId.PropertyBundle.PTY006, rule));
          }
        }
      }
    }

    // Reached when there are no build profiles, no rule, "default" mode or a compile failure; the
    // default pattern is then cached like a custom one.
    if (propertyCleanupPattern == null) {
      propertyCleanupPattern = Property.DEFAULT_PROPERTY_CLEANUP_PATTERN;
    }
    return propertyCleanupPattern;
  }

  /**
   * Scans all descendants on each call; when several TocElements match the topic id, findAny does
   * not specify which one is returned, and null is returned when none match.
   */
  public TocElement findTocByTopic(String topicId){
    return (TocElement)getDescendantElementsAsList().stream()
      .map(e -> ObjectUtils.tryCast(e, TocElement.class))
      .filter(Objects::nonNull)
      .filter(e -> e.isTopicForId(topicId))
      .findAny().orElse(null);
  }

  /**
   * Compares PSI tags by identity rather than equals, so only the exact XmlTag instance backing a
   * TocElement matches.
   */
  public @Nullable TocElement findTocByPsi(@Nullable XmlTag xmlTag){
    if (xmlTag==null){
      return null;
    }
    return (TocElement)getDescendantElementsAsList().stream()
      .map(e -> ObjectUtils.tryCast(e, TocElement.class))
      .filter(Objects::nonNull)
      .filter(e -> e.getBaseElement() == xmlTag)
      .findAny().orElse(null);
  }

  /**
   * Only TocElements that are production or jump redirects contribute. Entries are first grouped
   * by target inside MapJhm, and build then keeps them in first-seen target order.
   * computeEffectiveStartPage runs after build because defaultPage and maps are filled only there.
   */
  public @NotNull MapJhm generateReleaseMap(@NotNull final GenerationInput generationInput,
                                            @NotNull final ProblemHolder problemHolder) {
    final var result = new MapJhm();

    final var helpModule = getHelpModule();

    helpModule.getRedirects().getRoot(getId());

    final var startPage = getStartingPageId();
    getDescendantElementsAsList().stream()
      .filter(e -> e instanceof TocElement)
      .map(e -> (TocElement)e)
      .filter(e -> e.isProduction() || e.isJumpRedirect())
      .forEach(tocElement -> {
        // A jump redirect with "ref" yields two entries: topic + "_ref" pointing to that key's web
        // name, and the ref id pointing to a file name built from "in", "ref" and this product's
        // locale.
        if (tocElement.isJumpRedirect()) {
          if (tocElement.hasProperty("ref")) {
            result.addMap(new MapID(tocElement.getTopic() + "_ref",
                                    generationInput.findWebName(tocElement.getTopic() + "_ref"),
                                    tocElement),
               problemHolder, tocElement);

            result.addMap(new MapID(tocElement.getProperty("ref"),
                                    Utils.getFilenameForJumpRedirect(tocElement.getProperty("in"),
                                                                     tocElement.getProperty("ref"),
                                                                     getLocale().toLocale()),
                                    tocElement),
               problemHolder, tocElement);
          } else {
            // Without "ref", every accepted web file name becomes an entry with the same topic +
            // "_ref" target, so when there are several, build keeps them all in maps but reports
            // CNF016 for each one after the first.
            tocElement.getAcceptedWebFileNames().forEach(htmlName ->
                result.addMap(new MapID(tocElement.getTopic() + "_ref",
                                        htmlName,
                                        tocElement),
                              problemHolder, tocElement)
                  );
          }
        } else {
          // Deduplicates keys only within this TOC element; clashes between different elements are
          // left to MapJhm.build.
          final var alreadyGeneratedKeys = new HashSet<String>();

          final var topicId = tocElement.getTopic();
          // The article is searched through the element's origins; a TOC element without a topic
          // attribute is treated as having no article.
          final var article = topicId == null ? null
                              : SearchInOriginsKt.searchInOrigins(tocElement,
                                                                  module -> module.findArticle(topicId));
          // Sorting fixes the numeric suffixes: accepted names ["b.html", "a.html"] for topic "t"
          // give t_0 to a.html and t_1 to b.html. When no article is found but the element has
          // "target-for-accept-web-file-names", each sorted name instead becomes a generated entry
          // with the name plus "_away" as target.
          final var redirects = new ArrayList<>(tocElement.getAcceptedWebFileNames());
          redirects.sort(Comparator.naturalOrder());

          if (article != null && article.getRoot() != null) {
            // generating maps based on article from real topic

            final var htmlFileName = generationInput.findWebName(article.getId());

            // Entries are marked generated, so a non-generated entry with the same target, from
            // any element, replaces them in build.
            for (int i = 0, size = redirects.size(); i < size; i++) {
              final var nextRedirect = redirects.get(i);
              final String nextId = tocElement.getTopic() + '_' + i;

              if (!alreadyGeneratedKeys.contains(nextId)) {
                alreadyGeneratedKeys.add(nextId);
                result.addMap(new MapID(nextId, nextRedirect, tocElement, true),
                              problemHolder, tocElement);
                // A redirect containing "?", "*" or "&" is still added but also reported as
                // CNF005.
                if (nextRedirect.contains("?") || nextRedirect.contains("*") || nextRedirect.contains("&")) {
                  problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.Config.CNF005, tocElement, nextRedirect));
                }
              }
            }

            final var articleRoot = article.getRoot();
            final var articleId = article.getId();
            // "yes" flags the map entries of the start page; MapJhm.addMap keeps the URL of the
            // last "yes" entry it adds as the default page.
            final var startPageString = articleId.equals(startPage) ? "yes" : "no";

            // Each topic target not already used becomes a non-generated entry pointing to the
            // article's web name, with the article root as the problem location.
            final var topicTargets = Utils.getTopicTargetsForMap(articleId);

            // When the article has no web name, no further entries are generated for it.
            if (htmlFileName != null) {
              topicTargets
                .forEach(id -> {
                  if (!alreadyGeneratedKeys.contains(id)) {
                    alreadyGeneratedKeys.add(id);
                    result.addMap(new MapID(id,
                                            htmlFileName,
                                            tocElement,
                                            startPageString),
                                  problemHolder,
                                  articleRoot);
                  }
                });

              // @title presented in topic target groups, let's check for main title
              final var titleText = articleRoot.getCapitalizedTitle(CapsUtils.CapsModifier.ASWRITTEN);
              // The title is added only when it differs from every topic target and from keys
              // already produced here, and it is marked generated so explicit ids take precedence.
              if (titleText != null && !topicTargets.contains(titleText) && !alreadyGeneratedKeys.contains(titleText)) {
                alreadyGeneratedKeys.add(titleText);
                result.addMap(new MapID(titleText, htmlFileName, tocElement, true),
                              problemHolder,
                              articleRoot
                );
                // The encoded variant replaces spaces in the title; for a single-word title such
                // as "Install" it equals the title, which is already in alreadyGeneratedKeys, so
                // no second entry is added.
                final var encodedTitleText = TextUtils.ReplaceAll.in(titleText)
                    .what(" ").with("\\+")
                    .perform().toString();
                if (!alreadyGeneratedKeys.contains(encodedTitleText)) {
                  result.addMap(new MapID(encodedTitleText, htmlFileName, tocElement, true),
                                problemHolder,
                                articleRoot
                  );
                }
              }

              // Collects help ids declared in the article and those given as properties on this
              // TOC element, each paired with the element to blame for problems.
              final var idsPairsBuilder = new ArrayList<kotlin.Pair<@NlsSafe String, ModelTagElement>>();
              idsPairsBuilder.addAll(HelpId.getAssociatedListOfHelpIds(article));
              idsPairsBuilder.addAll(HelpId.associatePropertyHelpIds(tocElement));

              // Let`s generate maps for all help ID-s defined in article.
              idsPairsBuilder.forEach((idAndElement)-> {
                // Every auxiliary variant of an id becomes an entry; variants are not recorded in
                // alreadyGeneratedKeys, so repeats reach MapJhm, where non-generated duplicates of
                // a target raise CNF016.
                final var id = idAndElement.getFirst();
                Utils.getAuxIdVariantsForMap(id).forEach((idVariant) -> {
                  if (!alreadyGeneratedKeys.contains(idVariant)) {
                    result.addMap(new MapID(idVariant, htmlFileName, tocElement), problemHolder, idAndElement.getSecond());
                  }
                });
              });

              // Generate maps for all descendant tags of the root tag that have help IDs.
              articleRoot.getDescendantElementsAsList().forEach(tagElement -> {
                // Help ids of a tag's children are used first; only when there are none are the
                // tag's own property help ids used. Insertion order is kept and duplicate pairs
                // are dropped.
                final var tagAuxIdsBuilder = new LinkedHashSet<kotlin.Pair<@NlsSafe String, ModelTagElement>>();
                tagAuxIdsBuilder.addAll(HelpId.associateChildrenHelpIds(tagElement));
                if (tagAuxIdsBuilder.isEmpty()) tagAuxIdsBuilder.addAll(HelpId.associatePropertyHelpIds(tagElement));

                tagAuxIdsBuilder.stream()
                            .filter(pair -> !StringUtil.isEmptyOrSpaces(pair.getFirst())).map(it->it.getFirst())
                            .forEach(id -> Utils.getAuxIdVariantsForMap(id).forEach(idVariant -> {
                              // The URL points to the tag's anchor on the page, for example
                              // "page.html#intro" for a tag with id "intro".
                              final String url = htmlFileName + "#" + tagElement.getId();
                              result.addMap(new MapID(idVariant, url, tocElement), problemHolder, tagElement);
                            }));

                // Map the starting page id to its JSON representation.
                if (tagElement instanceof SectionStartingPage) {
                  // A section starting page also gets an entry with target tag id + "_json" that
                  // points to the JSON id derived from the article id.
                  final String jsonId = Utils.jsonIdFromTopicId(articleId);
                  final String idForMap = tagElement.getId() + "_json";
                  result.addMap(new MapID(idForMap, jsonId, tagElement), problemHolder, tagElement);
                }
              });
            }

          } else if (tocElement.hasProperty("target-for-accept-web-file-names")) {
            // Generating a map for a toc element without a valid topic attribute (invalid topic -> no file -> no accept web file name)
            // But accept web file names may still work as valid redirect targets
            redirects.forEach(redirect ->
              result.addMap(new MapID(redirect + "_away", redirect, tocElement, true),
                problemHolder, tocElement));
          } else if (!tocElement.hasProperty("toc-title")) {
            // Reported only when the element has neither a resolvable article nor
            // "target-for-accept-web-file-names" nor a "toc-title"; an element with only a title
            // is a plain grouping node.
            problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.TableOfContents.TOC001, tocElement,
                                                                 StringUtil.notNullize(tocElement.getTopic())));
          }
        }

        // Checked for every considered element, independent of which branch above ran.
        if (isRedirectWithNoTarget(tocElement)) {
          problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.TableOfContents.TOC004, tocElement,
                                                               StringUtil.notNullize(tocElement.getTopic())));
        }
      });

    // Resolves the per-target candidates into the final maps list and sets defaultPage from any
    // "yes" entry.
    result.build();

    computeEffectiveStartPage(problemHolder, result);

    return result;
  }

  /**
   * True when the element accepts web file names, directly or through
   * "accepts-web-file-names-ref", but has neither a topic nor "target-for-accept-web-file-names"
   * to send them to.
   */
  private static boolean isRedirectWithNoTarget(TocElement tocElement) {
    return (tocElement.hasProperty("accepts-web-file-names") || tocElement.hasProperty("accepts-web-file-names-ref")) && !tocElement.hasProperty("topic") && !tocElement.hasProperty("target-for-accept-web-file-names");
  }

  /**
   * Runs only when no entry was flagged "yes": the URL of the first map entry with a non-null URL
   * becomes the default page with a CNF024 warning, and an empty map yields CNF008 with no default
   * page.
   */
  private void computeEffectiveStartPage(@NotNull ProblemHolder problemHolder, MapJhm result) {
    if (result.defaultPage == null) {
      String firstPage = result.maps.stream()
        .filter(it -> it.url != null)
        .map(e -> e.url)
        .findFirst().orElse(null);
      if (firstPage == null) {
        problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.Config.CNF008, this));
      } else {
        problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.Config.CNF024, this, firstPage));
        result.defaultPage = firstPage;
      }
    }
  }

  /**
   * Uses the default id provider; the TOC is built inside ReadActionsKt.fastReadActionIfNeeded.
   */
  public @NotNull HelpToc generateHelpToc(@NotNull final GenerationInput generationInput) {
    final var builder = new HelpTocBuilder(generationInput, new HelpTocIdProvider.DefaultHelpTocIdProvider(), this);
    return ReadActionsKt.fastReadActionIfNeeded(() -> builder.createHelpToc());
  }

  /**
   * Built from the product id and the module alias context on first call and reused afterwards.
   */
  public @NotNull TokenFilter getProductTokenFilter() {
    if (productFilter == null) {
      productFilter = TokenFilter.from(getId(), getHelpModule().getAliasContext());
    }
    return productFilter;
  }

  /**
   * Derives the product id written to the config JSON. An instance tag with a real id uses that id
   * directly.
   */
  private @NotNull String getProductIdForConfigJson(@NotNull ModelTagElement instanceTag) {
    final var webPath = instanceTag.getProperty("web-path");
    final var version = instanceTag.getProperty("version");

    @Nullable String productId = null;

    if (instanceTag.isWithRealId()) {
      productId = instanceTag.getId();
    }

    if (productId == null) {
      // Without a version, empty path segments are dropped before the web path is joined again.
      if (StringUtil.isEmptyOrSpaces(version)) { // Version is not specified -> straightforward joining of path elements
        productId = Utils.rejoinExcludingEmpty(webPath);
      } else { // Version specified
        // With a version, segments equal to the version are dropped too: web-path "docs/2.1/guide"
        // with version "2.1" becomes "docs/guide".
        productId = Utils.rejoinExcluding(webPath, segment -> !segment.equals(version)
                                                   && !StringUtil.isEmptyOrSpaces(segment), "/");
      }
    }
    // Used when joining yields null; the "src" value without its extension serves as id, so
    // "guide.tree" becomes "guide".
    if (productId == null) { // fallback
      productId = FilenameUtils.removeExtension(instanceTag.getProperty("src"));
    }

    return productId;
  }

  /**
   * Pairs a converter from property text with a validator and an optional message template used
   * when validation fails.
   */
  private static class BuildProfileValueMapper<T> {
    @NotNull private final Function<String, T> converter;
    @NotNull private final Function<T, Boolean> validator;
    private       String errorMessage;

    BuildProfileValueMapper(@NotNull Function<String, T> converter, @NotNull Function<T, Boolean> validator) {
      this.converter = converter;
      this.validator = validator;
    }

    BuildProfileValueMapper(@NotNull Function<String, T> converter) {
      this(converter, x -> true);
    }

    /**
     * The returned mapper substitutes defaultValue whenever the wrapped converter yields null and
     * keeps the same validator; the receiver is left unchanged.
     */
    public BuildProfileValueMapper<T> withDefault(T defaultValue) {
      Function<String, T> newConverter = text -> Optional.ofNullable(converter.apply(text)).orElse(defaultValue);
      return new BuildProfileValueMapper<>(newConverter, validator);
    }

    /**
     * Converts first and then validates the converted value; on failure the exception message is
     * errorMessage formatted with the raw source text as its argument.
     */
    T get(@NotNull String valueSrc) throws Exception {
      final var result = converter.apply(valueSrc);
      if (!validator.apply(result)) {
        throw new Exception(String.format(errorMessage, valueSrc));
      }
      return result;
    }

    /**
     * Mutates this mapper and returns it, so the call can be chained at construction.
     */
    BuildProfileValueMapper<T> withErrorMessage(@NotNull String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }
  }

  /**
   * Values are collected in a plain map: build-profile properties first, then logo, identity and
   * status fields, search settings, keymaps and product URL, then editions, footer and assets on
   * the ConfigJson, and last the content settings. Later puts overwrite earlier ones with the same
   * key.
   */
  public @NotNull ConfigJson getConfigJson(boolean isForPreview, final GenerationInput generationInput, @Nullable String buildGroupName) {
    final var labels = generationInput.getProductHardcodedLabels();
    final @NonNls var result = new HashMap<String, Object>();
    // Collects conversion and logo problems; its list is passed to ConfigJson together with the
    // result map.
    final var errors = new LocalErrorHandler(this, false);

    String currentProductId = getId();
    getHelpModule();
    final var buildProfiles = getBuildProfiles();

    final var instanceTag = getOriginalDeclaration();

    // The version comes from the original instance declaration; when absent it is written as an
    // empty string below.
    final var version = instanceTag.getProperty("version");
    final var productId = getProductIdForConfigJson(instanceTag);

    // Copied so the per-call entries added next, whose defaults depend on this product's id and
    // build version, never touch the shared static table.
    final var buildProfileValues = new LinkedHashMap<>(BUILD_PROFILES_VALUES);
    // add some custom fields output
    buildProfileValues.put("config-algolia-product-id", Pair.create("searchProductId", TO_STRING.withDefault(productId)));
    buildProfileValues.put("config-algolia-product-version", Pair.create("searchProductVersion",
                                                                         TO_STRING.withDefault(getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION))));
    // Each JSON name listed in the mapper is filled separately. A property is used only when
    // present and non-empty after interpolation; its text is trimmed and converted, and any
    // conversion or validation error is recorded as CNF003 with the exception message instead of
    // stopping the loop.
    buildProfileValues.forEach((xmlName, mapper) ->
                                 Arrays.stream(mapper.first.split(Utils.LIST_SEPARATOR_DEFAULT)).forEach(jsonName -> {
                                   final var property = buildProfiles == null ? null
                                                                              : buildProfiles.getProperty(currentProductId, xmlName);
                                   if (property != null) {
                                     final var textContent = ModelTextContentKt.interpolateRecursivelyNoCaps(property);
                                     if (StringUtil.isNotEmpty(textContent)) {
                                       try {
                                         result.put(jsonName, mapper.second.get(textContent.trim()));
                                       }
                                       catch (Exception e) {
                                         errors.addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF003,
                                                                                     property,
                                                                                     e.getMessage()));
                                       }
                                     }
                                   }
                                 })
    );

    // We will just add errors from image reading if any.
    // In this case we can end in a situation when there is an error
    // but still will be a logo url, in case first error.
    // It is legit, since we will discard image on a first error,
    // but in future may be improved on logic/meaning level.

    final var mayBeLogo =
      buildProfiles == null ? null
                            : BuildProfilesKt.getImageSourceFor(buildProfiles, "header-logo", currentProductId);
    // The logo passes a ratio check whose errors go to the error handler; when the check leaves a
    // logo, its media path is stored under LOGO_URL and its file in user data.
    if (mayBeLogo != null) {
      ImageSource logo = mayBeLogo
        .applyCheck(BuildProfilesKt::checkRatio)
        .unwrapErrors(errors::addError);
      if (logo != null) {
        result.put(LOGO_URL, logo.toHtmlMediaSourcePath(this, isForPreview));
        putUserData(BuildDataKeys.ContentSettings.PRODUCT_LOGO, logo.getNullableFile());
      }
    }

    // Initial value from build data; a non-blank "max-search-results" build-profile value replaces
    // it below as a string.
    result.put("searchMaxHits", getUserData(BuildDataKeys.BuildProperties.MAX_SEARCH_HITS));
    result.put("productId", productId);
    result.put("productVersion", version == null ? "" : version);
    result.put("productName", getName());
    final String state = getStatus();
    // DEPRECATED is published as "outdated", while any other status, such as "eap", is written
    // unchanged.
    result.put("stage", state == null ? "release" : state.equals(DEPRECATED) ? "outdated" : state);
    // "download-title" is tried before "config-download-title", blank values are skipped, and HTML
    // entities are unescaped, so "Get &amp; go" becomes "Get & go". Without a usable value the
    // bundle text built from the product name is used.
    @Nls final String downloadTitle = Optional.ofNullable(buildProfiles)
                                        .map(bp -> bp.getString(currentProductId, "download-title"))
                                        .or(() -> Optional.ofNullable(buildProfiles)
                                          .map(bp -> buildProfiles.getString(currentProductId, "config-download-title"))
                                        )
                                        .filter(s -> !StringUtil.isEmptyOrSpaces(s))
                                        .map(StringEscapeUtils::unescapeHtml4)
                                        .orElse(NebulaBundle.message("tags.product.profile.download.button.get.0", getName()));
    result.put("downloadTitle", downloadTitle);
    final String maxSearchResults = buildProfiles.getString(currentProductId, "max-search-results");
    if (!StringUtil.isEmptyOrSpaces(maxSearchResults)) {
      result.put("searchMaxHits", maxSearchResults);
    }

    // keymaps
    final var keymaps = new Keymaps();
    final var keymapModel = getProductKeymap();
    // "primary" carries the PC layouts and "secondary" the Mac layouts; without a keymap model an
    // empty Keymaps object is still written.
    if (keymapModel != null) {
      final var layouts = keymapModel.getAvailableLayouts(this);

      final var primaryKeyMap = new JsonKeymap();
      primaryKeyMap.setLayoutInfos(layouts.getForPC());
      keymaps.addMap("primary", primaryKeyMap);

      final var secondaryKeyMap = new JsonKeymap();
      secondaryKeyMap.setLayoutInfos(layouts.getForMac());
      keymaps.addMap("secondary", secondaryKeyMap);
    }
    result.put("keymaps", keymaps);

    // in preview, search is served by the built-in server
    if (isForPreview) {
      // In preview, search goes to the local built-in server under
      // /preview-search/<solution>/<instance> on its effective port.
      final int port = BuiltInServerOptions.getInstance().getEffectiveBuiltInServerPort();
      final String solutionName = getSolution().getName();
      final String instanceId = getId();
      String url = "http://localhost:" + port + "/preview-search/" + solutionName + "/" + instanceId;
      result.put("searchServiceUrl", url);
      // if we have custom search service url, we have to remove default algolia parameter
      result.remove("searchAlgoliaApiKey");
      // The search-service keys are removed so the searchService detection below picks "custom"
      // instead of the key-based service.
      result.remove("searchAlgoliaId");
      result.remove("searchAlgoliaIndexName");
    }

    // set searchServiceUrl field for build (which will be used on server)
    final String searchEndpoint = buildProfiles.getString(currentProductId, "search-endpoint");
    // Applied after the preview branch, so a non-empty "search-endpoint" wins even in preview; the
    // same path is appended to the endpoint and the same search-service keys are removed.
    if (!searchEndpoint.isEmpty()) {
      String endpoint = searchEndpoint;
      if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
        endpoint = "http://" + endpoint;
      }
      final String solutionName = getSolution().getName();
      final String instanceId = getId();
      String url = endpoint + "/preview-search/" + solutionName + "/" + instanceId;
      result.put("searchServiceUrl", url);
      // if we have custom search service url, we have to remove default algolia parameter
      result.remove("searchAlgoliaApiKey");
      result.remove("searchAlgoliaId");
      result.remove("searchAlgoliaIndexName");
    }

    // try to define searchService type
    if (!result.containsKey("searchService")) {
      // Any of the three key-based search values selects "algolia"; only a search URL without them
      // selects "custom", and with neither no searchService is written.
      if (result.containsKey("searchAlgoliaId") || result.containsKey("searchAlgoliaApiKey") || result.containsKey("searchAlgoliaIndexName")) {
        result.put("searchService", "algolia");
      }
      else if (result.containsKey("searchServiceUrl")) {
        result.put("searchService", "custom");
      }
    }

    // set productWebUrl
    if (!result.containsKey("productWebUrl")) {
      // Without a configured product web URL, the starting page is referenced relative to the
      // site, such as "./start.html", or "." when there is no starting page.
      final String startingPageWebName = ProductProfileKt.getStartingPageWebName(this, generationInput);
      if (startingPageWebName == null) {
        result.put("productWebUrl", ".");
      }
      else {
        result.put("productWebUrl", "./" + startingPageWebName);
      }
    }

    // A null or blank build group name gives an empty edition list.
    List<ConfigJson.Edition> editions = getEditions(buildGroupName);
    // The result map is handed over before the footer, assets and content settings below are
    // added.
    final var configJson = new ConfigJson(result, errors.getErrors(), labels, getLabelsAsList(), editions);
    FooterKt.buildFooter(configJson, buildProfiles, product, getProductName(), isForPreview);
    ProductAssetsKt.buildProductAssets(configJson, buildProfiles, this, isForPreview);

    // add some content settings
    result.put("color-preset", getUserData(BuildDataKeys.ContentSettings.COLOR_PRESET));
    // Content settings come from user data and are written even when null.
    result.put("primary-color", getUserData(BuildDataKeys.ContentSettings.PRIMARY_COLOR));
    result.put("link-color", getUserData(BuildDataKeys.ContentSettings.LINK_COLOR));
    result.put("content-max-width", getUserData(BuildDataKeys.ContentSettings.CONTENT_MAX_WIDTH));
    result.put("resizable-sidebar", getUserData(BuildDataKeys.ContentSettings.RESIZABLE_SIDEBAR));
    result.put("sidebar-width", getUserData(BuildDataKeys.ContentSettings.SIDEBAR_WIDTH));
    result.put("custom-css", getUserData(BuildDataKeys.ContentSettings.CUSTOM_CSS));

    return configJson;
  }

  /**
   * Takes the first build group whose name matches; each of its instances becomes an edition
   * flagged as current when its instance id equals this product's id. No matching group gives an
   * empty list.
   */
  @Nullable
  public List<ConfigJson.Edition> getEditions(@Nullable String buildGroupName) {
    if (buildGroupName == null || buildGroupName.isBlank())
      return List.of();

    return getHelpModule().getBuildGroupsOwner().getBuildGroups().stream()
      .filter(buildGroup -> Objects.equals(buildGroup.getName(), buildGroupName))
      .findFirst()
      .map(buildGroup -> buildGroup.getInstances().stream()
        .map(it -> new ConfigJson.Edition(
          it.getAlias(),
          it.getUrl(),
          Objects.equals(it.getInstanceId(), getId())
        ))
      )
      .orElse(Stream.<ConfigJson.Edition>of())
      .toList();
  }

  /**
   * @return the labels owner of the help module, or null if there is none.
   */
  public @Nullable LabelsModelOwner getLabelsModelOwner() {
    // Wraps the module in Optional, so a null module or a module without labels both yield null.
    return Optional.ofNullable(getHelpModule())
      .map(HelpModule::getLabels)
      .orElse(null);
  }

  /**
   * Returns an empty list when there is no labels owner; otherwise the labels scoped to this
   * product id.
   */
  public List<LabelDefinition> getLabelsAsList() {
    final var owner = getLabelsModelOwner();
    if (owner == null) return Collections.emptyList();

    return owner.getLabelsAsList(getId());
  }

  /**
   * Looks the abbreviation up in the labels map for this product id; null when there is no owner
   * or no such label.
   */
  public @Nullable LabelDefinition getLabelForId(@NotNull String abbreviation) {
    return Optional.ofNullable(getLabelsModelOwner())
      .map(labels -> labels.getLabels(getId()).get(abbreviation)).orElse(null);
  }

  public @Nullable BuildProfiles getBuildProfiles() {
    final HelpModule helpModule = getHelpModule();
    return helpModule == null ? null : helpModule.getBuildProfiles();
  }

  public @Nullable PdfOptions getPdfOptions(String id) {
    final HelpModule helpModule = getHelpModule();
    return helpModule == null ? null : helpModule.getPdfOptions(id);
  }

  /**
   * Loaded through the solution cache storage, keyed by this product; may yield null when no
   * keymap is available.
   */
  public @Nullable IKeymapModel getProductKeymap() {
    final var helpSolution = getHelpSolution();
    return helpSolution.getCacheStorage().getKeymap().getOrLoadItem(this);
  }

  @Override
  public void accept(ModelVisitor modelVisitor) {
    // Double dispatch: the visitor receives this object through its product-specific method.
    modelVisitor.visitProductProfile(this);
  }

  /**
   * One mapID XML element with target, url and default attributes; isGenerated and sourceElement
   * are kept only in memory for conflict resolution and error reporting.
   */
  @JacksonXmlRootElement(localName = "mapID")
  @NonNls
  public static class MapID {
    @JsonIgnore
    boolean        isGenerated;
    @JsonIgnore
    ModelTagElement sourceElement;

    @JacksonXmlProperty(isAttribute = true, localName = "target")
    String         target;

    @JacksonXmlProperty(isAttribute = true, localName = "url")
    String         url;

    /**
     * if "yes", then the url of this map is the default page.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "default")
    String         isDefault = "no";

    public MapID(@NotNull String target, @NotNull String url) {
      this(target, url, null);
    }

    public MapID(@NotNull String target, @NotNull String url, @Nullable ModelTagElement element) {
      this(target, url, element, false);
    }

    /**
     * Creates a non-generated entry whose default flag is replaced by the given value; only the
     * exact text "yes" marks the default page.
     */
    public MapID(@NotNull String target, @NotNull String url, @Nullable ModelTagElement element, @Nullable String isDefault) {
      this(target, url, element);
      this.isDefault = isDefault;
    }

    public MapID(@NotNull String target, @NotNull String url, @Nullable ModelTagElement sourceElement, boolean isGenerated) {
      super();
      this.target = target;
      this.url = url;
      this.isGenerated = isGenerated;
      this.sourceElement = sourceElement;
    }

    /**
     * Fields stay at their initializers until Jackson populates them, so isDefault starts as "no".
     */
    public MapID() {
      // for jackson deserialization
    }

    @JsonIgnore
    public boolean isGenerated() {
      return isGenerated;
    }

    public String getTarget() {
      return target;
    }

    public String getUrl() {
      return url;
    }

    public ModelTagElement getSourceElement() {
      return sourceElement;
    }

    /**
     * Source element and generated flag take part in equality, so two entries with equal target
     * and URL from different elements are not equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MapID mapID = (MapID)o;
      return isGenerated == mapID.isGenerated
             && Objects.equals(sourceElement, mapID.sourceElement)
             && Objects.equals(target, mapID.target) && Objects.equals(url, mapID.url)
             && Objects.equals(isDefault, mapID.isDefault);
    }

    @Override
    public int hashCode() {
      return Objects.hash(isGenerated, sourceElement, target, url, isDefault);
    }
  }

  /**
   * Runs after Jackson deserialization and rebuilds the targets lookup from maps; when a target
   * occurs twice, the later URL overwrites the earlier one.
   */
  public static class MapJhmAfter extends StdConverter<MapJhm, MapJhm> {
    @Override
    public MapJhm convert(MapJhm mapJhm) {
      mapJhm.maps.forEach(mapID -> {
        mapJhm.targets.put(mapID.target, mapID.url);
      });
      return mapJhm;
    }
  }

  /**
   * Accumulates candidate entries through addMap, and build turns them into the serialized maps
   * list. Until build runs, maps, knownIds and defaultPage stay empty for entries added through
   * the public addMap overloads.
   */
  @JacksonXmlRootElement(localName = "map")
  @JsonDeserialize(converter = MapJhmAfter.class)
  @NonNls
  public static class MapJhm {

    /**
     * Keeps the problem holder and the element or text location with each candidate so conflicts
     * found in build are reported against the right source.
     */
    private static class MapIdWithContext {
      @NotNull
      final MapID         mapID;
      @Nullable
      final ModelTagElement tagElement;
      @Nullable
      final String        location;
      @NotNull
      final ProblemHolder problemHolder;

      MapIdWithContext(@NotNull MapID mapID, @NotNull ProblemHolder problemHolder, @Nullable ModelTagElement tagElement, @Nullable String location) {
        this.mapID = mapID;
        this.tagElement = tagElement;
        this.location = location;
        this.problemHolder = problemHolder;
      }
    }

    /**
     * Written as the version attribute of the root map element.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "version")
    String              version = "2.0";

    /**
     * Filled only by MapJhmAfter after deserialization; building a map through addMap leaves it
     * empty.
     */
    @JsonIgnore
    Map<String, String> targets = new HashMap<>();

    /**
     * URL of the last "yes" entry added in build, or the fallback set by
     * computeEffectiveStartPage.
     */
    @JsonIgnore
    String defaultPage;

    /**
     * Serialized as repeated mapID children directly under the map element, without a wrapper
     * element.
     */
    @JacksonXmlProperty(localName = "mapID")
    @JacksonXmlElementWrapper(useWrapping = false)
    List<MapID>  maps    = new ArrayList<>();

    /**
     * Targets already accepted; the first entry added for a target owns it, and later ones are
     * treated as conflicts.
     */
    @JsonIgnore
    Set<String>  knownIds = new HashSet<>();


    /**
     * Per-target collection of map candidates, split into generated ({@code true})
     * and non-generated ({@code false}) ones.<br/>
     * If a target has non-generated candidates, the generated ones are discarded on {@link #build()}.
     */
    @JsonIgnore
    HashMap<String, HashMap<Boolean, List<MapIdWithContext>>> mapsByTarget = new LinkedHashMap<>();

    /**
     * Not serialized.
     */
    @JsonIgnore
    String startPageUrl;

    /**
     * The outer map is a LinkedHashMap, so targets are processed in build in the order they were
     * first seen; the inner map holds at most two buckets, keyed by the generated flag.
     */
    private void addMapToTargetGroup(@NotNull final MapIdWithContext mapIdWithContext) {
      final String target = mapIdWithContext.mapID.target;
      final boolean isGenerated = mapIdWithContext.mapID.isGenerated();

      HashMap<Boolean, List<MapIdWithContext>> maps = mapsByTarget.get(target);
      if (maps == null) {
        maps = new HashMap<>();
        mapsByTarget.put(target, maps);
      }

      List<MapIdWithContext> bucket = maps.get(isGenerated);
      if (bucket == null) {
        bucket = new ArrayList<>();
        maps.put(isGenerated, bucket);
      }

      bucket.add(mapIdWithContext);
    }

    public void addMap(@NotNull final MapID mapID,
                       @NotNull final ProblemHolder problemHolder,
                       @Nullable final ModelTagElement tagElement,
                       @Nullable final String         location) {
      // Only queues the entry; nothing reaches maps or knownIds until build.
      addMapToTargetGroup(new MapIdWithContext(mapID, problemHolder, tagElement, location));
    }

    /**
     * Non-empty non-generated candidates for a target are used and its generated ones dropped;
     * generated ones are used only when a target has none. For example, target "t_0" added as
     * generated from a redirect and as non-generated from a help id keeps only the help id entry.
     */
    public MapJhm build() {
      mapsByTarget.forEach((target, candidates) -> {
        var generatedCandidates = candidates.get(true);
        var nativeCandidates = candidates.get(false);

        if (nativeCandidates != null && !nativeCandidates.isEmpty())  {
          addMapsAndReportErrors(nativeCandidates);
        } else if(generatedCandidates != null) {
          addMapsAndReportErrors(generatedCandidates);
        }
      });

      // Clears the queue so a second build call adds no duplicates to maps.
      mapsByTarget = new LinkedHashMap<>();
      return this;

    }

    /**
     * Every candidate is appended, even when its target is already known; conflicts are reported
     * as CNF016 only for non-generated entries, against the element when there is one, or against
     * the text location, with an empty string when that is null.
     */
    private void addMapsAndReportErrors(@NotNull final List<MapIdWithContext> candidates) {
      for (MapIdWithContext mapIdWithContext : candidates) {
        final var mapID       = mapIdWithContext.mapID;
        final var wasAdded = addMap(mapID);

        if (wasAdded || mapID.isGenerated()) continue;

        final var tagElement  = mapIdWithContext.tagElement;
        final var problemHolder = mapIdWithContext.problemHolder;
        final var location      = mapIdWithContext.location;

        if (tagElement != null) {
          problemHolder.addProblem(
            RuntimeProblem.fromTemplate(ProblemId.Config.CNF016,
              tagElement,
              mapID.target)
          );
        }
        else {
          problemHolder.addProblem(
            RuntimeProblem.fromTemplateWithReadyLocation(ProblemId.Config.CNF016,
              Optional.ofNullable(location).orElse(""),
              mapID.target)
            )
          ;
        }
      }
    }

    /**
     * The entry is appended before the target check, so duplicates still appear in the serialized
     * output; a later "yes" entry replaces an earlier default URL.
     */
    private boolean addMap(@NotNull final MapID mapID) {
      maps.add(mapID);
      if ("yes".equals(mapID.isDefault)) {
        defaultPage = mapID.url;
      }
      return knownIds.add(mapID.target);
    }

    public void addMap(@NotNull final MapID mapID,
                       @NotNull final ProblemHolder problemHolder,
                       @NotNull final ModelTagElement tagElement) {
      addMap(mapID, problemHolder, tagElement, null);
    }

    public void addMap(@NotNull final MapID mapID,
                       @NotNull final ProblemHolder problemHolder,
                       @NotNull final String location) {
      addMap(mapID, problemHolder, null, location);
    }

    /**
     * Returns a read-only view, so later changes made by build show through it, but callers cannot
     * modify the list.
     */
    public @Nullable List<MapID> getMaps() {
      return Collections.unmodifiableList(maps);
    }

    public String getDefaultPage() {
      return defaultPage;
    }

  }

}
