/*
 * Wraps one XML tag as a node of the document model. Lazy values, built in the constructor, turn
 * the tag into a property map, its declared child model elements, a token filter, its ancestors
 * and id indexes. Each value is computed on first use. The processed children are the declared
 * ones after include filters, "use-when" and Var removal, with if/snippet tags unwrapped and
 * include elements expanded. Sibling links and indices are set only when that list is built.
 * Problems found while evaluating properties go to nonSyntaxErrors through addError, and the
 * errors provider merges them with PSI syntax errors each time it runs.
 */
package nebula.core.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.util.concurrency.SynchronizedClearableLazy;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomUtil;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;
import com.intellij.writerside.nebula.markdown.positions.OffsetAttributes;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.compiler.CompilerUtil;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.descriptor.DefaultProperty;
import nebula.core.content.article.Article;
import nebula.core.content.article.tags.Title;
import nebula.core.content.article.tags.Var;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.core.project.HelpModule;
import nebula.util.CapsUtils;
import nebula.util.StringUtilsKt;
import nebula.util.TextUtils;
import nebula.util.TokenFilter;
import nebula.util.Utils;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTagElement extends ModelBaseXmlElement<XmlTag> {

  private static final Logger LOG = Logger.getInstance(ModelTagElement.class);

  /**
   * Used by the id lazy value. An id containing any whitespace character is reported as MRK032,
   * but it is still returned.
   */
  public static final Pattern WHITESPACE_MATCHER = Pattern.compile("\\s");

  @NonNls
  public static final String DEFAULT = "default";
  @NonNls
  public static final String NAME = "name";
  @NonNls
  public static final String NULLABLE = "nullable";
  @NonNls
  public static final String TITLE_ATTRIBUTE = "title";
  @NonNls
  public static final String STYLE = "style";
  @NonNls
  public static final String TYPE = "type";
  @NonNls
  public static final String SECTION = "section";
  @NonNls
  public static final String SRC = "src";
  @NonNls
  public static final String ID = "id";
  @NonNls
  public static final String INSTANCE = "instance";
  /**
   * Property key that is written only when the tag has no "id" attribute. isWithRealId tests for
   * its presence.
   */
  @NonNls
  public static final String AUTO_GENERATED_ID = "_auto-generated-id";
  @NonNls
  public static final String USE_FILTER = "use-filter";
  @NonNls
  public static final String FILTER = "filter";
  @NonNls
  public static final String USE_WHEN = "use-when";
  @NonNls
  public static final String CAPS_MODIFIER_PROPERTY = "caps";

  @NonNls
  public static final String BR_TAG = "br";

  @NonNls
  public static final String SYNTHETIC = "synthetic";

  /**
   * In getProcessedChildren, a tag with one of these names is replaced by its own processed
   * children rather than kept as a node.
   */
  protected static final Set<@NonNls String> UNWRAP_ELEMENTS = Set.of("if", "snippet");
  /**
   * Properties named here are interpolated with a single quote as the enclosure argument, the same
   * way matchesUseWhen prepares its expression before evaluating it as script.
   */
  protected static final Set<@NonNls String> ENCLOSE_PROPS = Set.of(USE_WHEN);
  protected static final boolean JOIN_INCLUDE_FILTERS = true;

  /**
   * Single script engine, looked up by the name "JavaScript". matchesUseWhen uses it for every
   * instance.
   */
  static final ScriptEngine EVAL = new ScriptEngineManager().getEngineByName("JavaScript");

  private final NonNullNebulaLazy<ModelTitleSupport> myTitleSupport = new NonNullNebulaLazy<>(() -> new ModelTitleSupport(this));

  @NotNull
  private ModelTitleSupport getTitleSupport() {
    return myTitleSupport.getValue();
  }

  /**
   * Returns null both when no title is found and when the found title is empty or only spaces.
   */
  @Nullable
  public String getCapitalizedTitle(@NotNull CapsUtils.CapsModifier capsModifier) {
    ModelTagElement.TitleWithDependencies result = getTitleSupport().getCapitalizedTitle(capsModifier);
    return (result == null || result.isEmptyOrSpaces()) ? null : result.title();
  }

  protected final NonNullNebulaLazy<@NotNull Map<String, String>> propertiesLazyValue;
  protected final NonNullNebulaLazy<@NotNull List<ModelBaseXmlElement>> declaredChildrenLazyValue;
  protected final NonNullNebulaLazy<@NotNull Map<String, ModelTagElement>> declaredIncludeIdsLazyValue;
  protected final NonNullNebulaLazy<@NotNull TokenFilter> elementFilterLazyValue;
  protected final NonNullNebulaLazy<@NotNull List<ModelTagElement>> ancestorsLazyValue;
  protected final NonNullNebulaLazy<@NotNull Map<String, List<ModelTagElement>>> declaredIdsLazyValue;
  protected final NonNullNebulaLazy<@NotNull List<ModelTagElement>> inclusionPathLazyValue;
  protected final NullableNebulaLazy<@Nullable String> elementTitleLazyValue;
  /**
   * Holds the processed children, built by getProcessedChildren. The sibling links and indices are
   * assigned only when this value is first computed.
   */
  protected final Supplier<List<ModelBaseXmlElement>> childrenLazyValue;
  private final NonNullNebulaLazy<@NotNull Boolean> compliesToRules;
  private final NonNullNebulaLazy<@NotNull String> idLazyValue;
  private final NonNullNebulaLazy<@NotNull Boolean> ignoreVars;
  private final NullableNebulaLazy<@Nullable Boolean> explicitIgnoreVarsProperty;
  private final NonNullNebulaLazy<@NotNull Boolean> isSyntheticValue;

  /**
   * Assigned near the end of the constructor from the solution's random id provider. The
   * properties lazy value reads it only for tags without an "id" attribute.
   */
  private final String mySyntheticId;
  private String getSyntheticId() {
    return mySyntheticId;
  }

  /**
   * True only when the interpolated "synthetic" property parses as true. A missing property gives
   * false.
   */
  public boolean isSynthetic() {
    return isSyntheticValue.getValue();
  }

  /**
   * Depth-first search over the processed children for the first element, starting with this one, that matches the predicate.
   */
  @Nullable
  public ModelTagElement findFirstElementByPredicate(@NotNull Predicate<ModelTagElement> predicate) {
    if (predicate.test(this)) {
      return this;
    }
    for (ModelTagElement child : getChildElementsAsList()) {
      ModelTagElement result = child.findFirstElementByPredicate(predicate);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Only the element built without a product stores a back-reference in the PSI tag.
   * Product-specific copies leave MODEL_ELEMENT_KEY as it is.
   */
  public ModelTagElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
    if (product == null) {
      baseElement.putUserData(MODEL_ELEMENT_KEY, new WeakReference<>(this));
    }

    // Copyable user data from the tag, currently just the glossary tooltip key, is copied onto the
    // model element when it is present.
    DATA_KEYS_TO_COPY.forEach(key -> {
      Object userData = baseElement.getCopyableUserData(key);
      if (userData != null) {
        putUserData(key, userData);
      }
    });

    elementTitleLazyValue = new NullableNebulaLazy<>(() -> getCapitalizedTitle(getCapitalizeModifier()));

    // Each attribute value is HTML-unescaped, and a null value becomes "". The map therefore
    // always holds every attribute name the tag has.
    propertiesLazyValue = new NonNullNebulaLazy<>(() -> {
      Map<String, String> result = new HashMap<>();
      XmlTag nonNullBaseElement = getBaseElement();
      if (nonNullBaseElement == null) {
        LOG.debug("Base element is null for " + this);
        return result;
      }
      XmlAttribute[] attributes = nonNullBaseElement.getAttributes();
      Arrays.stream(attributes).forEach(a -> {
        String v = a.getValue();
        result.put(a.getName(), (v == null) ? "" : StringUtilsKt.unescapeHtml(v));
      });

      // With no "id" attribute, the synthetic id is stored under both AUTO_GENERATED_ID and ID.
      // With one, it is interpolated and any interpolation problems are recorded through addError.
      String id = result.get(ID);
      if (id == null) {
        id = getSyntheticId();
        result.put(AUTO_GENERATED_ID, id);
      } else {
        id = interpolateString(id).unwrapErrors(this::addError);
      }

      // putIfAbsent lets an explicit "origin" attribute win. Otherwise the module that owns the
      // PSI element is used, falling back to the owner's help module.
      HelpModule module = getOwner().getHelpSolution().fromPsiElement(getBaseElement());
      result.putIfAbsent("origin", module != null ? module.getName() : owner.getHelpModule().getName());
      result.put(ID, id);

      return result;
    });

    // A null result from hookXmlTagChildren becomes an empty array. Each raw child that belongs to
    // this element's product is turned into a model element by the owner, keeping the same
    // product.
    declaredChildrenLazyValue = new NonNullNebulaLazy<>(() -> {
      List<ModelBaseXmlElement> result = new ArrayList<>();
      for (XmlTagChild next : Objects.requireNonNullElse(hookXmlTagChildren(), new XmlTagChild[0])) {
        if (belongsToProduct(next)) {
          ModelBaseXmlElement newElement = owner.createModelElement(next, this, this.product);
          result.add(newElement);
        }
      }

      return result;
    });

    // "use-filter" takes priority over "filter". Without either, include elements get ALL_FILTER
    // and other tags get EMPTY_FILTER. The expression is interpolated before it is parsed with the
    // module's alias context.
    elementFilterLazyValue = new NonNullNebulaLazy<TokenFilter>(() -> {
      String useFilter = getBaseElement().getAttributeValue(USE_FILTER);
      String filterExpression = useFilter != null ? useFilter : getBaseElement().getAttributeValue(FILTER);
      if (filterExpression == null) {
        return this instanceof ModelIncludeTagElement ? TokenFilter.ALL_FILTER : TokenFilter.EMPTY_FILTER;
      }
      return TokenFilter.from(interpolateString(filterExpression).unwrapErrors(this::addError), this.getModule().getAliasContext());
    });

    // Walks the parent chain and then reverses it. The list runs from the root to the direct
    // parent and never contains this element.
    ancestorsLazyValue = new NonNullNebulaLazy<>(() -> {
      List<ModelTagElement> result = new ArrayList<>();
      for (ModelTagElement walker = parent; walker != null; walker = walker.parent) {
        result.add(walker);
      }

      Collections.reverse(result);
      return result;
    });

    // Maps every id to all declared descendants carrying it, at any depth. Duplicates are kept,
    // and each child comes before its own descendants in a list.
    declaredIdsLazyValue = new NonNullNebulaLazy<>(() -> {
      Map<String, List<ModelTagElement>> result = new HashMap<>();
      getDeclaredChildren()
          .stream()
          .filter(child -> child instanceof ModelTagElement)
          .map(child -> (ModelTagElement) child)
          .forEach(tag -> {
            result.computeIfAbsent(tag.getId(), element -> new ArrayList<>()).add(tag);
            tag.getDeclaredIds().forEach((id, subTags) -> result.computeIfAbsent(id, element -> new ArrayList<>()).addAll(subTags));
          });

      return result;
    });

    // Keyed by the "element-id" property. Children named "include" are skipped together with their
    // whole subtree. For a repeated key, a descendant's entry overwrites its ancestor's, and a
    // later sibling's overwrites an earlier one's.
    declaredIncludeIdsLazyValue = new NonNullNebulaLazy<Map<String, ModelTagElement>>(() -> {
      Map<String, ModelTagElement> result = new HashMap<>();
      getDeclaredChildren()
          .stream()
          .filter(child -> child instanceof ModelTagElement && !child.getElementName().equals("include"))
          .map(child -> (ModelTagElement) child)
          .forEach(tag -> {
            String id = tag.getProperty("element-id");
            if (id != null) {
              result.put(id, tag);
            }

            result.putAll(tag.getDeclaredIncludeIds());
          });
      return result;
    });

    childrenLazyValue = new SynchronizedClearableLazy<>(this::getProcessedChildren);

    // Keeps only include ancestors, then reverses them so the nearest enclosing include comes
    // first.
    inclusionPathLazyValue = new NonNullNebulaLazy<>(
        () -> {
          List<ModelTagElement> path = getAncestorsValue().stream()
              .filter((element) -> element.getElementName().equals("include"))
              .collect(Collectors.toList());
          Collections.reverse(path);
          return Collections.unmodifiableList(path);
        }
    );

    // Without a validator the element complies. Otherwise validation runs inside a read action
    // when one is needed.
    compliesToRules = new NonNullNebulaLazy<>(
        () -> {
          TagValidator<ModelTagElement> validator = this.getValidator();

          return validator == null || Utils.readActionIfNeeded((Computable<Boolean>) () -> validator.validate(this));
        }
    );

    // The properties map always puts an ID entry once a base tag exists, either interpolated or
    // synthetic, so this raw lookup finds it.
    idLazyValue = new NonNullNebulaLazy<>(() -> {
      String id = Objects.requireNonNull(getRawProperty(ModelTagElement.ID));
      if (WHITESPACE_MATCHER.matcher(id).find()) {
        this.addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK032, this, id));
      }

      return id;
    });

    // Only the exact string "true" counts. Any other value, including "TRUE", gives false. A
    // missing attribute inherits the parent's shouldIgnoreVars result, and at the root it is
    // false.
    ignoreVars = new NonNullNebulaLazy<>(() ->
        Optional.ofNullable(getBaseElement())
            .map(xmlTag -> xmlTag.getAttributeValue(IGNORE_VARS))
            .map(value -> "true".equals(value))
            .orElseGet(() -> Optional.ofNullable(getParent()).map(ModelTagElement::shouldIgnoreVars).orElse(false))
    );

    // Unlike ignoreVars, this uses Boolean.parseBoolean, so "TRUE" is true. With no attribute
    // anywhere up the chain the result is null, which tells "unset" apart from false.
    explicitIgnoreVarsProperty = new NullableNebulaLazy<>(() -> Optional.ofNullable(getBaseElement())
        .map(xmlTag -> xmlTag.getAttributeValue(IGNORE_VARS))
        .map(xmlValue -> Boolean.parseBoolean(xmlValue))
        .orElseGet(() -> Optional.ofNullable(getParent()).map(ModelTagElement::getIgnoreVarsProperty).orElse(null))
    );

    isSyntheticValue = new NonNullNebulaLazy<>(() -> {
      String syntheticProp = getProperty(SYNTHETIC);
      if (syntheticProp != null) {
        return Boolean.parseBoolean(syntheticProp);
      } else {
        return false;
      }
    });

    // Assigned before the subclass hook runs, so an override can already read properties that need
    // the synthetic id.
    mySyntheticId = getSolution().getRandomIdProvider().provideIdFor(this);

    // Called last, so subclasses see every lazy value wired up.
    initializeCustomFieldsAndValidate();
  }

  /**
   * Subclasses can override this to supply different raw children. getChildrenOfType may return
   * null, and the declared-children lazy value maps that to an empty array.
   */
  protected XmlTagChild[] hookXmlTagChildren() {
    return PsiTreeUtil.getChildrenOfType(getBaseElement(), XmlTagChild.class);
  }

  @Nullable
  protected final PsiFile getOriginalFile() {
    XmlTag base = getBaseElement();
    if (base == null) {
      return null;
    }

    PsiFile primaryFile = base.getContainingFile();
    PsiFile markdown = TransformedMarkdown.findOriginalMarkdownFile(primaryFile);

    return markdown != null ? markdown : primaryFile;
  }

  protected final boolean isMarkdown() {
    XmlTag base = getBaseElement();
    return base != null && TransformedMarkdown.findOriginalMarkdownFile(base.getContainingFile()) != null;
  }

  @SafeVarargs
  @Nullable
  private static TitleWithDependencies selectFirstNotNull(Supplier<TitleWithDependencies>... suppliers) {
    for (Supplier<TitleWithDependencies> next : suppliers) {
      TitleWithDependencies result = next.get();
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  public boolean isTextContainer() {
    return false; // normal tags shall not be inlined
  }

  public boolean isVerbatim() {
    return false;
  }

  @Override
  public boolean shouldIgnoreVars() {
    if (ignoreVars.getValue()) {
      return true;
    }

    // Without an explicit "ignore-vars" value, the element's default decides.
    Boolean explicitIgnoreVarsProperty = getIgnoreVarsProperty();
    if (shouldIgnoreVarsByDefault()) {
      return explicitIgnoreVarsProperty == null || explicitIgnoreVarsProperty;
    }

    return explicitIgnoreVarsProperty != null && explicitIgnoreVarsProperty;
  }

  /**
   * Subclasses override this to make variable ignoring the default when no explicit value is set.
   */
  public boolean shouldIgnoreVarsByDefault() {
    return false;
  }

  @Nullable
  public Boolean getIgnoreVarsProperty() {
    return this.explicitIgnoreVarsProperty.getValue();
  }

  /**
   * False exactly when the id was generated because the tag had no "id" attribute.
   */
  public final boolean isWithRealId() {
    return !hasProperty(AUTO_GENERATED_ID);
  }

  private Map<String, String> getProperties() {
    return propertiesLazyValue.getValue();
  }

  private List<ModelBaseXmlElement> getDeclaredChildren() {
    return declaredChildrenLazyValue.getValue();
  }

  public TokenFilter getElementFilter() {
    return elementFilterLazyValue.getValue();
  }

  private List<ModelTagElement> getAncestorsValue() {
    return ancestorsLazyValue.getValue();
  }

  private Map<String, List<ModelTagElement>> getDeclaredIds() {
    return declaredIdsLazyValue.getValue();
  }

  private Map<String, ModelTagElement> getDeclaredIncludeIds() {
    return declaredIncludeIdsLazyValue.getValue();
  }

  @NotNull
  public List<ModelTagElement> getInclusionPath() {
    return inclusionPathLazyValue.getValue();
  }

  protected void initializeCustomFieldsAndValidate() {
  }

  /**
   * When the index is not set yet, building the parent's processed children runs Collector.add,
   * which assigns every sibling's index.
   */
  public int index() {
    Integer result = getNullableIndex();
    if (result == null) {
      parent.getChildren(); // ensure children are initialized to obtain correct index
    }

    return getNullableIndex();
  }

  @Override
  @NotNull
  public LineColumn getStartPosition() {
    // Offsets recorded for Markdown-derived tags take precedence. Otherwise the XML-based position
    // from the superclass is used.
    OffsetAttributes markdownOffsets = Utils.readActionIfNeeded((Computable<OffsetAttributes>) () -> ModelElementsKt.findOffsetInMarkdown(this));
    return markdownOffsets != null ? markdownOffsets.getStart() : super.getStartPosition();
  }

  @NotNull
  public LineColumn getChildrenStartPosition() {
    OffsetAttributes markdownOffsets = Utils.readActionIfNeeded((Computable<OffsetAttributes>) () -> ModelElementsKt.findOffsetInMarkdown(this));
    return markdownOffsets != null
                        ? markdownOffsets.getFirstChildOrZero()
                        : Optional.ofNullable(ContainerUtil.getFirstItem(getChildren())).map(ModelBaseElement::getStartPosition).orElse(TextUtils.ZERO);
  }

  @NotNull
  public LineColumn getEndPosition() {
    OffsetAttributes markdownOffsets = Utils.readActionIfNeeded((Computable<OffsetAttributes>) () -> ModelElementsKt.findOffsetInMarkdown(this));
    return markdownOffsets != null
                        ? markdownOffsets.getEnd()
                        : Optional.ofNullable(firstNextSibling()).map(ModelBaseElement::getStartPosition).orElse(TextUtils.ZERO);
  }

  @Override
  protected Supplier<List<RuntimeProblem>> getErrorsProvider() {
    return () -> {
      XmlTag element = getBaseElement();
      List<RuntimeProblem> tagErrors = new ArrayList<>(ContainerUtil.map(PsiTreeUtil.getChildrenOfTypeAsList(element, PsiErrorElement.class),
          errorElement -> createCorruptedSyntaxProblem(this, errorElement.getErrorDescription())));

      addAttributesRelatedErrors(Arrays.asList(element.getAttributes()), tagErrors);

      if (!nonSyntaxErrors.isEmpty()) {
        tagErrors.addAll(nonSyntaxErrors.stream().distinct().toList());
      }

      return tagErrors;
    };
  }

  /**
   * Each attribute that processDupes reports for a repeated name adds one MRK002 problem. After
   * that, PSI errors anywhere inside each attribute and its value element are added.
   */
  private void addAttributesRelatedErrors(List<XmlAttribute> attributes, List<RuntimeProblem> tagErrors) {
    if (attributes.isEmpty()) {
      return;
    }

    // duplicated attributes
    CompilerUtil.processDupes(attributes, attribute -> true, XmlAttribute::getName,
        attribute -> tagErrors.add(createCorruptedSyntaxProblem(this, NebulaBundle.message("tags.model.tag.element.duplicate.attribute.0", attribute.getName())))
    );

    for (XmlAttribute attribute : attributes) {
      tagErrors.addAll(convertElementErrorsToCorruptedSyntaxProblem(attribute));

      XmlAttributeValue valueElement = attribute.getValueElement();
      if (valueElement != null) {
        tagErrors.addAll(convertElementErrorsToCorruptedSyntaxProblem(valueElement));
      }
    }
  }

  @NotNull
  private List<RuntimeProblem> convertElementErrorsToCorruptedSyntaxProblem(XmlElement xmlElement) {
    // findChildrenOfType searches all descendants, not just direct children.
    return ContainerUtil.map(PsiTreeUtil.findChildrenOfType(xmlElement, PsiErrorElement.class),
        errorElement -> createCorruptedSyntaxProblem(this, errorElement.getErrorDescription())
    );
  }

  @NotNull
  private static RuntimeProblem createCorruptedSyntaxProblem(ModelTagElement host, String errorDescription) {
    return RuntimeProblem.fromTemplate(ProblemId.Markup.MRK002, host, errorDescription);
  }

  /**
   * Applies the filters of the include tags enclosing this element to a candidate child. Include
   * tags with blank "use-filter" and "filter" properties are ignored. Exclusive filters are
   * intersected into the negative filter, and the rest are merged into the positive one. If every
   * include was default the child passes. Otherwise it must intersect the negative filter, and
   * also the positive filter when at least one non-exclusive filter was seen. The Atomic holders
   * only give the lambda mutable state.
   */
  protected boolean matchesFilter(@NotNull ModelTagElement what) {

    if (getInclusionPath().isEmpty()) {
      return true;
    }

    TokenFilter whatFilter = what.getElementFilter();
    AtomicBoolean onlyDefaultFilters = new AtomicBoolean(true);
    AtomicReference<TokenFilter> positiveFilter = new AtomicReference<>(TokenFilter.NONE_FILTER);
    AtomicReference<TokenFilter> negativeFilter = new AtomicReference<>(TokenFilter.ALL_FILTER);
    AtomicBoolean usePositiveFilter = new AtomicBoolean(false);

    getInclusionPath().forEach(tagElement -> {

      if (StringUtil.isEmptyOrSpaces(tagElement.getProperty(USE_FILTER)) && StringUtil.isEmptyOrSpaces(tagElement.getProperty(FILTER))) {
        // this is the default filter
        return;
      }

      onlyDefaultFilters.set(false);
      TokenFilter elementFilter = tagElement.getElementFilter();

      if (elementFilter.isExclusive()) {
        negativeFilter.set(negativeFilter.get().intersectWith(elementFilter));
      } else {
        positiveFilter.set(positiveFilter.get().extendWith(elementFilter));
        usePositiveFilter.set(true);
      }
    });

    return onlyDefaultFilters.get() || ((!usePositiveFilter.get() || positiveFilter.get().intersects(whatFilter)) && negativeFilter.get().intersects(whatFilter));

  }

  @NotNull
  public final Set<String> getPropertyNames() {
    return Collections.unmodifiableSet(getProperties().keySet());
  }

  @NotNull
  public <T extends DomElement> T getDomElement() {
    return (T) DomUtil.getDomElement(getBaseElement());
  }

  /**
   * Problems added here show up through the errors provider, with duplicates removed there.
   */
  public void addError(@NotNull RuntimeProblem problem) {
    nonSyntaxErrors.add(problem);
  }

  public boolean hasErrors() {
    return !getErrors().isEmpty();
  }

  @NotNull
  protected List<ModelBaseXmlElement> getProcessedChildren() {
    class Collector {
      private final List<ModelBaseXmlElement> result = new ArrayList<>();
      private ModelBaseXmlElement prev = null;
      private int nextIndex = 0;

      public void addUnwrappedElement(@NotNull ModelBaseXmlElement element) {
        element.excludeFromSiblings();
        add(element);
      }

      public void addIncludedElement(@NotNull ModelBaseXmlElement element) {
        element.excludeFromSiblings();
        add(element);
      }

      public void add(@NotNull ModelBaseXmlElement element) {
        result.add(element);
        if (prev != null) {
          element.setPrevSibling(prev);
          prev.setNextSibling(element);
        }

        prev = element;
        element.setIndex(nextIndex++);
        assert nextIndex == result.size();
      }

      public List<ModelBaseXmlElement> getResult() {
        return result;
      }
    }

    Collector collector = new Collector();

    getDeclaredChildren().stream()
        .filter(e -> {
          // Non-tag children such as text are always kept. Tags must pass the enclosing include
          // filters and their own "use-when", and Var tags are dropped.
          if (!(e instanceof ModelTagElement tag)) {
            return true;
          }

          return matchesFilter(tag) &&
              tag.matchesUseWhen() &&
              !(tag instanceof Var);
        })
        .forEach(dc -> {
          if (UNWRAP_ELEMENTS.contains(dc.getElementName())) {
            // Uses the unwrapped tag's processed children, so those have already been filtered by
            // that tag's own processing.
            for (Object next : dc.getChildren()) {
              collector.addUnwrappedElement((ModelBaseXmlElement) next);
            }
          } else if (dc instanceof ModelIncludeTagElement includeTagElement) {
            List<ModelBaseXmlElement> includedChildren = includeTagElement.createIncludedChildren();
            for (ModelBaseXmlElement next : includedChildren) {
              collector.addIncludedElement(next);
            }
          } else {
            collector.add(dc);
          }

        });

    return collector.getResult();
  }

  public final boolean matchesUseWhen() {
    // Reads the raw attribute, so owner default properties never apply here. A missing or blank
    // value means the element is used.
    String useWhen = getBaseElement().getAttributeValue(USE_WHEN);
    if (StringUtil.isEmptyOrSpaces(useWhen)) {
      return true;
    }

    try {
      String interpolated = interpolateString(useWhen, "'", ModelRootOwner.InterpolationVariable.Scope.ALL).unwrapErrors(this::addError);

      // The script result is turned into a string and parsed. A Boolean true gives "true" and is
      // used, while a result of 1 gives "1" and is not used.
      return Boolean.parseBoolean(String.valueOf(EVAL.eval(interpolated)));
    } catch (ScriptException e) {
      // A script error is recorded as MRK020, and the element is excluded.
      addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK020, this, e.getMessage()));
      return false;
    }
  }

  @NotNull
  public List<ModelTagElement> getDeclaredDescendantElements() {
    List<ModelTagElement> result = new ArrayList<>();

    getDeclaredChildren().stream()
        .filter(c -> c instanceof ModelTagElement)
        .forEach(c -> {
          result.add((ModelTagElement) c);
          result.addAll(((ModelTagElement) c).getDeclaredDescendantElements());
        });

    return result;
  }

  @NotNull
  public List<ModelTagElement> getDeclaredDescendantElementsAndSelf() {
    List<ModelTagElement> result = new ArrayList<>();

    result.add(this);
    result.addAll(getDeclaredDescendantElements());

    return result;
  }

  @NotNull
  public List<ModelTagElement> getAncestors() {
    return Collections.unmodifiableList(getAncestorsValue());
  }

  @NotNull
  public List<ModelTagElement> getAncestorsAndSelf() {
    // Returns a new list, from the root down to this element.
    return ContainerUtil.append(getAncestorsValue(), this);
  }

  @Nullable
  @NonNls
  public String getProperty(@Nullable @NonNls String name) {
    return getProperty(name, null);
  }

  @Nullable
  @NonNls
  public String getProperty(@Nullable String name, @Nullable String defaultValue) {
    String value = getRawProperty(name, defaultValue);
    @Nullable String enclose = ENCLOSE_PROPS.contains(name) ? "'" : null;

    return interpolateString(value, enclose, ModelRootOwner.InterpolationVariable.Scope.ALL)
        .unwrapErrors(this::addError);
  }

  @Nullable
  @NonNls
  public String getUnconditionallyInterpolatedProperty(@Nullable @NonNls String name) {
    return getUnconditionallyInterpolatedProperty(name, null);
  }

  @Nullable
  @NonNls
  public String getUnconditionallyInterpolatedProperty(@Nullable String name, @Nullable String defaultValue) {
    String value = getRawProperty(name, defaultValue);
    @Nullable String enclose = ENCLOSE_PROPS.contains(name) ? "'" : null;

    return unconditionallyInterpolateString(value, enclose, ModelRootOwner.InterpolationVariable.Scope.ALL)
        .unwrapErrors(this::addError);
  }

  @Nullable
  @NonNls
  public String getRawProperty(@Nullable String name, @Nullable String defaultValue) {
    String directValue = getProperties().get(name);
    if (directValue != null) {
      return directValue;
    }

    if (name == null) {
      return defaultValue;
    }

    if (ID.equals(name)) {
      return defaultValue;
    }

    return owner.getDefaultPropertiesFor(this).stream()
        .filter(dp -> name.equals(dp.getPropertyName()))
        .findFirst()
        .map(DefaultProperty::getValue)
        .orElse(defaultValue);
  }

  @Nullable
  @NonNls
  public String getRawProperty(@Nullable String name) {
    return getRawProperty(name, null);
  }

  /**
   * Checks only the tag's attribute map. A value that comes solely from an owner default reports
   * false.
   */
  public boolean hasProperty(@Nullable @NonNls String name) {
    return name != null && getProperties().containsKey(name);
  }

  @Nullable
  public String getTitle() {
    return elementTitleLazyValue.getValue();
  }

  @Nullable
  public Title getTitleElement() {
    return getTitleSupport().findTitleElement();
  }

  @Override
  @NotNull
  public String getId() {
    return idLazyValue.getValue();
  }

  @Override
  @NotNull
  public String getElementName() {
    XmlTag baseElement = getBaseElement();
    // Returns "?" when no base tag exists.
    return baseElement == null ? "?" : baseElement.getName();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTagElement(this);
  }

  @Override
  @NotNull
  public List<ModelBaseElement> getChildren() {
    // Returns a new list over the cached processed children.
    return ContainerUtil.map(childrenLazyValue.get(), child -> child);
  }

  public boolean isRoot() {
    return parent == null;
  }

  @NotNull
  public Map<String, ModelTagElement> getChildElements() {
    Map<String, ModelTagElement> result = new HashMap<>();
    childrenLazyValue.get().forEach(i -> {
      if (i instanceof ModelTagElement m) {
        result.put(m.getId(), m);
      }
    });
    return result;
  }

  @NotNull
  public <T extends ModelTagElement> List<T> getChildren(@NotNull Class<T> ofClass) {
    return getChildren()
        .stream()
        .filter(child -> ofClass.isAssignableFrom(child.getClass()))
        .map(child -> (T) child)
        .collect(Collectors.toList());
  }

  @NotNull
  public List<ModelTagElement> getChildren(@NotNull Set<Class<?>> ofClasses) {
    ArrayList<ModelTagElement> result = new ArrayList<>();
    for (ModelBaseElement child : getChildren()) {
      if (child instanceof ModelTagElement element && ofClasses.contains(element.getClass())) {
        result.add(element);
      }
    }

    return result;
  }

  @Nullable
  protected TagValidator getValidator() {
    return null;
  }

  @Override
  public final boolean isValid() {
    return super.isValid();
  }

  public final boolean compliesToRules() {
    return this.compliesToRules.getValue();
  }

  /**
   * With recursive set, every processed descendant is validated, because reduce does not
   * short-circuit. An element with no descendants adds true.
   */
  public final boolean compliesToRules(boolean recursive) {
    return this.compliesToRules() && (recursive ? this.getDescendantElementsAsList().stream()
        .map(ModelTagElement::compliesToRules)
        .reduce(Boolean::logicalAnd).orElse(true) : true);
  }

  @NotNull
  public List<ModelTagElement> getChildElementsAsList() {
    List<ModelTagElement> result = new ArrayList<>();
    childrenLazyValue.get().forEach(i -> {
      if (i instanceof ModelTagElement m) {
        result.add(m);
      }
    });

    return result;
  }

  @NotNull
  public Map<String, ModelTagElement> getDescendantElements() {
    Map<String, ModelTagElement> result = new HashMap<>();
    childrenLazyValue.get().forEach(i -> {
      if (i instanceof ModelTagElement && i.isValid()) {
        ModelTagElement m = (ModelTagElement) i;
        result.put(m.getId(), m);
        result.putAll(m.getDescendantElements());
      }
    });

    return result;
  }

  @NotNull
  public List<ModelTagElement> getDescendantElementsAsList() {
    List<ModelTagElement> result = new ArrayList<>();
    getChildren().forEach(i -> {
      if (i instanceof ModelTagElement m) {
        result.add(m);
        result.addAll(m.getDescendantElementsAsList());
      }
    });

    return result;
  }

  @NotNull
  public List<ModelTagElement> getDescendantNonSyntheticElementsAsList() {
    List<ModelTagElement> result = new ArrayList<>();
    getChildren().forEach(i -> {
      if (i instanceof ModelTagElement m && !m.isSynthetic()) {
        result.add(m);
        result.addAll(m.getDescendantNonSyntheticElementsAsList());
      }
    });

    return result;
  }

  @NotNull
  public List<ModelTagElement> getDeclaredDescendantNonSyntheticElementsAsList() {
    List<ModelTagElement> result = new ArrayList<>();
    getDeclaredChildren().forEach(i -> {
      if (i instanceof ModelTagElement m && !m.isSynthetic()) {
        result.add(m);
        result.addAll(m.getDeclaredDescendantNonSyntheticElementsAsList());
      }
    });

    return result;
  }

  @NotNull
  public Map<String, List<ModelTagElement>> getDuplicateDescendants() {// explicit ids must be unique among declared and processed non-synthetic descendants
    // The declared and processed lists overlap. distinct counts an element found in both only
    // once, and only groups with at least two members are kept.
    Map<String, List<ModelTagElement>> descendantsById = Stream.concat(this.getDeclaredDescendantNonSyntheticElementsAsList().stream(), this.getDescendantNonSyntheticElementsAsList().stream())
        .distinct()
        .filter(tag -> tag.isWithRealId())
        .collect(Collectors.groupingBy(tag -> tag.getId()));

    descendantsById.entrySet().removeIf(entry -> entry.getValue().size() <= 1);
    return descendantsById;
  }

  @Nullable
  public ModelTagElement getDeclaredElementById(@Nullable String id) {
    if (id == null) {
      return null;
    }
    List<ModelTagElement> elements = getDeclaredElementsById(id);
    // Takes the first element in getDeclaredIds order, where a child comes before its own
    // descendants.
    return elements.isEmpty() ? null : elements.get(0);
  }

  List<ModelTagElement> getDeclaredElementsById(@Nullable String id) {
    if (id == null) {
      return Collections.emptyList();
    }

    List<ModelTagElement> elements = getDeclaredIds().get(id);
    // Returns the cached list from the id index itself, so callers must not change it.
    return elements == null ? Collections.emptyList() : elements;
  }

  @Nullable
  public ModelTagElement getDeclaredElementByIncludeId(@Nullable String id) {
    return id == null ? null : getDeclaredIncludeIds().get(id);
  }

  @Override
  @NotNull
  public String getTextContent(ModelRootOwner.InterpolationVariable.Scope useVarScope, @NotNull CapsUtils.CapsModifier capsModifier) {
    // Concatenates, with no separator, the text of processed children that are text
    // representations.
    return getChildren().stream()
        .filter(c -> c instanceof ModelTextRepresentation)
        .map(e -> e.getTextContent(useVarScope, capsModifier))
        .collect(Collectors.joining());
  }

  @NotNull
  public List<ModelTagElement> getDescendantElementsByName(@NotNull String tagName) {
    return ContainerUtil.filter(getDescendantElementsAsList(), e -> e.getElementName().equals(tagName));
  }

  @NotNull
  public <T extends ModelTagElement> List<T> getDescendantElementsByType(@NotNull Class<T> ofClass) {
    return getDescendantElementsAsList()
        .stream()
        .filter(e -> ofClass.isAssignableFrom(e.getClass()))
        .map(e -> (T) e)
        .collect(Collectors.toList());
  }

  @NotNull
  public List<ModelTagElement> getChildElementsByName(@NotNull String tagName) {
    return ContainerUtil.filter(getChildElementsAsList(), e -> e.getElementName().equals(tagName));
  }

  @Nullable
  public ModelTagElement getFirstDescendantElementByName(@NotNull String tagName) {
    // First match in a pre-order walk of the processed descendants.
    return ContainerUtil.find(getDescendantElementsAsList(), e -> e.getElementName().equals(tagName));
  }

  @Nullable
  public ModelTagElement getFirstChildElementByName(@NotNull String tagName) {
    return ContainerUtil.find(getChildElementsAsList(), e -> e.getElementName().equals(tagName));
  }

  @Override
  @Nullable
  public ModelBaseElement<?> findElementByOffset(int offset) {

    // Descends through declared children, not processed ones, into the first child whose text
    // range holds the offset. If no child holds it, returns this element.
    if (!textRange.contains(offset)) {
      return null;
    }
    ModelBaseXmlElement<?> matchingChild =
        ContainerUtil.find(getDeclaredChildren(), (child) -> ((ModelBaseXmlElement<?>)child).getTextRange().contains(offset));

    return matchingChild == null ? this : matchingChild.findElementByOffset(offset);
  }

  @Override
  public String toString() {
    // Prints the tag name, a colon and the space-separated attributes, dropping "=" for blank
    // values. For example, tag a with href="x" and b="" prints "a:href=x b".
    return Utils.readActionIfNeeded((Computable<String>) () -> getBaseElement().getName() + ":" + Arrays.stream(getBaseElement().getAttributes())
        .map(a -> a.getName() + (StringUtil.isEmptyOrSpaces(a.getValue()) ? "" : "=" + a.getValue())).collect(Collectors.joining(" ")));
  }

  @Override
  @NotNull
  public ModelElementLocation findLocation() {
    return ModelElementsKt.findModelTagLocation(this);
  }

  /**
   * Stores a weak reference, so the PSI user data does not keep the model element reachable.
   */
  public static final Key<WeakReference<ModelTagElement>> MODEL_ELEMENT_KEY = Key.create("stardust.model.psi.backref.key");

  public record TitleWithDependencies(String title, Set<String> dependsOn) {
    /**
     * The compact constructor HTML-unescapes the title, so every instance holds unescaped text.
     */
    public TitleWithDependencies {
      title = StringUtilsKt.unescapeHtml(title);
    }

    public boolean isEmptyOrSpaces() {
      return StringUtil.isEmptyOrSpaces(title());
    }
  }

  private static final Set<Class<? extends ModelRootOwner>> SEARCHABLE_OWNERS = Set.of(Article.class);

  /**
   * Keys whose copyable user data the constructor moves from the PSI tag onto the model element.
   */
  private static final Set<Key> DATA_KEYS_TO_COPY = Set.of(BuildDataKeys.Engine.GLOSSARY_TOOLTIP);

  private static final TagValidator<ModelTagElement> DEFAULT_VALIDATOR = new TagValidator<>((IndividualRuleset) null, null, null);

  /**
   * Attribute read by both the ignoreVars and explicitIgnoreVarsProperty lazy values, each with
   * its own parsing rule.
   */
  @NonNls
  public static final String IGNORE_VARS = "ignore-vars";

}
