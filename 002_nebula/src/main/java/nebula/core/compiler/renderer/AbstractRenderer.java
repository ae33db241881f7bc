/*
 * Base renderer that turns model elements into HTML strings using templates looked up by element
 * name, and passes each processed element to the registered collectors. process renders first and
 * then runs the collectors. The collection form can group inline children into <p> blocks.
 * Problems go to a ProblemHolder, which getProblemsAndClear hands out and replaces with an empty
 * one that uses the same filter.
 */
package nebula.core.compiler.renderer;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.writerside.nebula.rendering.collectors.SimpleCollector;
import com.intellij.writerside.nebula.util.ServiceList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemHolder;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.compiler.renderer.templates.Template;
import nebula.core.compiler.renderer.templates.TemplateRegistry;
import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.IDPositionMapperRenderCollection;
import nebula.core.content.article.tags.P;
import nebula.core.content.article.tags.Topic;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelTagElement;
import nebula.util.WrapperUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "FieldMayBeFinal", "MismatchedQueryAndUpdateOfCollection"})
public abstract class AbstractRenderer implements Renderer {
    // Matches leading punctuation that attaches to the preceding text: a dash followed by a
    // non-space (as in "-x"), a quote at the start, or other non-opening punctuation followed by
    // whitespace or the end. So ", next" matches the comma, while "(x" does not match.
    public static final Pattern NON_OPENING_PUNCTUATION_AT_START = Pattern.compile(
            "^((?:\\s*[\\-–—](?!\\s))" + // start with -, followed by non-whitespace char (classic operator usage)
                    "|(?:(?<!\\s)['\"])" + // start with ', preceded by non-whitespace char (quotation)
                    "|(?:\\s*[\\p{IsPunctuation}" +
                    "&&[^\\p{Ps}" + // exclude opening punctuation (e.g. '(' )
                    "\\-–—" + // exclude - and dashes
                    "'\"" + // exclude quotes
                    "]]" +
                    "(?=\\p{IsPunctuation}*(?:\\s+|$))))"); // include any number of consecutive punctuation immediately after

    // Matches text ending in punctuation that opens toward what follows, with optional trailing
    // spaces: an opening bracket as in "see (", a quote after whitespace, or a dash, slash,
    // backslash or pipe right after a non-space as in "a/".
    public static final Pattern OPENING_PUNCTUATION_AT_END = Pattern.compile(
            "((?:[\\p{Ps}])" + // opening punctuation
                    "|(?:(?<=\\s)['\"])" + // quotation preceded by whitespace
                    "|(?:(?<!\\s)[-–—/\\\\|]))" + // dash, slash, backslash or pipe preceded by non-whitespace char
                    "\\s*$" // optional trailing whitespace
    );

    public static final Pattern PUNCTUATION_AT_START = Pattern.compile("^(\\p{IsPunctuation})");
    public static final Pattern PUNCTUATION_AT_END = Pattern.compile("(\\p{IsPunctuation})$");

    public static class RenderRuntimeException extends Exception {
    }

    private final ProductProfile productProfile;
    private final GenerationInput generationInput;
    private final Map<Key, BuildDataCollector> infoCollectors;
    private final ServiceList<SimpleCollector> simpleCollectors;
    // Boxed flag that stays false until markAsPreviewRenderer sets it; nothing here resets it.
    private Boolean isPreviewRendering = false;
    // Not final, because getProblemsAndClear swaps in a fresh holder, so a reference taken from
    // getProblemHolder goes stale after that call.
    protected ProblemHolder problemHolder;
    private final TemplateRegistry templateRegistry = new TemplateRegistry();


    public AbstractRenderer(
            @NotNull ProductProfile productProfile,
            @NotNull GenerationInput generationInput,
            ProblemHolder problemHolder
    ) {
        infoCollectors = new HashMap<>();
        simpleCollectors = new ServiceList<>();
        this.problemHolder = problemHolder;
        this.generationInput = generationInput;
        this.productProfile = productProfile;
    }

    /**
     * @return Associated generation info
     */
    @Override
    public @NotNull GenerationInput getGenerationInput() {
        return generationInput;
    }

    public final void addCollector(@NotNull BuildDataCollector collector) {
        // Uses putIfAbsent, so a later collector with an already registered key is ignored and the
        // first one stays.
        infoCollectors.putIfAbsent(collector.getCollectorKey(), collector);
    }

    public final void addCollector(@NotNull SimpleCollector collector) {
        simpleCollectors.put(collector);
    }

    /**
     * @param collectorkey - key
     * @return - collector or NULL
     */
    @Override
    public final @Nullable
    <T> BuildDataCollector<T> getCollector(@NotNull Key<T> collectorkey) {
        return infoCollectors.get(collectorkey);
    }

    @Override
    public final @Nullable <T> T getCollector(@NotNull Class<T> key) {
        return simpleCollectors.get(key);
    }


    @Override
    public @NotNull ProblemHolder getProblemsAndClear() {
        var holderToReturn = problemHolder;
        // The returned holder keeps all problems so far, and later problems go to the new empty
        // holder, so each problem is handed out once.
        problemHolder = problemHolder.createEmptyHolderWithTheSameFilter();
        return holderToReturn;
    }

