/*
 * Models one toc-element tag of a product's table of contents and turns its attributes into typed
 * queries: topic, titles, draft and hidden flags, URL and wrapper kinds, and the set of web file
 * names it accepts. A single static validator applies two rulesets of context rules to every
 * instance. Topic and accepted names are computed lazily on first read and then reused. Static
 * helpers filter lists of elements, and accept dispatches to the visitor's TOC hook.
 */
package nebula.core.config.product;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.content.article.Article;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TocElement extends ModelTagElement {

    @NonNls
    public static final String TOC_ELEMENT = "toc-element";
    @NonNls
    public static final String TARGET_FOR_ACCEPT_WEB_FILE_NAMES = "target-for-accept-web-file-names";
    @NonNls
    public static final String DRAFT = "draft";
    @NonNls
    public static final String TOC_TITLE = "toc-title";
    @NonNls
    public static final String HREF = "href";
    @NonNls
    public static final String ACCEPTS_WEB_FILE_NAMES = "accepts-web-file-names";
    @NonNls
    public static final String ACCEPTS_WEB_FILE_NAMES_REF = "accepts-web-file-names-ref";
    @NonNls
    public static final String ACCEPTS = "accepts";
    @NonNls
    public static final String CUSTOM_TITLE = "custom-title";
    @NonNls
    public static final String REF = "ref";
    @NonNls
    public static final String TOPIC = "topic";

    /**
     * Each predicate is paired with a problem id. TOC005 ties help-id to elements with a real id.
     * TOC016 requires topic, ref or toc-title. TOC012 requires the legacy custom-title to be
     * absent. TOC010 forbids setting both accepts attributes together.
     */
    private static final TagValidator<TocElement> TOC_ELEMENT_VALIDATOR = new TagValidator<>(null, null, List.of(
            ContextRuleset.create(
                    new ContextRule<>(ProblemId.TableOfContents.TOC005, (tocElement) -> {
                        if (tocElement.isWithRealId()) {
                            return true;
                        }
                        return !tocElement.hasProperty("help-id");
                    }),
                    new ContextRule<>(ProblemId.TableOfContents.TOC016, (tocElement) -> {
                        return tocElement.hasProperty(TOPIC) || tocElement.hasProperty(REF) || tocElement.hasProperty(TOC_TITLE);
                    })
            ),
            ContextRuleset.create(
                    new ContextRule<>(ProblemId.TableOfContents.TOC012, (tocElement) -> {
                        return !tocElement.hasProperty(CUSTOM_TITLE);
                    }),
                    new ContextRule<>(ProblemId.TableOfContents.TOC010, (tocElement) -> {
                        return !tocElement.hasProperty(ACCEPTS_WEB_FILE_NAMES) || !tocElement.hasProperty(ACCEPTS_WEB_FILE_NAMES_REF);
                    })
            )
    ));

    /**
     * Inline accepts-web-file-names takes precedence, and the reference attribute is read only
     * when the inline one is missing. Each reference name is looked up in the redirects model of
     * the element's specified origins, and the first origin that declares an element with that id
     * wins. That element's accepts children are interpolated and added to the set.
     */
    private final NonNullNebulaLazy<@NotNull Set<String>> acceptedFileNames = new NonNullNebulaLazy<>(() -> {
        var withEmbeddedData = getProperty(ACCEPTS_WEB_FILE_NAMES);
        var withReference = getProperty(ACCEPTS_WEB_FILE_NAMES_REF);

        Set<String> result = new HashSet<>();
        TocElement thiz = this;
        if (withEmbeddedData != null) {
            result.addAll(Utils.splitToNameSet(withEmbeddedData, null));
        } else if (withReference != null) {
            Utils.splitToNameSet(withReference, null).forEach(reference -> {
                var owner = thiz.getOwner();

                var globalRule = (ModelTagElement) owner.getSpecifiedOrigins(thiz)
                        .stream()
                        .map(effectiveOrigin -> {
                            var redirects = effectiveOrigin.getRedirects();
                            return (ModelTagElement) Optional.ofNullable(redirects)
                                        .map(it -> it.getRoot(thiz.product))
                                        .map(it -> it.getDeclaredElementById(reference))
                                        .orElse(null);
                        }).filter(Objects::nonNull)
                        .findFirst().orElse(null);

                // A missing reference records CNF006 on this element, and the remaining references
                // are still processed, so the set may be partial.
                if (globalRule == null) {
                    addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF006, thiz, reference));
                } else {
                    result.addAll(globalRule.getChildElementsAsList().stream()
                            .filter(it -> it.getElementName().equals(ACCEPTS))
                            .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
                            .collect(Collectors.toSet()));
                }
            });
        }
        return result;
    });

    private final NullableNebulaLazy<@Nullable String> topic = new NullableNebulaLazy<>(() -> getProperty(TOPIC));

    public TocElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    public @Nullable @NlsSafe String getLocalTocSpecificTitle() {
        // toc-title is preferred over the legacy custom-title. A value that is empty or only
        // spaces counts as absent, so both blank gives null.
        String modern = this.getProperty(TOC_TITLE, null);
        if (!StringUtil.isEmptyOrSpaces(modern)) {
            return modern;
        }
        String legacy = this.getProperty(CUSTOM_TITLE, null);
        if (!StringUtil.isEmptyOrSpaces(legacy)) {
            return legacy;
        }

        return null;
    }

    public boolean isProduction() {
        // Only the exact string "true" marks a draft; draft="TRUE", any other value, or no
        // attribute at all counts as production.
        return !"true".equals(getProperty(DRAFT));
    }

    public boolean isJumpRedirect() {
        // A jump redirect needs the in attribute plus at least one of ref or the two accepts
        // attributes.
        return (hasProperty(REF) || hasProperty(ACCEPTS_WEB_FILE_NAMES) || hasProperty(ACCEPTS_WEB_FILE_NAMES_REF)) && hasProperty("in");
    }

    public boolean isHidden() {
        return "true".equals(getProperty("hidden"));
    }

    public boolean isWrapper() {
        // Wrapper and URL entries both require validity, a toc-title and no topic; a wrapper has
        // no href, while isUrl requires one.
        return isValid() && getProperty(TOPIC) == null && getProperty(HREF) == null && getProperty(TOC_TITLE) != null;
    }

    public boolean isHome() {
        ModelTagElement root = getOwner().getRoot();
        // Objects.equals also matches when both values are null, so an element without a topic
        // counts as home when the root has no start-page.
        return root != null && Objects.equals(root.getProperty("start-page"), getTopic());
    }

    public @NotNull Set<String> getAcceptedWebFileNames() {
        return acceptedFileNames.getValue();
    }

    @Override
    protected @Nullable TagValidator<TocElement> getValidator() {
        return TOC_ELEMENT_VALIDATOR;
    }

    public @Nullable String getTopic() {
        return topic.getValue();
    }

    public boolean isTopicForId(String id) {
        // A null id never matches, even when the topic is also null.
        return id != null && id.equals(getTopic());
    }

    public record NebulaTitle(@NotNull @NlsSafe String title, boolean isSynthetic, boolean isTocTitle,
                               @Nullable Set<String> dependsOn) {
    }

    public Article getArticle(ProductProfile productProfile) {
        // The lookup uses the module of the given profile, not this element's owner, and passes
        // the topic even when it is null.
        return productProfile.getHelpModule().findArticle(getTopic());
    }

    public boolean isUrl() {
        return isValid() &&  getProperty(TOPIC) == null && getProperty(HREF) != null && getProperty(TOC_TITLE) != null;
    }

    public String getUrl(){
        return getProperty(HREF);
    }

    public @NotNull
    static List<TocElement> getAllProdElements(@NotNull List<TocElement> allTocElements) {
        // Keeps only elements whose draft attribute is not "true", in their original order.
        return ContainerUtil.filter(allTocElements, TocElement::isProduction);
    }
    
    public @NotNull
    static List<TocElement> getAllJumpRedirects(@NotNull List<TocElement> allTocElements) {
        // Keeps only elements that have in plus ref or an accepts attribute, as defined by
        // isJumpRedirect.
        return ContainerUtil.filter(allTocElements, TocElement::isJumpRedirect);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTocElement(this);
    }
}
