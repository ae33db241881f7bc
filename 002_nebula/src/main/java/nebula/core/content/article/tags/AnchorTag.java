/*
 * Models a link tag whose raw href is turned, on demand, into a target article, a target element,
 * a description, output URLs and a display style. Every derived value is a lazy built in
 * initializeCustomFieldsAndValidate, so the getters need that method to have run first. The lazies
 * feed one another: href feeds the parsed URI, which decides external versus internal and yields
 * the target article, then the target element, and finally the description and the output hrefs.
 * Reference problems are reported through addError only when a lazy is first evaluated, and the
 * "nullable" attribute silences most of them.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.compiler.CompilerUtilKt;
import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.Article;
import nebula.core.content.article.tags.startingPage.Group;
import nebula.core.content.article.tags.startingPage.LinkCollection;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.util.ReferenceUtilsKt;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnchorTag extends ModelTagElement {
  @NonNls
  public static final String MAILTO = "mailto";
  @NonNls
  public static final String HREF = "href";
  @NonNls
  public static final String ANCHOR = "anchor";
  @NonNls
  public static final String SUMMARY = "summary";
  @NonNls
  public static final String TARGET_SECTION = "target-switcher-key";

  /**
   * Parsed form of the raw href; whether it has a scheme decides every external-versus-internal
   * branch below.
   */
  private NonNullNebulaLazy<@NotNull NotAnActualUri> uriCachedValue;
  private NonNullNebulaLazy<@NotNull String> href;
  private NullableNebulaLazy<@Nullable Article> targetArticle;
  private NullableNebulaLazy<@Nullable ModelTagElement> targetElement;
  private NullableNebulaLazy<@Nullable String> description;
  private NullableNebulaLazy<@Nullable String> outputHref;
  private NullableNebulaLazy<@Nullable String> simpleTitle;
  private NullableNebulaLazy<@Nullable String> fullOutputHref;
  private NonNullNebulaLazy<@NotNull LinkStyle> style;

  /**
   * Creates a new model tag element.
   *
   * @param owner             the owner of the element
   * @param parent            parent tag element or {@code null} if it is root
   * @param instanceProfileId identifier of the product this tag belongs to, or {@code null}
   * @param baseElement       markup element
   */
  public AnchorTag(@NotNull ModelRootOwner owner,
                   @Nullable ModelTagElement parent,
                   @Nullable String instanceProfileId,
                   @NotNull XmlTag baseElement) {
    super(owner, parent, instanceProfileId, baseElement);
  }

  public @NotNull NotAnActualUri getUri() {
    return uriCachedValue.getValue();
  }

  public boolean isExternal() {
    return this.getUri().getScheme() != null;
  }

  public boolean isMailto() {
    return MAILTO.equals(this.getUri().getScheme());
  }

  public @Nullable Article getTargetArticle() {
    return targetArticle.getValue();
  }

  public @Nullable ModelTagElement getTargetElement() {
    return targetElement.getValue();
  }

  public @NotNull String getSimpleTitle() {
    String result = simpleTitle.getValue();
    // Maps a null lazy result to an empty string, so callers never see null here.
    return result == null ? "" : result;
  }

  public @Nullable String getDescription() {
    return description.getValue();
  }

  public @Nullable String getUsableHref() {
    return outputHref.getValue();
  }

  public @Nullable String getFullHref() {
    return fullOutputHref.getValue();
  }

  public @NotNull LinkStyle getDisplayStyle() {
    return style.getValue();
  }

  public @Nullable String getOriginalHref() {
    return href.getValue();
  }

  public @Nullable String getTargetSection() {
    // Null when the attribute is absent; otherwise the value is URL-encoded, ready to be appended
    // as a query parameter.
    return Optional.ofNullable(getProperty(TARGET_SECTION)).map(Utils::urlEncode).orElse(null);
  }

  public boolean isNullable() {
    // Only the exact text "true" enables it; any other value, or no attribute, counts as false.
    return "true".equals(getProperty("nullable"));
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // The product is captured once here; when it is null, the target article, description and
    // output href all resolve to null.
    var currentProduct = getModule().getSolution().getCurrentProduct();
    // An absent href becomes "", so NotAnActualUri always receives a non-null string.
    this.href = new NonNullNebulaLazy<>(() -> Objects.requireNonNull(getProperty(HREF, "")));
    this.uriCachedValue = new NonNullNebulaLazy<>(() -> new NotAnActualUri(getOriginalHref()));
    this.targetArticle = new NullableNebulaLazy<>(() -> {
      Article result = null;

      if (currentProduct != null && !isExternal()) {
        var uri = getUri();
        // An empty path or the literal "this" targets the owning article; the cast requires the
        // owner to be an Article.
        if (StringUtil.isEmptyOrSpaces(uri.getPath()) || "this".equals(uri.getPath())) {
          result = (Article)getOwner();
        } else {
          var article = CompilerUtilKt.articleFromOrigin(this, uri.getPath());
          var targetTocElement = article != null ? getTocForArticle(article, currentProduct) : null;
          var isNullable = this.isNullable();

          // Picks one problem: REF002 when no article matches the path, REF001 when the article is
          // not in this product's TOC, and REF008 below for a draft target. "nullable" suppresses
          // each of them, but the result still stays null.
          if (article == null) {
            if (!isNullable) {
              addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF002, this, uri.getPath()));
            }
          } else if (targetTocElement == null) {
            if (!isNullable) {
              addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF001, this, uri.getPath(), currentProduct.getName()));
            }
          } else {
            // Draft status is read from the "draft" property of each article's TOC entry, not from
            // the articles themselves.
            var currentTocElement = getTocForArticle((Article)getOwner(), currentProduct);
            //noinspection DataFlowIssue
            var currentTopicIsDraft = currentTocElement != null && "true".equals(currentTocElement.getProperty("draft"));
            //noinspection DataFlowIssue
            var targetTopicIsDraft = currentTocElement != null && "true".equals(targetTocElement.getProperty("draft"));

            // The link resolves unless a non-draft topic points to a draft one; draft-to-draft and
            // links to non-draft targets are allowed.
            if (targetTopicIsDraft && !currentTopicIsDraft) {
              // Link from a releasable topic to a draft topic
              if (!isNullable) {
                addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF008, this, uri.getPath()));
              }
            } else {
              result = article;
            }
          }
        }
      }

      return result;
    });

    this.targetElement = new NullableNebulaLazy<>(() -> {
      ModelTagElement targetElement = null;
      var linkTargetArticle = getTargetArticle();

      if (linkTargetArticle != null) {

        // A non-blank anchor attribute overrides the href fragment; for example, href
        // "page.md#intro" with anchor="setup" looks up "setup".
        var targetAnchor = getUri().getFragment();
        var anchorProperty = getProperty(ANCHOR);
        if (!StringUtil.isEmptyOrSpaces(anchorProperty)) {
          targetAnchor = anchorProperty;
        }

        if (!StringUtil.isEmptyOrSpaces(targetAnchor)) {
          var targetArticleRoot = linkTargetArticle.getRoot();
          // MRK002 is reported even when the link is nullable.
          if (targetArticleRoot == null) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK002, this));
          } else {
            // Looks for a matching element id first; if none matches, it falls back to the first
            // anchor element whose name attribute equals the target.
            var possibleTargetElement = targetArticleRoot.getDescendantElements().getOrDefault(targetAnchor, null);

            if (possibleTargetElement == null) {
              var finalTargetAnchor = targetAnchor;
              possibleTargetElement = ContainerUtil.find(targetArticleRoot.getDescendantElementsByName("anchor"),
                                                         anchor -> finalTargetAnchor.equals(anchor.getProperty("name")));
            }

            // The error is skipped when the link is nullable, but the target element is still null
            // afterwards.
            if (possibleTargetElement == null && !isNullable()) {
              addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF004, this, targetAnchor));
            }

            targetElement = possibleTargetElement;
          }
        }
      }
      return targetElement;
    });

    this.description = new NullableNebulaLazy<>(() -> {
      if (currentProduct == null) {
        return null;
      }
      // AtomicReference lets the lambdas below write the result.
      var description = new AtomicReference<String>();

      // An explicit summary attribute wins, even for external links.
      if (hasProperty(SUMMARY)) {
        description.set(getProperty(SUMMARY));
      } else if (!isExternal()) {

        final var candidateDescriptionElement = new AtomicReference<>(getTargetElement());
        if (candidateDescriptionElement.get() == null) {
          var article = getTargetArticle();
          if (article != null) {
            // Without a target element, the article root becomes the candidate; if the article has
            // no root, its title for the current product is used directly.
            Optional.ofNullable(article.getRoot())
              .ifPresentOrElse(candidateDescriptionElement::set,
                               () -> description.set(article.getTitleWithDependencies(currentProduct.getId()).title()));
          }
        }

        if (candidateDescriptionElement.get() != null) {
          var trueDescriptionElement = candidateDescriptionElement.get();
          // Climbs parents until it reaches a SummaryHolder or the root; if no holder is found,
          // the description is left unset.
          for (; !(trueDescriptionElement instanceof SummaryHolder) && trueDescriptionElement.getParent() != null; trueDescriptionElement = trueDescriptionElement.getParent()) ;
          if (trueDescriptionElement instanceof SummaryHolder) {
            // LINK style takes the holder's link summary, and CARD style takes its card summary.
            description.set(getDisplayStyle().equals(LinkStyle.LINK)
                            ? ((SummaryHolder)trueDescriptionElement).getLinkSummaryText()
                            : ((SummaryHolder)trueDescriptionElement).getCardSummaryText());
          }
        }
      }
      // Inside a section starting page, a blank description is reported as MRK016 and normalised
      // to "".
      if (StringUtil.isEmptyOrSpaces(description.get()) && ContainerUtil.exists(getAncestors(), (ancestor) -> ancestor instanceof SectionStartingPage)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK016, this));
        description.set("");
      }

      return description.get();
    });

    this.outputHref = new NullableNebulaLazy<>(() -> {
      if (currentProduct == null) {
        return null;
      }
      String result = null;
      if (isExternal()) {
        // External links are emitted exactly as written.
        result = getUri().toString();
      } else {
        Article article = getTargetArticle();
        if (article != null) {
          // For a link inside the same topic, the file name is dropped, so the href starts with
          // "#" or "?".
          var isInTopicLink = getOwner() instanceof Article && getOwner().equals(article);

          var targetFileName = isInTopicLink ? "" : GenerationInput.findGenerationInput(currentProduct).findWebName(article.getId());
          var elementInArticle = getTargetElement();

          // If an in-topic link resolves to no element, REF005 is reported unless the link is
          // nullable.
          if (isInTopicLink && elementInArticle == null && !isNullable()) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF005, this));
          }

          var targetSection = getTargetSection();

          // For example, if findWebName returns "setup.html", the element id is "step1" and the
          // section is "linux", the result is "setup.html#step1?section=linux".
          result = targetFileName + (elementInArticle != null ? "#" + elementInArticle.getId() : "") + (targetSection != null ? "?section=" + targetSection : "");
        }
      }
      return result;
    });

    this.simpleTitle = new NullableNebulaLazy<>(() -> A_ktHelperKt.simpleTitle(this));

    this.fullOutputHref = new NullableNebulaLazy<>(() -> {
      // A null usable href covers the missing-product case, so the else branch below only runs
      // with a product present.
      if (getUsableHref() == null) {
        return null;
      } else if (isExternal()) {
        return getUsableHref();
      } else {
        // Joins web root, product part and build version as stored, with no separators added
        // between them, then adds "/" and the relative href.
        return currentProduct.getUserData(BuildDataKeys.ContentSettings.WEB_ROOT)
               + currentProduct.getUserData(BuildDataKeys.ContentSettings.WEB_PATH_PRODUCT_PART)
               + currentProduct.getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION) + "/" + getUsableHref();
      }
    });

    this.style = new NonNullNebulaLazy<>(() -> {
      var ancestors = new ArrayList<>(getAncestors());
      // Ancestors are scanned in reverse of getAncestors order; the first SeeAlso, LinkCollection
      // or Group found decides the style, and LINK is the default.
      Collections.reverse(ancestors);
      for (var ancestor : ancestors) {
        if (ancestor instanceof SeeAlso) {
          return ((SeeAlso)ancestor).getStyle().equals(SeeAlso.SeeAlsoStyle.CARDS) ? LinkStyle.CARD : LinkStyle.LINK;
        } else if (ancestor instanceof LinkCollection) {
          return LinkStyle.LINK;
        } else if (ancestor instanceof Group) {
          return LinkStyle.CARD;
        }
      }
      return LinkStyle.LINK;
    });
  }

  /**
   * Prefers the TOC element cached on the article under the product's service key, and otherwise
   * searches the product TOC by article id.
   */
  private static @Nullable ModelTagElement getTocForArticle(Article article, ProductProfile currentProduct) {
    ModelTagElement userData = article.getUserData(currentProduct.getServiceKey());
    if (userData != null) {
      return userData;
    }
    return currentProduct.findTocByTopic(article.getId());
  }

  public enum LinkStyle {LINK, CARD}

  /**
   * A lenient split of an href into scheme, path and fragment; no URI syntax checks are made.
   */
  private static class NotAnActualUri {
    private static final Pattern SCHEME_REGEX = Pattern.compile("^([^:]+):");
    private final String scheme;
    private final String path;
    private final String fragment;
    private final String originalValue;

    NotAnActualUri(@NotNull String str) {
      originalValue = str;
      var matcher = SCHEME_REGEX.matcher(str);
      this.scheme = matcher.find() ? matcher.group(1) : null;
      // When the reference cannot be parsed, the whole string becomes the path with no fragment;
      // otherwise a missing file name becomes "".
      var components = ReferenceUtilsKt.parseElementReferenceText(str);
      if (components == null) {
        this.path = str;
        this.fragment = null;
      } else {
        this.path = components.getFileName() != null ? components.getFileName() : "";
        this.fragment = components.getElementId();
      }
    }

    public String getScheme() {
      return scheme;
    }

    public String getPath() {
      return path;
    }

    public String getFragment() {
      return fragment;
    }

    @Override
    public String toString() {
      // Returns the input unchanged, which is why external output hrefs keep their exact spelling.
      return originalValue;
    }
  }
}
