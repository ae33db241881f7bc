/*
 * Models a code-block tag and works out its final text, title, language and, for diagram
 * languages, its rendered SVG. The text comes either from the tag's own children or from a file
 * named by src, which can be found in the snippets folders, by a path relative to the element, or
 * by downloading a URL. The text can be cut down to line ranges or named symbols, and then goes
 * through variable interpolation, in-code link rewriting and an optional syntax check. The lazy
 * fields and the diagram function are only created in initializeCustomFieldsAndValidate, so the
 * getters that read them must not run before it. Problems are recorded through addError, and the
 * failing step returns null instead of throwing.
 */
package nebula.core.content.article.tags;

import com.intellij.lang.Language;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diagnostic.LoggerKt;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.javascript.DetachedRuntimeProblem;
import com.intellij.writerside.nebula.javascript.SVGResult;
import com.intellij.writerside.nebula.rendering.DiagramFormat;
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType;
import com.intellij.writerside.nebula.util.MemoizeKt;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function1;

import nebula.core.compiler.CompilerUtilKt;
import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.Article;
import nebula.core.model.ModelEntityRefElement;
import nebula.core.model.ModelPlaceholderElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextElement;
import nebula.core.model.ModelTextRepresentation;
import nebula.core.model.ModelVisitor;
import nebula.core.model.RecursiveModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.core.project.HelpSolution;
import nebula.core.project.PathRequirement;
import nebula.util.HttpUtils;
import nebula.util.StringUtilsKt;
import nebula.util.TextUtils;
import nebula.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Range;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeBlock extends ModelTagElement implements Collapsible {
    private static final Logger LOG = Logger.getInstance(CodeBlock.class);

    @NonNls public static final String CODE_BLOCK = "code-block";
    @NonNls public static final String COLLAPSED_TITLE_LINE_NUMBER = "collapsed-title-line-number";
    @NonNls public static final String DISABLE_LINKS = "disable-links";
    @NonNls public static final String PROMPT = "prompt";
    @NonNls public static final String SHOW_WHITE_SPACES = "show-white-spaces";
    @NonNls public static final String COLLAPSED_TITLE = "collapsed-title";
    @NonNls public static final String INCLUDE_SYMBOL = "include-symbol";
    @NonNls public static final String LINES = "include-lines";
    @NonNls public static final String LANG = "lang";
    @NonNls public static final String VALIDATE = "validate";
    /**
     * Group 1 is the link text, which cannot contain '|', and group 2 is the target up to the
     * first ']'; for example "[[[Open|setup.md#steps]]]" gives "Open" and "setup.md#steps".
     */
    public static final Pattern IN_CODE_LINK = Pattern.compile("\\[\\[\\[([^|]+)\\|([^]]+)]]]");
    /**
     * Accepts "5", "3-7", "-7", "3-", a lone "-" and also the empty string, which is why
     * getLinesAsRanges rejects empty parts on its own.
     */
    public static final Pattern CODE_LINES = Pattern.compile("(?:\\d*-\\d*)|\\d*");
    public static final CodeBlockLanguageType LANGUAGE_DEFAULT = CodeBlockLanguageType.NONE;

    /**
     * CDE014 holds only for ModelTextRepresentation elements, and CDE002 holds when
     * collapsed-title-line-number is either absent or passes Utils.IS_NUMBER_PREDICATE.
     */
    private static final TagValidator<CodeBlock> CODE_BLOCK_VALIDATOR = new TagValidator<>(
        IndividualRuleset.create(
            new IndividualRule(ProblemId.CodeBlock.CDE014, e -> e instanceof ModelTextRepresentation)
        ), null, ContextRuleset.create(
        new ContextRule<>(ProblemId.CodeBlock.CDE002,
                        e -> !e.hasProperty(COLLAPSED_TITLE_LINE_NUMBER)
                             || Utils.IS_NUMBER_PREDICATE.test(e.getProperty(COLLAPSED_TITLE_LINE_NUMBER)))
    ));
    /**
     * These fields stay null until initializeCustomFieldsAndValidate assigns them, and each lambda
     * is evaluated on the first getValue.
     */
    private NonNullNebulaLazy<@NotNull ProductProfile> currentProduct;
    private NullableNebulaLazy<@Nullable Compare> compare;
    private NullableNebulaLazy<@Nullable Tab> tab;
    private NullableNebulaLazy<@Nullable String> title;
    private NonNullNebulaLazy<@NotNull CodeBlockLanguageType> language;
    /**
     * Keyed by the content string that getRenderedDiagram passes in, and wrapped through
     * MemoizeKt.memoize.
     */
    private Function1<@NotNull String, @NotNull SVGResult> renderedDiagram;

    public CodeBlock(@NotNull ModelRootOwner owner,
                     @Nullable final ModelTagElement parent,
                     @Nullable final String product,
                     @NotNull final XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        currentProduct = new NonNullNebulaLazy<>(() -> getOwner().getHelpSolution().getCurrentProduct());
        // Non-null only when the direct content parent is a Compare; the tab lazy below works the
        // same way for Tab.
        compare = new NullableNebulaLazy<>(() -> getContentParent() instanceof Compare compare ? compare : null);
        tab = new NullableNebulaLazy<>(() -> getContentParent() instanceof Tab tab ? tab : null);
        // Precedence: inside a Compare, the before or after title is chosen by whether this block
        // is the Compare's before code; inside a Tab, the language display name is used; otherwise
        // the "title" attribute is used, so a title attribute on a block inside a Tab is ignored.
        title = new NullableNebulaLazy<>(() -> {
            if (compare.getValue() != null) {
                return this.equals(compare.getValue().getBeforeCode()) ? compare.getValue().getBeforeTitle() : compare.getValue().getAfterTitle();
            } else if (tab.getValue() != null) {
                return getLanguage().getDisplayName();
            }
            return getProperty("title");
        });
        language = new NonNullNebulaLazy<>(() -> {
            // Uses the interpolated value, so lang can come from a variable; validate() below
            // reads the raw attribute instead.
            String langAttribute = getUnconditionallyInterpolatedProperty(LANG);
            if (StringUtil.isEmptyOrSpaces(langAttribute)) {
                return LANGUAGE_DEFAULT;
            }

            // unwrapErrors passes any problems to addError, and an unresolvable language falls
            // back to NONE instead of failing.
            var result = CodeBlockLanguageType.mayBeProblemFor(this, langAttribute).unwrapErrors(this::addError);
            return result != null ? result : LANGUAGE_DEFAULT;
        });
        // The assertions state the precondition that callers check isDiagram() before asking for a
        // rendered diagram.
        renderedDiagram = MemoizeKt.memoize(content -> {
            var lang = getLanguage();
            assert lang.isDiagramLanguage() : "Language of this block is not a diagram language: " + lang.getDisplayName();

            DiagramFormat format = lang.getDiagramFormat();
            assert format != null : "Language is diagram language, but no diagram format: " + lang.getDisplayName();

            var article = (Article)getOwner();
            var renderer = format.getRenderer(article, currentProduct, propertiesLazyValue);

            // Logs at most the first 30 characters with newlines flattened, so a 100-character
            // diagram shows 30 characters followed by "...".
            String safeContent = content.substring(0, Math.min(30, content.length())).replace('\n', ' ') + "...";
            LOG.debug(toDebugString() + ": rendering diagram started [" + safeContent + " ]" + spent(System.currentTimeMillis()));
            var future = renderer.render(content).toCompletableFuture();
            // Blocks this thread until the render finishes or joinInAttempts gives up, and then
            // re-attaches each renderer error to this block as its own problem.
            SVGResult svg = joinInAttempts(future, toDebugString());
            for (var e : svg.getErrors()) {
                addError(e.attachToLocation(this));
            }
            return svg;
        });
    }

    /**
     * Steps in order: raw text, interpolation unless variables are ignored, a blank check, link
     * rewriting, then the syntax check. Each step that fails has already recorded its problem and
     * returns null, and validation sees the link-rewritten text.
     */
    private String computeContent() {
        String rawValue = getUnprocessedCode();

        if (rawValue == null) {
            return null;
        }

        String interpolated;
        if (childrenShouldIgnoreVars()) {
            interpolated = rawValue;
        } else {
            interpolated = interpolateString(rawValue).unwrapErrors(this::addError);
        }

        // Also catches an empty raw value, so blank inline content and an empty src file both end
        // up as CDE006.
        if (StringUtil.isEmptyOrSpaces(interpolated)) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE006, this));
            return null;
        }

        // A null result from processLinks means a link target could not be resolved and its error
        // is already recorded.
        String withLinks = linksEnabled() ? processLinks(interpolated) : interpolated;
        if (withLinks == null) {
            return null;
        }
        validate(withLinks);

        return withLinks;
    }

    /**
     * Formats the time since start, for example "(+42ms)".
     */
    private static String spent(long start) {
        return "(+" + (System.currentTimeMillis() - start) + "ms)";
    }

    /**
     * Waits on the future in up to 15 slices of 400 ms, about 6 seconds in total. A timeout moves
     * on to the next slice, while a failed or cancelled future returns an INT009 failure right
     * away. Between slices the IDE progress is checked, so a cancelled platform task stops the
     * wait with ProcessCanceledException. The method never returns null; when all slices time out
     * it returns a timeout failure.
     */
    @NotNull
    public static SVGResult joinInAttempts(@NotNull CompletionStage<SVGResult> stage, @NotNull String debugLabel) {
        long start = System.currentTimeMillis();
        CompletableFuture<SVGResult> future = stage.toCompletableFuture();
        final int WAIT_MILLIS = 400;
        final int ATTEMPTS = 15;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            try {
                SVGResult svg = future.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
                LoggerKt.trace(LOG, () -> debugLabel + ": rendered successfully " + spent(start));
                return svg;
            } catch (InterruptedException | ExecutionException e) {
                LOG.error(e);
                return SVGResult.Companion.Fail(new DetachedRuntimeProblem(
                        ProblemId.Internal.INT009,
                        "Rendering of the diagram failed."
                ));
            } catch (CancellationException e) {
                final var attemptString = "attempt " + attempt;
                LoggerKt.trace(LOG, () -> debugLabel + ": " + attemptString + " CANCELLED " + spent(start));

                return SVGResult.Companion.Fail(new DetachedRuntimeProblem(
                        ProblemId.Internal.INT009,
                        "Rendering of the diagram cancelled."
                ));
            } catch (TimeoutException e) {
                final var attemptString = "attempt " + attempt;
                LoggerKt.trace(LOG, () -> debugLabel + ": " + attemptString + " timed out " + spent(start));
            }
            // Reached only after a timeout, because every other branch of the try returns.
            try {
                // Check cancellation
                ProgressManager.checkCanceled();
                LoggerKt.trace(LOG, () -> debugLabel + ": check cancelled OK " + spent(start));
            } catch (ProcessCanceledException pce) {
                LoggerKt.trace(LOG, () -> debugLabel + ": PROGRESS CANCELLED EXCEPTION" + spent(start));
                // ProcessCanceledException has to propagate for platform cancellation to work, so
                // it is only logged and then rethrown.
                throw pce;
            }
        }
        LoggerKt.trace(LOG, () -> debugLabel + ": All attempts timed out, give up " + spent(start));
        return SVGResult.Companion.Fail(new DetachedRuntimeProblem(
                ProblemId.Internal.INT009,
                "Rendering of the diagram timed out."
        ));
    }

    /**
     * The identity hash tells apart separate instances that share the same id in the log lines.
     */
    private String toDebugString() {
        return "CodeBlock[" + getId() + "]" + Utils.identityHashString(this);
    }

    /**
     * Runs only for validate="true" in that exact form. It needs a raw lang attribute (CDE013)
     * that maps to a platform Language (CDE012). It parses the code as an in-memory file named
     * "sample.<default extension>", collects every PsiErrorElement, and reports their distinct
     * descriptions joined by line separators as one CDE011.
     */
    private void validate(@NotNull String code) {
        if (!"true".equals(getProperty(VALIDATE))) {
            return;
        }
        if (!hasProperty(LANG)) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE013, this));
            return;
        }
        String langAttribute = getProperty(LANG);
        Language sampleLang = CodeBlockLanguageType.findPlatformLanguage(langAttribute);
        if (sampleLang == null) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE012, this, langAttribute));
            return;
        }
        PsiFile tempKotlinSample = PsiFileFactory
                .getInstance(getOwner().getHelpSolution().getIdeaProject())
                .createFileFromText("sample." + sampleLang.getAssociatedFileType().getDefaultExtension(), sampleLang, code);
        Collection<PsiErrorElement> errors = PsiTreeUtil.findChildrenOfType(tempKotlinSample, PsiErrorElement.class);
        if (!errors.isEmpty()) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE011, this, sampleLang.getDisplayName(),
                                                 errors.stream().map(PsiErrorElement::getErrorDescription)
                                                         .distinct().collect(Collectors.joining(System.lineSeparator()))));
        }
    }

    /**
     * Children text is always collected so it can serve as a fallback. When the src file cannot be
     * found, the block reports CDE005 and returns null if there is no inline text, or reports
     * CDE004 and uses the inline text. A file that is found replaces the inline text completely.
     */
    @Nullable
    private String getUnprocessedCode() {
        String childrenContents = getChildrenContentsNoVars();

        if (!hasSrc()) {
            return childrenContents;
        }

        String sourcePath = getProperty("src");
        if (StringUtil.isEmptyOrSpaces(sourcePath)) {
            return childrenContents;
        }

        PsiFile codeSampleFile = Utils.isExternalLink(sourcePath)
                                 ? getCodeFileFromUrl(sourcePath)
                                 : getCodeFileFromFS(sourcePath);
        if (codeSampleFile == null) {
            if (StringUtil.isEmptyOrSpaces(childrenContents)) {
                addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE005, this, sourcePath));
                return null;
            }

            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE004, this, sourcePath));
            return childrenContents;
        }

        return getCodeFromFile(codeSampleFile);
    }

    /**
     * include-lines and include-symbol are mutually exclusive (CDE009). With neither, the whole
     * file text is returned unchanged.
     */
    @Nullable
    private String getCodeFromFile(final @NotNull PsiFile sampleFile) {
        String text = sampleFile.getText();

        boolean hasLinesAttribute = hasProperty(LINES);
        boolean hasSymbolAttribute = hasProperty(INCLUDE_SYMBOL);

        if (!hasLinesAttribute && !hasSymbolAttribute) {
            return text;
        }

        if (hasLinesAttribute && hasSymbolAttribute) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE009, this));
            return null;
        }

        // String.split drops trailing empty strings, so trailing blank lines are not counted; an
        // open range such as "3-" therefore ends at the last line that is followed by content.
        final List<String> codeLines = Arrays.asList(text.split("(\r\n|\r|\n)"));
        final List<Range<Integer>> ranges;

        if (hasSymbolAttribute) {
            List<Range<Integer>> tempRanges = getSymbolAsRanges(sampleFile);
            if (tempRanges.isEmpty()) {
                addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE010, this));
                return null;
            }
            // filterLines sorts the list in place, so it receives a mutable copy here.
            ranges = new ArrayList<>(tempRanges);
        } else {
            ranges = getLinesAsRanges(codeLines);
            if (ranges == null) {
                return null;
            }
        }

        // Only symbol extraction puts a blank line after each range, which keeps separate symbols
        // visually apart.
        List<String> filteredLines = filterLines(codeLines, ranges, hasSymbolAttribute);
        return filteredLines != null ? StringUtil.join(filteredLines, Utils.LINE_SEPARATOR) : null;
    }

    @Nullable
    private List<String> filterLines(List<String> codeLines, List<Range<Integer>> ranges, boolean emptyLineBetweenRanges) {
        List<String> filteredLines = new ArrayList<>();
        // isBeforeRange is true only when one range ends before the other starts, so ranges are
        // ordered by position in the file.
        ranges.sort((o1, o2) -> o1.isBeforeRange(o2) ? -1 : o2.isBeforeRange(o1) ? 1 : 0);

        try {
            ranges.forEach(range -> {
                filteredLines.addAll(codeLines.subList(range.getMinimum() - 1, range.getMaximum()));
                if (emptyLineBetweenRanges) {
                    filteredLines.add("");
                }
            });
            return filteredLines;
        } catch (IndexOutOfBoundsException e) {
            addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE008, this));
            return null;
        }
    }

    /**
     * Placeholders and entity references are taken as raw text here, so variables stay unresolved
     * until computeContent decides whether to interpolate them. The collected text is
     * HTML-unescaped at the end.
     */
    @NotNull
    private String getChildrenContentsNoVars() {
        CodeBlockTextContentVisitor visitor = new CodeBlockTextContentVisitor();
        accept(visitor);
        return StringUtilsKt.unescapeHtml(visitor.getText());
    }

    @Override
    protected @Nullable TagValidator<CodeBlock> getValidator() {
        return CODE_BLOCK_VALIDATOR;
    }

    @Override
    public boolean isInlineElement() {
        return false;
    }

    @Override
    public boolean isVerbatim() {
        return true;
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    public boolean isDiagram() {
        return getLanguage().isDiagramLanguage();
    }

    /**
     * Returns null when the content could not be computed. Otherwise the current content is
     * rendered, which requires a diagram language.
     */
    @Nullable
    public SVGResult getRenderedDiagram() {
        var content = getContent();
        if (content == null) {
            return null;
        }
        return renderedDiagram.invoke(content);
    }

    /**
     * Rewrites each [[[text|target]]] in place. External targets are kept as they are. An internal
     * "file#anchor" becomes the target article's web name plus "#anchor", and the web name is
     * empty when the target is this article, so "[[[Here|#top]]]" keeps "#top". The first
     * unresolved article or anchor aborts the whole block with null.
     */
    @Nullable
    private String processLinks(String codeTagContent) {
        StringBuilder result = new StringBuilder();
        var linkMatcher = IN_CODE_LINK.matcher(codeTagContent);
        while (linkMatcher.find()) {
            String link = linkMatcher.group(2);
            String replacement;
            if (Utils.isExternalLink(link)) {
                replacement = link;
            } else {
                String[] splitLink = link.split("#", 2);
                Article targetArticle = findTargetArticle(splitLink[0]);
                if (targetArticle == null) {
                    return null;
                }

                String urlPart = targetArticle == getOwner()
                                 ? ""
                                 : GenerationInput.findGenerationInput(currentProduct.getValue()).findWebName(targetArticle.getId());

                String anchor = splitLink.length > 1 ? splitLink[1] : "";
                if (!StringUtil.isEmptyOrSpaces(anchor)) {
                    var invalidAnchor = validateTargetAnchor(targetArticle, anchor);
                    if (invalidAnchor != null) {
                        addError(invalidAnchor);
                        return null;
                    }
                }
                replacement = urlPart + (StringUtil.isEmptyOrSpaces(anchor) ? "" : '#' + anchor);
            }
            // Matcher.appendReplacement treats '$' and '\' in a replacement specially, so the
            // rebuilt link goes through TextUtils.getReplacementString first.
            linkMatcher.appendReplacement(result, TextUtils.getReplacementString("[[[" + linkMatcher.group(1) + '|' + replacement + "]]]"));
        }
        linkMatcher.appendTail(result);

        return result.toString();
    }

    /**
     * Looks the anchor up among the ids of the target article's descendant elements. It returns
     * the REF004 problem without adding it, because the caller adds it, and returns null for a
     * blank anchor or one that is found.
     */
    @Nullable
    RuntimeProblem validateTargetAnchor(final @NotNull Article article, String targetAnchor) {
        if (StringUtil.isEmptyOrSpaces(targetAnchor)) {
            return null;
        }
        ModelTagElement targetElement = article.getRoot().getDescendantElements().get(targetAnchor);
        if (targetElement == null) {
            return RuntimeProblem.fromTemplate(ProblemId.Reference.REF004, this, targetAnchor);
        }

        return null;
    }

    /**
     * An empty path means the current article. Otherwise the article must resolve (REF002), must
     * have a root (MRK002), and must appear in the current product's table of contents (REF001). A
     * draft target may only be linked from a draft topic (REF008).
     */
    @Nullable
    private Article findTargetArticle(String link) {
        String[] splitLink = link.split("#", 2);
        if (StringUtil.isEmptyOrSpaces(splitLink[0])) {
            return (Article)getOwner();
        }
        Article result = CompilerUtilKt.articleFromOrigin(this, splitLink[0]);
        if (result == null) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF002, this, splitLink[0]));
            return null;
        } else if (result.getRoot() == null) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK002, this));
            return null;
        }
        var currentTocElement = (ModelTagElement)getOwner().getUserData(currentProduct.getValue().getServiceKey());
        var currentTopicIsDraft = "true".equals(currentTocElement.getProperty("draft"));

        var targetTocElement = (ModelTagElement)result.getUserData(currentProduct.getValue().getServiceKey());
        if (targetTocElement == null) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF001, this, result.getId(), currentProduct.getValue().getName()));
            return null;
        }
        var targetTopicIsDraft = "true".equals(targetTocElement.getProperty("draft"));
        if (targetTopicIsDraft && !currentTopicIsDraft) {
            addError(RuntimeProblem.fromTemplate(ProblemId.Reference.REF008, this, splitLink[0]));
            return null;
        }
        return result;
    }

    /**
     * Each comma-separated part is checked on its own, and every bad part adds a CDE007, so all of
     * them are reported before the method returns null. Parts are not trimmed, so "2, 4" fails on
     * " 4". With a 10-line file, "2-4,7,-3,8-" gives 2..4, 7..7, 1..3 and 8..10.
     */
    @Nullable
    private List<Range<Integer>> getLinesAsRanges(List<String> codeLines) {
        final String linesAttribute = getProperty(LINES);
        final String[] rangeStrings = linesAttribute.split(",");
        // The lambda cannot assign a local variable, so the error flag is kept in a mutable
        // holder.
        final AtomicBoolean rangesHaveErrors = new AtomicBoolean(false);

        List<Range<Integer>> ranges = Arrays.stream(rangeStrings)
                .map(rangeString -> {
                    // selection fails if the part doesn't match the pattern
                    if (rangeString.isEmpty() || !CODE_LINES.matcher(rangeString).matches()) {
                        addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE007, this));
                        rangesHaveErrors.set(true);
                        return null;
                    } else if (!rangeString.contains("-")) {
                        // In a single line range both the lower and higher boundaries are the same
                        return Range.between(Integer.parseInt(rangeString), Integer.parseInt(rangeString));
                    } else {
                        // If the first element of the range is empty, lower boundary is 1, same for number of lines on higher boundary
                        String fromString = rangeString.substring(0, rangeString.indexOf("-"));
                        String toString = rangeString.substring(rangeString.indexOf("-") + 1);

                        // Range.between puts its bounds in order, so "5-2" becomes 2..5.
                        return Range.between(
                                !StringUtil.isEmptyOrSpaces(fromString) ? Integer.parseInt(fromString) : 1,
                                !StringUtil.isEmptyOrSpaces(toString) ? Integer.parseInt(toString) : codeLines.size());
                    }
                }).collect(Collectors.toList());

        if (rangesHaveErrors.get())
            return null;

        return ranges;

    }

    /**
     * include-symbol holds comma-separated dotted paths such as "Foo.bar,Baz", and each segment is
     * trimmed. The PSI tree is walked and each named element whose name is a path head starts a
     * search along the rest of that path. Every element that matches a full path adds its 1-based
     * start and end lines as one range.
     */
    @NotNull
    private List<Range<Integer>> getSymbolAsRanges(final @Nullable PsiFile codeSampleFile) {
        if (codeSampleFile == null) return Collections.emptyList();
        List<Range<Integer>> tempRanges = new ArrayList<>();
        final List<List<String>> pathsList =
                Arrays.stream(getProperty(INCLUDE_SYMBOL).split(","))
                        .filter(s -> !StringUtil.isEmptyOrSpaces(s))
                        .map(pathString -> ContainerUtil.map(pathString.split("\\."), String::trim))
                        .toList();

        final Set<String> initialSymbols = pathsList.stream()
                .map(path -> path.get(0)).collect(Collectors.toSet());

        final String sampleFileText = codeSampleFile.getText();
        final Set<String> found = new HashSet<>();

        codeSampleFile.accept(new PsiRecursiveElementVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
                if (element instanceof NavigationItem itemImpl) {
                    String navigationItemName = itemImpl.getName();
                    // found.add lets only the first element with a given head name start a search;
                    // later elements with the same name are skipped.
                    if (initialSymbols.contains(navigationItemName) && found.add(navigationItemName)) {
                        pathsList.stream()
                                .filter(path -> path.get(0).equals(navigationItemName))
                                .forEach(p -> followPath(element, p.subList(1, p.size())));
                    }
                }
                // Recursion continues after a match, so heads nested inside other elements are
                // still reached.
                super.visitElement(element);
            }

            // When a child's name matches the next segment, that segment is consumed; other
            // children are searched with the same path. So a segment can match at any depth below
            // its parent, and every match is recorded.
            private void followPath(@NotNull PsiElement element, @NotNull List<String> path) {
                if (path.isEmpty()) {
                    var textRange = element.getTextRange();
                    tempRanges.add(Range.between(
                            StringUtil.offsetToLineNumber(sampleFileText, textRange.getStartOffset()) + 1,
                            StringUtil.offsetToLineNumber(sampleFileText, textRange.getEndOffset()) + 1));
                    return;
                }

                for (var child : element.getChildren()) {
                    if (child instanceof NavigationItem && path.get(0).equals(((NavigationItem)child).getName())) {
                        followPath(child, path.subList(1, path.size()));
                    } else {
                        followPath(child, path);
                    }
                }
            }
        });
        return tempRanges;
    }

    /**
     * Snippets folders take priority over a path relative to this element.
     */
    @Nullable
    protected PsiFile getCodeFileFromFS(@NotNull String codeFileName) {
        PsiFile file = getCodeFileFromSnippetsFolder(codeFileName);
        if (file == null) {
            file = getCodeFileFromProject(codeFileName);
        }
        return file;

    }

    @Nullable
    private PsiFile getCodeFileFromSnippetsFolder(@NotNull String codeFileName) {
        Set<PathRequirement> snippetsFolder = currentProduct.getValue().getHelpModule().getSnippetsFolder();
        // The first entry that resolves to an existing, valid, non-directory file is used.
        for (var requirement : snippetsFolder) {
            var sourceFile = requirement.getPath().findFileByRelativePath(codeFileName);
            if (sourceFile != null && sourceFile.isValid() && !sourceFile.isDirectory()) {
                return PsiManager.getInstance(currentProduct.getValue().getHelpModule().getSolution().getIdeaProject()).findFile(sourceFile);
            }
        }
        return null;
    }

    @Nullable
    private PsiFile getCodeFileFromProject(@NotNull String relativePath) {
        Project project = getSolution().getIdeaProject();

        var vFile = ImageSourcesKt.resolveRelativePath(this, relativePath);
        if (vFile == null) {
            return null;
        }
        return PsiManager.getInstance(project).findFile(vFile);
    }

    /**
     * The extension of the URL path picks the first registered language whose default file
     * extension matches it, ignoring case, and plain text is used otherwise; a path ending in
     * "/samples/Main.kt" is named "Main.kt" and parsed with the language registered for "kt". An
     * empty body or a malformed URI gives null.
     */
    @Nullable
    private PsiFile getCodeFileFromUrl(@NotNull String url) {
        try {
            URI codeSampleUri = new URI(url);
            String ext = FilenameUtils.getExtension(codeSampleUri.getPath());

            byte[] data = HttpUtils.retrieveHttpBytes(url);

            String codeSampleContent = new String(data, StandardCharsets.UTF_8);
            if (!StringUtil.isNotEmpty(codeSampleContent)) {
                return null;
            }
            Language detectedLanguage = Language.getRegisteredLanguages().stream()
                    .filter(lang -> {
                        LanguageFileType fileType = lang.getAssociatedFileType();
                        return fileType != null && ext.equalsIgnoreCase(fileType.getDefaultExtension());
                    })
                    .findFirst()
                    .orElse(PlainTextLanguage.INSTANCE);
            return PsiFileFactory.getInstance(currentProduct.getValue().getHelpModule().getIdeaProject())
                    .createFileFromText(FilenameUtils.getName(URI.create(url).getPath()), detectedLanguage, codeSampleContent);
        } catch (URISyntaxException e) {
            return null;
        }
    }


    /**
     * Cached on this element by the project's CachedValuesManager and computed again after any PSI
     * modification, so the whole pipeline, including error reporting, runs again on the next call
     * after such a change.
     */
    @Nullable
    public String getContent() {
        HelpSolution solution = currentProduct.getValue().getHelpSolution();
        return CachedValuesManager.getManager(solution.getIdeaProject()).getCachedValue(this, () -> {
            return CachedValueProvider.Result.create(computeContent(), PsiModificationTracker.MODIFICATION_COUNT);
        });
    }

    @Override
    public boolean shouldIgnoreVarsByDefault() {
        return isSmartIgnoreVarsModeEnabled();
    }

    /**
     * By default, children ignore variables in smart mode, when the text comes from src, and for
     * PlantUML.
     */
    private boolean childrenShouldIgnoreVarsByDefault() {
        return isSmartIgnoreVarsModeEnabled() || hasSrc() || getLanguage().equals(CodeBlockLanguageType.PLANTUML);
    }

    /**
     * If the element itself ignores variables, the children always do. Otherwise an explicit
     * ignore-vars property overrides the default: with a true default only an explicit false turns
     * interpolation on, and with a false default only an explicit true turns it off.
     */
    private boolean childrenShouldIgnoreVars() {
        if (shouldIgnoreVars()) {
            return true;
        }
        Boolean explicitIgnoreVarsProperty = getIgnoreVarsProperty();
        if (childrenShouldIgnoreVarsByDefault()) {
            return explicitIgnoreVarsProperty == null || explicitIgnoreVarsProperty;
        } else {
            return explicitIgnoreVarsProperty != null && explicitIgnoreVarsProperty;
        }
    }

    @NotNull
    public String getSynopsis() {
        if (isCollapsible() && getContent() != null) {
            String collapsedTitleAttribute = getProperty(COLLAPSED_TITLE);
            if (!StringUtil.isEmptyOrSpaces(collapsedTitleAttribute)) {
                return collapsedTitleAttribute;
            }
            int line = 1;
            String collapsedTitleLineAttribute = getProperty(COLLAPSED_TITLE_LINE_NUMBER);
            if (collapsedTitleLineAttribute != null) {
                try {
                    line = Integer.parseInt(collapsedTitleLineAttribute);
                } catch (NumberFormatException ignored) {
                }
            }
            String[] rawCodeLines = getContent().split("\\R");
            // Drop empty lines from start and end and adjust line number
            int firstLine = -1;
            int lastLine = -1;
            for (int i = 0; i < rawCodeLines.length; i++) {
                if (!StringUtil.isEmptyOrSpaces(rawCodeLines[i])) {
                    if (firstLine < 0) {
                        firstLine = i;
                    }
                    lastLine = i;
                }
            }
            // getContent never returns blank text, because blank text is rejected with CDE006, so
            // firstLine is at least 0 here.
            var codeLines = Arrays.asList(rawCodeLines).subList(firstLine, lastLine + 1);
            if (codeLines.size() < line || line < 1) {
                addError(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE003, this, String.valueOf(line), String.valueOf(codeLines.size())));
                return codeLines.get(0);
            }
            return codeLines.get(line - 1).strip();
        }
        return "";
    }

    @NotNull
    public CodeBlockLanguageType getLanguage() {
        return language.getValue();
    }

    @Override
    public @Nullable String getTitle() {
        return title.getValue();
    }

    /**
     * True only for "true" in any letter case; a missing attribute gives false.
     */
    @NotNull
    public Boolean getShowWhitespace() {
        return Boolean.parseBoolean(getProperty(SHOW_WHITE_SPACES));
    }

    @Nullable
    public String getPrompt() {
        return getProperty(PROMPT);
    }

    @NotNull
    public String getHighlighter() {
        return getLanguage().getFrontendHighlighter();
    }

    public boolean hasSrc() {
        return hasProperty("src");
    }

    /**
     * Inline code links by default and turns them off only with disable-links="true". Code from
     * src leaves them off unless disable-links="false" is set explicitly.
     */
    public boolean linksEnabled() {
        String disableLinkProperty = getProperty(DISABLE_LINKS);
        if (!hasSrc()) {
            return !"true".equals(disableLinkProperty);
        } else {
            return "false".equals(disableLinkProperty);
        }
    }

    @Override
    public void accept(final ModelVisitor visitor) {
        visitor.visitCodeBlock(this);
    }

    /**
     * Collects the text of this block's content for getChildrenContentsNoVars. Text elements add
     * their CDATA-escaped form, and placeholders and entity references add their raw text, so
     * nothing is substituted at this stage.
     */
    private static class CodeBlockTextContentVisitor extends RecursiveModelVisitor {
        private final StringBuilder myTextBuilder = new StringBuilder();

        String getText() {
            return myTextBuilder.toString();
        }

        @Override
        public void visitTextElement(@NotNull ModelTextElement element) {
            String escapedText = element.escapeEntitiesInCdata();
            myTextBuilder.append(escapedText);
        }

        @Override
        public void visitPlaceholderElement(@NotNull ModelPlaceholderElement element) {
            String rawText = element.getRawTextContent();
            myTextBuilder.append(rawText);
        }

        @Override
        public void visitEntityRefElement(@NotNull ModelEntityRefElement element) {
            String rawText = element.getRawTextContent();
            myTextBuilder.append(rawText);
        }
    }
}