    @Override
    public @NotNull <T extends ModelBaseElement<?>> String process(@NotNull T element) throws Exception {
        // Collectors run only after render returns, so an element whose rendering throws reaches
        // no collector.
        var result = render(element);
        collectData(element);
        return result;
    }

    public <T extends ModelBaseElement<?>> void collectData(T element) {
        infoCollectors.forEach((key, collector) -> collector.process(element));
        simpleCollectors.getValues().forEach(c -> c.process(element));
    }

    @Override
    public @NotNull <T extends ModelBaseElement<?>> String process(@NotNull Collection<? extends T> elements) throws Exception {
        // The choice uses only the first element's content parent. An empty collection gives false
        // and an empty joined string.
        final var shouldWrapInlineElements = elements.stream()
                .findFirst()
                .map(t -> shouldWrapInlineElements(t.getContentParent()))
                .orElse(false);
        if (shouldWrapInlineElements) {
            return processWrappingInlineElements(elements);
        }
        return elements
                .stream()
                .map(WrapperUtil.wrapperThrowerFunction(this::process))
                .collect(Collectors.joining());
    }

    protected <T extends ModelBaseElement<?>>  String processWrappingInlineElements(@NotNull Collection<T> elements)
            throws Exception {
        // Each pair marks a group as an inline run (true) or a single block element (false). For
        // children text, br, table, text, the groups are (true,[text,br]), (false,[table]) and
        // (true,[text]).
        List<Pair<Boolean, List<ModelBaseElement>>> groupedElements = new ArrayList<>();
        List<ModelBaseElement> inlineElements = new ArrayList<>();

        var elementsIterator = elements.iterator();
        while (elementsIterator.hasNext()) {
            var element = elementsIterator.next();
            final var appendElement = element.isInlineElement()
                    || element.getElementName().equals("br");
            if (appendElement) {
                inlineElements.add(element);
            }
            // Flushes the pending inline run when a block element arrives or the input ends.
            // List.copyOf is needed because the buffer is cleared and reused right after.
            if ((!appendElement || !elementsIterator.hasNext()) && !inlineElements.isEmpty()) {
                groupedElements.add(Pair.create(true, List.copyOf(inlineElements)));
                inlineElements.clear();
            }
            if (!appendElement) {
                groupedElements.add(Pair.create(false, List.of(element)));
            }
        }

        @NonNls
        var stringBuilder = new StringBuilder();
        for (var group : groupedElements) {
            if (group.getFirst()) {
                final var inlineElementsBuilder = new StringBuilder();
                for (final var element : group.getSecond()) {
                    inlineElementsBuilder.append(process(element));
                }
                final var inlineElementsString = inlineElementsBuilder.toString();
                // br tags become newlines before the blank check, so a run of only whitespace and
                // line breaks emits nothing instead of an empty <p>.
                if (!StringUtil.isEmptyOrSpaces(inlineElementsString.replaceAll("</?br/?>", "\n"))) {
                    stringBuilder.append("<p>");
                    stringBuilder.append(inlineElementsString);
                    stringBuilder.append("</p>");
                }
            } else {
                stringBuilder.append(process(group.getSecond().stream().findFirst().get()));
            }
        }

        return stringBuilder.toString();
    }

    protected boolean shouldWrapInlineElements(@Nullable ModelTagElement inElement) {
        return Optional.ofNullable(inElement)
                .map(tagElement -> tagElement.isBlockElement() && !(inElement instanceof P))
                .orElse(false);
    }

    protected final @NotNull <T extends ModelBaseElement<?>> String render(T element) throws Exception {

        // Topics whose is-library property is "true" are not rendered. A TOC002 problem pointing
        // at the matching TOC element is recorded, and an empty string is returned.
        if (element instanceof Topic topic && "true".equals(topic.getProperty("is-library"))) {
            problemHolder.addProblem(RuntimeProblem.fromTemplate(ProblemId.TableOfContents.TOC002, getGenerationInput().findAssociatedTocElement(topic.getArticle())));
            return "";
        }

        // Elements with no registered template, and templates that return null, both render as the
        // empty string.
        Template<T> template = templateRegistry.getTemplate(element.getElementName());
        if (template != null) {
            return StringUtil.notNullize(template.render(this, element));
        }

        return "";
    }

    public Boolean getPreviewRendering() {
        return isPreviewRendering;
    }

    public void markAsPreviewRenderer() {
        isPreviewRendering = true;
        // Preview mode also registers an IDPositionMapperRenderCollection, so it collects extra
        // data from each processed element.
        addCollector(new IDPositionMapperRenderCollection());
    }

    /**
     * @return Product profile
     */
    @Override
    public @NotNull ProductProfile getProductProfile() {
        return productProfile;
    }

    /**
     * @return Object that contains problems found during rendering.
     */
    @Override
    public @NotNull ProblemHolder getProblemHolder() {
        return problemHolder;
    }
}
