/*
 * Models one documentation topic, whether an XML topic or a Markdown file, as a tree of model tag
 * elements. getRootTag decides how the raw root is built. Markdown is converted to in-memory topic
 * XML and passed through an ordered chain of transformers, while XML comes from the superclass and
 * gets a single updater. Tag names in that root become model elements through the name-to-factory
 * map returned by getAdditionalElementProviders. Titles come from Markdown metadata while no model
 * root is cached, otherwise from a title support built over the root, with the file name as the
 * last fallback.
 */
package nebula.core.content.article;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocEndpointTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocRequestTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocResponseTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSampleTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSchemaTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiDocWebhookTag;
import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;
import com.jetbrains.rd.util.AtomicReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nebula.core.cache.NebulaDataCache;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.product.TocElement;
import nebula.core.content.article.tags.A;
import nebula.core.content.article.tags.Anchor;
import nebula.core.content.article.tags.B;
import nebula.core.content.article.tags.Card;
import nebula.core.content.article.tags.CardSummary;
import nebula.core.content.article.tags.Category;
import nebula.core.content.article.tags.Chapter;
import nebula.core.content.article.tags.Code;
import nebula.core.content.article.tags.CodeBlock;
import nebula.core.content.article.tags.Compare;
import nebula.core.content.article.tags.ContributeUrl;
import nebula.core.content.article.tags.Control;
import nebula.core.content.article.tags.Def;
import nebula.core.content.article.tags.Deflist;
import nebula.core.content.article.tags.Emphasis;
import nebula.core.content.article.tags.Font;
import nebula.core.content.article.tags.Format;
import nebula.core.content.article.tags.HelpId;
import nebula.core.content.article.tags.I;
import nebula.core.content.article.tags.Icon;
import nebula.core.content.article.tags.If;
import nebula.core.content.article.tags.Img;
import nebula.core.content.article.tags.InlineFrameTag;
import nebula.core.content.article.tags.LabelUsage;
import nebula.core.content.article.tags.LegacyResourceTag;
import nebula.core.content.article.tags.Li;
import nebula.core.content.article.tags.LinkSummary;
import nebula.core.content.article.tags.ListTag;
import nebula.core.content.article.tags.MathTag;
import nebula.core.content.article.tags.NoIndex;
import nebula.core.content.article.tags.Note;
import nebula.core.content.article.tags.P;
import nebula.core.content.article.tags.Path;
import nebula.core.content.article.tags.Procedure;
import nebula.core.content.article.tags.Property;
import nebula.core.content.article.tags.ResourceTag;
import nebula.core.content.article.tags.SeeAlso;
import nebula.core.content.article.tags.Shortcut;
import nebula.core.content.article.tags.ShowStructure;
import nebula.core.content.article.tags.Step;
import nebula.core.content.article.tags.Sub;
import nebula.core.content.article.tags.Sup;
import nebula.core.content.article.tags.Tab;
import nebula.core.content.article.tags.Table;
import nebula.core.content.article.tags.Tabs;
import nebula.core.content.article.tags.Td;
import nebula.core.content.article.tags.Tip;
import nebula.core.content.article.tags.Title;
import nebula.core.content.article.tags.Tldr;
import nebula.core.content.article.tags.Toc;
import nebula.core.content.article.tags.Tooltip;
import nebula.core.content.article.tags.Topic;
import nebula.core.content.article.tags.Tr;
import nebula.core.content.article.tags.U;
import nebula.core.content.article.tags.UiPath;
import nebula.core.content.article.tags.Var;
import nebula.core.content.article.tags.Video;
import nebula.core.content.article.tags.Warning;
import nebula.core.content.article.tags.WebFileName;
import nebula.core.content.article.tags.WebSummary;
import nebula.core.content.article.tags.startingPage.CustomGroup;
import nebula.core.content.article.tags.startingPage.Group;
import nebula.core.content.article.tags.startingPage.LinkCollection;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.content.article.titles.ArticleProperties;
import nebula.core.content.article.titles.MarkdownArticlePropertyHelper;
import nebula.core.content.article.titles.XmlArticlePropertyHelper;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelTitleSupport;
import nebula.core.model.transformers.ElementRemover;
import nebula.core.model.transformers.ElementTextExtractor;
import nebula.core.model.transformers.ElementUnwrapper;
import nebula.core.model.transformers.HeadingIdAssigner;
import nebula.core.model.transformers.HeadingToChapterTransformer;
import nebula.core.model.transformers.MdElementUpdater;
import nebula.core.model.transformers.MdLinkUpdater;
import nebula.core.model.transformers.PsiLevelTransformer;
import nebula.core.model.transformers.XmlElementUpdater;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.util.CapsUtils;
import nebula.util.ReadActionsKt;

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class Article extends ModelRootOwner<ModelTagElement> {
  /** @noinspection SpellCheckingInspection*/
  @NonNls public static final String TITLE = "title";
  /**
   * Root property read by isLibrary; the value goes through Boolean.parseBoolean, so only a
   * case-insensitive "true" marks the topic as a library.
   */
  @NonNls public static final String IS_LIBRARY = "is-library";
  /** @noinspection SpellCheckingInspection*/
  @NonNls public static final String SWITCHER_LABEL = "switcher-label";

  /**
   * Property name that getShowStructureDepth looks for among the default properties; the element
   * name of each match becomes a key in the result.
   */
  public static final String SHOW_STRUCTURE_DEPTH = "show-structure-depth";

  /**
   * Returns the very same map instance that getAdditionalElementProviders hands to the model, so
   * tests see exactly the factories used in production.
   */
  @TestOnly
  public static Map<String, ElementProvider> articleElementProviders() {
    return CLASS_MAP;
  }

  /**
   * Only the PSI file's name is passed on, together with the module's topics folder; the PSI file
   * object itself is not stored by this constructor.
   */
  public Article(@NotNull HelpModule module, @NotNull PsiFile associatedFile) {
    super(module, associatedFile.getName(), module.getTopicsFolder());
  }

  /**
   * Same as the public constructor but forwards an optional tag filter to the superclass; null is
   * accepted and passed through unchanged.
   */
  protected Article(@NotNull HelpModule module, @NotNull PsiFile associatedFile,
                    @Nullable XmlTagFilter filter) {
    super(module, associatedFile.getName(), module.getTopicsFolder(), filter);
  }

  /**
   * Builds a new list on each call; getRootTag applies the entries in list order to the same
   * converted Markdown root, so each transformer sees the result of the ones before it. Reordering
   * changes the output, since for example ids are assigned to headings before headings are turned
   * into chapters. The id assigner gets its generator from the module's descriptor owner.
   */
  public static List<PsiLevelTransformer> createMarkdownTransformers(@NotNull HelpSolution solution,
                                                                     @NotNull HelpModule module) {
    List<PsiLevelTransformer> mdTransformers = new ArrayList<>();
    mdTransformers.add(ElementTextExtractor.INSTANCE);
    mdTransformers.add(MdLinkUpdater.INSTANCE);
    mdTransformers.add(ElementUnwrapper.INSTANCE);
    mdTransformers.add(new MdElementUpdater(solution));
    mdTransformers.add(new HeadingIdAssigner(module.getDescriptorOwner().getIdGenerator()));
    mdTransformers.add(HeadingToChapterTransformer.INSTANCE);
    mdTransformers.add(ElementRemover.INSTANCE);
    return mdTransformers;
  }

  /**
   * XML topics get only one transformer, a fresh XmlElementUpdater bound to the solution; the
   * module argument is not used here.
   */
  public static List<PsiLevelTransformer> createXmlTransformers(@NotNull HelpSolution solution,
                                                                @NotNull HelpModule module) {
    List<PsiLevelTransformer> xmlTransformers = new ArrayList<>();
    xmlTransformers.add(new XmlElementUpdater(solution));
    return xmlTransformers;
  }

  /**
   * Lookup and creation are both delegated to the solution, which may return null, for example for
   * a file it does not treat as an article.
   */
  @Nullable
  public static Article getInstance(@NotNull HelpSolution solution, @NotNull PsiFile file) {
    return solution.findOrCreateArticleForFile(file);
  }

  // Topic XML tag names mapped to the factories of their model elements
  private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
    Map.entry("a", (ElementProvider<XmlTag, A>)A::new),
    Map.entry("card", (ElementProvider<XmlTag, Card>)Card::new),
    Map.entry("section-starting-page", (ElementProvider<XmlTag, SectionStartingPage>)SectionStartingPage::new),
    Map.entry("cards", (ElementProvider<XmlTag, CustomGroup>)CustomGroup::new),
    Map.entry("links", (ElementProvider<XmlTag, CustomGroup>)CustomGroup::new),
    Map.entry("spotlight", (ElementProvider<XmlTag, Group>)Group::new),
    Map.entry("primary", (ElementProvider<XmlTag, Group>)Group::new),
    Map.entry("secondary", (ElementProvider<XmlTag, Group>)Group::new),
    Map.entry("group", (ElementProvider<XmlTag, LinkCollection>)LinkCollection::new),
    Map.entry("procedure", (ElementProvider<XmlTag, Procedure>)Procedure::new),
    Map.entry("chapter", (ElementProvider<XmlTag, Chapter>)Chapter::new),
    Map.entry("step", (ElementProvider<XmlTag, Step>)Step::new),
    Map.entry("tooltip", (ElementProvider<XmlTag, Tooltip>)Tooltip::new),
    Map.entry("code", (ElementProvider<XmlTag, Code>)Code::new),
    Map.entry("code-block", (ElementProvider<XmlTag, CodeBlock>)CodeBlock::new),
    Map.entry("compare", (ElementProvider<XmlTag, Compare>)Compare::new),
    Map.entry("tabs", (ElementProvider<XmlTag, Tabs>)Tabs::new),
    Map.entry("tab", (ElementProvider<XmlTag, Tab>)Tab::new),
    Map.entry("video", (ElementProvider<XmlTag, Video>)Video::new),
    Map.entry("table", (ElementProvider<XmlTag, Table>)Table::new),
    Map.entry("tr", (ElementProvider<XmlTag, Tr>)Tr::new),
    Map.entry("td", (ElementProvider<XmlTag, Td>)Td::new),
    Map.entry("property", (ElementProvider<XmlTag, Property>)Property::new),
    Map.entry("var", (ElementProvider<XmlTag, Var>)Var::new),
    Map.entry("img", (ElementProvider<XmlTag, Img>)Img::new),
    Map.entry("icon", Icon.FACTORY),
    Map.entry("shortcut", (ElementProvider<XmlTag, Shortcut>)Shortcut::new),
    Map.entry("p", (ElementProvider<XmlTag, P>)P::new),
    Map.entry("b", (ElementProvider<XmlTag, B>)B::new),
    Map.entry("control", (ElementProvider<XmlTag, Control>)Control::new),
    Map.entry("emphasis", (ElementProvider<XmlTag, Emphasis>)Emphasis::new),
    Map.entry("font", (ElementProvider<XmlTag, Font>)Font::new),
    Map.entry("i", (ElementProvider<XmlTag, I>)I::new),
    Map.entry("ui-path", (ElementProvider<XmlTag, UiPath>)UiPath::new),
    Map.entry("path", (ElementProvider<XmlTag, Path>)Path::new),
    Map.entry("s", (ElementProvider<XmlTag, nebula.core.content.article.tags.S>)nebula.core.content.article.tags.S::new),
    Map.entry("sub", (ElementProvider<XmlTag, Sub>)Sub::new),
    Map.entry("sup", (ElementProvider<XmlTag, Sup>)Sup::new),
    Map.entry("u", (ElementProvider<XmlTag, U>)U::new),
    Map.entry("tip", (ElementProvider<XmlTag, Tip>)Tip::new),
    Map.entry("note", (ElementProvider<XmlTag, Note>)Note::new),
    Map.entry("warning", (ElementProvider<XmlTag, Warning>)Warning::new),
    Map.entry("li", (ElementProvider<XmlTag, Li>)Li::new),
    Map.entry("list", (ElementProvider<XmlTag, ListTag>)ListTag::new),
    Map.entry("if", (ElementProvider<XmlTag, If>) If::new),
    Map.entry("res", LegacyResourceTag.FACTORY),
    Map.entry("resource", ResourceTag.FACTORY),
    Map.entry("anchor", (ElementProvider<XmlTag, Anchor>)Anchor::new),
    Map.entry("tldr", (ElementProvider<XmlTag, Tldr>)Tldr::new),
    Map.entry("title", (ElementProvider<XmlTag, Title>)Title::new),
    Map.entry("deflist", (ElementProvider<XmlTag, Deflist>)Deflist::new),
    Map.entry("def", (ElementProvider<XmlTag, Def>)Def::new),
    Map.entry("topic", (ElementProvider<XmlTag, Topic>)Topic::new),
    Map.entry("link-summary", (ElementProvider<XmlTag, LinkSummary>)LinkSummary::new),
    Map.entry("card-summary", (ElementProvider<XmlTag, CardSummary>)CardSummary::new),
    Map.entry("web-summary", (ElementProvider<XmlTag, WebSummary>)WebSummary::new),
    Map.entry("format",(ElementProvider<XmlTag, Format>)Format::new),
    Map.entry("seealso", (ElementProvider<XmlTag, SeeAlso>)SeeAlso::new),
    Map.entry("web-file-name", (ElementProvider<XmlTag, WebFileName>)WebFileName::new),
    Map.entry("contribute-url", (ElementProvider<XmlTag, ContributeUrl>)ContributeUrl::new),
    Map.entry("no-index", (ElementProvider<XmlTag, NoIndex>)NoIndex::new),
    Map.entry("show-structure", (ElementProvider<XmlTag, ShowStructure>)ShowStructure::new),
    Map.entry("category", (ElementProvider<XmlTag, Category>)Category::new),
    Map.entry("toc", (ElementProvider<XmlTag, Toc>)Toc::new),
    Map.entry("math", MathTag.FACTORY),
    Map.entry("primary-label", LabelUsage.PRIMARY_LABEL_FACTORY),
    Map.entry("secondary-label", LabelUsage.SECONDARY_LABEL_FACTORY),
    Map.entry("help-id", HelpId.FACTORY),
    Map.entry("api-endpoint", ApiDocEndpointTag.FACTORY),
    Map.entry("api-webhook", ApiDocWebhookTag.FACTORY),
    Map.entry("api-doc", ApiDocTag.FACTORY),
    Map.entry("api-schema", ApiDocSchemaTag.FACTORY),
    Map.entry("inline-frame", InlineFrameTag.FACTORY),
    Map.entry("endpoint", ApiDocInternalEndpointTag.FACTORY),
    Map.entry("api-param-group", ApiParamGroupTag.FACTORY),
    Map.entry("response", ApiDocResponseTag.FACTORY),
    Map.entry("request", ApiDocRequestTag.FACTORY),
    Map.entry("sample", ApiDocSampleTag.FACTORY)
  );

  /**
   * Title support for the current product, created lazily by getTitleSupportForCurrentProduct and
   * reused by getTitleSupport when the context id is null; nothing in this class clears it.
   */
  private ArticleTitleSupport myContextFreeTitleSupport;

  /**
   * Makes the model factory create the element classes listed in CLASS_MAP for the matching tag
   * names, e.g. "card" becomes Card and both "cards" and "links" become CustomGroup.
   */
  @Override
  public @NotNull Map<String, ElementProvider> getAdditionalElementProviders() {
    return CLASS_MAP;
  }

  /**
   * Convenience overload that resolves the root by the profile's id.
   */
  @Nullable
  public ModelTagElement getRoot(@NotNull ProductProfile key) {
    return getRoot(key.getId());
  }

  /**
   * A Markdown PSI file takes precedence. When ArticleKt finds one, the XML-based superclass root
   * is never consulted and the root is the in-memory XML file built from the transformed Markdown.
   * Solution and module here are the owner's inherited fields.
   */
  @Override
  protected @Nullable XmlTag getRootTag() {
    final MarkdownFile mdFile = ArticleKt.getMarkdownPsiFile(this);

    if (mdFile != null) {
      final var transformedMarkdown =
        TransformedMarkdown.transformToTopicXml(getHelpModule(), mdFile, true);
      final var fileFromText = transformedMarkdown.createInMemoryXmlFile(mdFile);

      // Each transformer runs in its own fastReadActionIfNeeded block on the same root tag, so the
      // changes accumulate in list order. The lambda returns null only because the helper expects
      // a value-producing block.
      for (var transformer : createMarkdownTransformers(solution, module)) {
        ReadActionsKt.fastReadActionIfNeeded(() -> {
          transformer.transform(fileFromText.getRootTag());
          return null;
        });
      }

      return fileFromText.getRootTag();
    }
    else {
      // XML path: the superclass root, which may be null, is passed to the transformers directly,
      // without the read-action wrapping used for Markdown.
      final XmlTag root = super.getRootTag();
      for (PsiLevelTransformer transformer : createXmlTransformers(solution, module)) {
        transformer.transform(root);
      }

      return root;
    }
  }

  /**
   * With no current product in the solution this returns null; there is no fallback to a default
   * product.
   */
  @Override
  public @Nullable ModelTagElement getRoot() {
    final ProductProfile product = solution.getCurrentProduct();
    return product == null ? null : getRoot(product.getId());
  }

  /**
   * Example: a root property is-library="TRUE" gives true, while a missing property gives
   * parseBoolean(null), which is false. A missing root also gives false.
   */
  public boolean isLibrary() {
    ModelTagElement root = getRoot();
    return root != null && Boolean.parseBoolean(root.getProperty(IS_LIBRARY));
  }

  /**
   * An include tag is keyed by its from attribute and an a tag by its href. Every other tag yields
   * null, which getIncludeSource treats as no source.
   */
  @Override
  public @Nullable String getIncludeSourceKey(@NotNull XmlTag element) {

    return element.getName().equals("include") ? element.getAttributeValue("from")
      : element.getName().equals("a") ? element.getAttributeValue("href")
      : null;
  }

  /**
   * Resolution order is strict: modules named explicitly for the element are searched first, then
   * inferred ones, and the first module whose findArticle returns an article wins. Null comes back
   * when the tag has no key or no module knows it. Because a tags are keyed by href, a link target
   * is resolved here the same way as an include.
   */
  @Override
  public @Nullable ModelRootOwner<?> getIncludeSource(@NotNull XmlTag element) {
    final String src = getIncludeSourceKey(element);
    if (src == null) {
      return null;
    }

    for (HelpModule module : getSpecifiedOrigins(element)) {
      final var article = module.findArticle(src);
      if (article != null) {
        return article;
      }
    }

    for (HelpModule module : getInferredOrigins(element)) {
      final var article = module.findArticle(src);
      if (article != null) {
        return article;
      }
    }

    return null;
  }

  /**
   * The element-id attribute names which element of the source to take; it is null when the
   * attribute is absent.
   */
  @Override
  public @Nullable String getIncludeElementKey(@NotNull XmlTag element) {
    return element.getAttributeValue("element-id");
  }

  /**
   * Asks for the as-written capitalization. A null title or one made only of spaces falls back to
   * the file-name title, so the result is never null. Otherwise the dependency set of the computed
   * title is carried into the TOC title.
   */
  public TocElement.NebulaTitle getTitleWithDependencies(@Nullable String contextId) {

    final ModelTagElement.TitleWithDependencies title =
      getTitleWithDependencies(contextId, CapsUtils.CapsModifier.ASWRITTEN);
    if (title == null || title.isEmptyOrSpaces()) {
      return filenameTitle();
    }

    return new TocElement.NebulaTitle(title.title(), false, false, title.dependsOn());
  }

  /**
   * Placeholder title: a container file named setup.topic yields "<setup.topic>", with no
   * dependency set.
   */
  private @NotNull TocElement.NebulaTitle filenameTitle() {
    return new TocElement.NebulaTitle("<" + getContainerFile().getName() + ">", true, false, null);
  }

  /**
   * A null context reuses the cached support only once getTitleSupportForCurrentProduct has built
   * it. Any other case builds a new, uncached ArticleTitleSupport on every call, or returns null
   * when the context has no root.
   */
  private @Nullable ArticleTitleSupport getTitleSupport(@Nullable String contextId) {
    if (contextId == null && myContextFreeTitleSupport != null) {
      return myContextFreeTitleSupport;
    }

    final ModelTagElement root = getRoot(contextId);
    return root == null ? null : new ArticleTitleSupport(this, root);
  }

  /**
   * Stays null while getRoot returns null and is retried on the next call. Once built, it keeps
   * the root that was current at that moment.
   */
  @Nullable
  public ArticleTitleSupport getTitleSupportForCurrentProduct() {
    if (myContextFreeTitleSupport == null) {
      final ModelTagElement root = getRoot();
      if (root != null) {
        myContextFreeTitleSupport = new ArticleTitleSupport(this, root);
      }
    }
    return myContextFreeTitleSupport;
  }

  /**
   * Shortcut for as-written titles of non-XML files. While the data cache holds no model root for
   * this context, the title is read from Markdown metadata, so no model tree has to be built. It
   * is returned with an empty dependency set. If the metadata is not Markdown metadata, has no
   * title, or the title is rejected by titleFromMetadataCanBeUsed, the title support over the
   * model root is used instead.
   */
  public @Nullable ModelTagElement.TitleWithDependencies getTitleWithDependencies(@Nullable String contextId, @NotNull CapsUtils.CapsModifier capsModifier) {
    if (capsModifier == CapsUtils.CapsModifier.ASWRITTEN) {
      final NebulaDataCache cache = solution.getDataCache();
      final Key<Object> key = cache.getUniqueKey(createModelRootKey(contextId));
      // The cache key comes from createModelRootKey for the same context. Once that root is
      // cached, titles always come from the model rather than from metadata.
      if (!cache.valueExists(key) && !(getPsiFile() instanceof XmlFile)) {
        final ArticleTocMetadata metadata = ArticleTocMetadataKt.createTocMetadata(this);
        if (metadata instanceof MarkdownTocMetadata mdMetadata) {
          final String titleFromMetadata = mdMetadata.title(contextId);
          if (titleFromMetadata != null && ArticleTocMetadata.titleFromMetadataCanBeUsed(titleFromMetadata)) {
            return new ModelTagElement.TitleWithDependencies(titleFromMetadata, Collections.emptySet());
          }
        }
      }
    }

    final ModelTitleSupport titleSupport = getTitleSupport(contextId);
    return titleSupport == null ? null : titleSupport.getCapitalizedTitle(capsModifier);
  }

  /**
   * Holds the most recent position index; it is null until setLocationIndex is first called.
   */
  private final AtomicReference<ArticlePositionIndex> locationIndex = new AtomicReference(null);

  @Nullable
  public ArticlePositionIndex getLocationIndex() {
    return locationIndex.get();
  }

  /**
   * Each call replaces the whole index with one wrapping the given map; the previous value
   * returned by getAndSet is discarded.
   */
  public void setLocationIndex(@NotNull Map<TextRange, String> index) {
    locationIndex.getAndSet(new ArticlePositionIndex(index));
  }

  /**
   * The id is the container file's name, the same name the constructors pass to the superclass.
   */
  public @NotNull String getId() {
    return getContainerFile().getName();
  }

  /**
   * Takes the first web-file-name child of the current root, interpolates its text recursively
   * without changing case, and trims it. A missing root or a missing tag gives null.
   */
  public @Nullable String getWebName() {
    return Optional.ofNullable(getRoot())
      .map(r -> r.getFirstChildElementByName("web-file-name"))
      .map(webFile -> ModelTextContentKt.interpolateRecursivelyNoCaps(webFile))
      .map(String::trim)
      .orElse(null);
  }

  /**
   * Maps element names to structure depth in three layers. Default properties named
   * show-structure-depth come first, and a non-numeric value there becomes 0. ShowStructure
   * children of the root then override by name. Example: a default property chapter="2" gives
   * {chapter=2}, and an entry naming chapter with depth 3 turns it into {chapter=3}.
   */
  public @NotNull Map<String, Integer> getShowStructureDepth() {
    HashMap<String, Integer> result = new HashMap<>();

    getDefaultProperties().stream()
      .filter(it -> SHOW_STRUCTURE_DEPTH.equals(it.getPropertyName()))
      .forEach(dp -> {
        String type = dp.getElementName();
        int defaultValue;
        try {
          defaultValue = Integer.parseInt(dp.getValue());
        }
        catch (NumberFormatException e) {
          defaultValue = 0;
        }
        result.put(type, defaultValue);
      });

    ModelTagElement root = getRoot();
    if (root != null) {
      root.getChildren(ShowStructure.class)
        .forEach(entry -> entry.getNamesForToc().forEach(name -> result.put(name, entry.getDepth())));
    }

    // Fallback used only when neither defaults nor the root gave any entry; an explicit depth of 0
    // still counts as an entry and prevents it.
    if (result.isEmpty()) {
      result.put("chapter", 1);
    }

    return result;
  }

  /**
   * Only the topic extension counts as XML; every other extension, such as md, makes
   * getPropertyHelper choose the Markdown helper.
   */
  public boolean isXmlBased() {
    return getContainerFile().getExtension().equals("topic");
  }

  /**
   * Returns a new helper on each call, chosen by the file extension rather than by the PSI file
   * type.
   */
  public @NotNull ArticleProperties getPropertyHelper() {
    if (isXmlBased()) {
      return new XmlArticlePropertyHelper(this);
    }
    else {
      return new MarkdownArticlePropertyHelper(this);
    }
  }

  // Number of enclosing chapters and topics of the element
  public static long chapterLevel(ModelTagElement el) {
    // Counts only Chapter and Topic instances among the ancestors. For example, ancestors Chapter,
    // P and Topic give 2, and an element with no such ancestors gives 0.
    return el.getAncestors().stream().filter(it -> it instanceof Chapter || it instanceof Topic).count();
  }
}
