/*
 * Wraps an XML tag of a model document as a node in a tree of model elements, and builds child
 * wrappers for text, entity references, nested tags and include tags. Each derived view is a
 * lambda provider created in the constructor and read through the cache manager under its own key,
 * with results tied to getCacheDependencies(). These views are declared children, filtered
 * children, ancestors, ID maps, attribute properties and the token filter. getChildren starts from
 * getDeclaredChildren, drops tags rejected by matchesFilter or matchesUseWhen, and splices in the
 * children of include, if and snippet tags. Descendant lookups, text content and element lists all
 * work on that flattened view.
 */
package stardust.project.model;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlEntityRef;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import nebula.core.config.descriptor.DefaultProperty;
import nebula.util.ReadActionsKt;
import nebula.util.StringUtilsKt;
import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTagElement extends ModelBaseElement<XmlTag> {
    /**
     * User-data key on the XmlTag pointing back to its wrapper; the constructor always overwrites
     * it, so a later wrapper for the same tag replaces an earlier one.
     */
    public static final Key<ModelTagElement> MODEL_ELEMENT_KEY = Key.create("stardust.model.psi.backref.key");
    /**
     * Transparent tags: getCachedChildrenProvider splices their children into the parent, and the
     * element-list and descendant methods never return them as elements.
     */
    protected static final Set<String> UNWRAP_ELEMENTS = ContainerUtil.set("if", "snippet");
    protected static final Key<CachedValue<List<ModelBaseElement>>> CHILDREN_KEY = Key.create("Stardust Model Children Key");
    protected static final Key<CachedValue<List<ModelBaseElement>>> DECLARED_CHILDREN_KEY = Key.create("Stardust Model Declared Children Key");
    protected static final Key<CachedValue<Map<String, nebula.core.model.ModelRootOwner.InterpolationVariable>>> VARS_KEY = Key.create("Stardust Model Vars Key");
    protected static final Key<CachedValue<TokenFilter>> FILTER_KEY = Key.create("Stardust Model Filter Key");
    protected static final boolean JOIN_INCLUDE_FILTERS = true;
    /**
     * Single shared JavaScript engine used only by matchesUseWhen to evaluate use-when
     * expressions.
     */
    static final ScriptEngine EVAL = new ScriptEngineManager().getEngineByName("JavaScript");
    private static final Key<CachedValue<List<ModelTagElement>>> ANCESTORS_KEY = Key.create("Stardust Model Ancestors Key");
    private static final Key<CachedValue<Map<String, ModelTagElement>>> DECLARED_IDS_KEY = Key.create("Stardust Model Declared ID Key");
    private static final Key<CachedValue<Map<String, ModelTagElement>>> DECLARED_INCLUDE_IDS_KEY = Key.create("Stardust Model Declared Include ID Key");
    private static final Key<CachedValue<Map<String, String>>> PROPERTIES_KEY = Key.create("Stardust Model Props Key");
    protected final CachedValueProvider<List<ModelBaseElement>> declaredChildren;
    private final CachedValueProvider<List<ModelTagElement>> ancestors;
    private final CachedValueProvider<Map<String, ModelTagElement>> declaredIds;
    private final CachedValueProvider<Map<String, ModelTagElement>> declaredIncludeIds;
    private final CachedValueProvider<Map<String, String>> properties;
    private final CachedValueProvider<TokenFilter> elementFilter;
    /**
     * Inclusion path of this element, filled by its own declaredChildren provider; matchesFilter
     * reads it, so it is only populated once getDeclaredChildren has run for this element.
     */
    private final Set<ModelTagElement> includedVia = new HashSet();

    public ModelTagElement(@NotNull final ModelRootOwner owner, @Nullable final ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement, boolean selfTracking) {
        super(owner, parent, product, baseElement, selfTracking);
        baseElement.putUserData(MODEL_ELEMENT_KEY, this);
        // use-filter takes precedence over filter; with neither, include tags get ALL_FILTER and
        // other tags EMPTY_FILTER, and the expression is interpolated before parsing.
        this.elementFilter = () -> {
            if (isValid()) {
                String useFilter = getBaseElement().getAttributeValue("use-filter");
                String filterExpression = useFilter != null ? useFilter : getBaseElement().getAttributeValue("filter");
                return new CachedValueProvider.Result(filterExpression == null ? this instanceof ModelIncludeTagElement ? TokenFilter.ALL_FILTER : TokenFilter.EMPTY_FILTER : TokenFilter.from(interpolateString(filterExpression), getAliasContext()), getCacheDependencies());
            }
            // An invalid element reports ALL_FILTER tied to EVER_CHANGED, so the value is
            // recomputed on every request instead of being kept.
            return new CachedValueProvider.Result(TokenFilter.ALL_FILTER, ModificationTracker.EVER_CHANGED);
        };
        this.declaredChildren = () -> {
            final List<ModelBaseElement> result = new ArrayList<>();
            if (isValid()) {
                // Builds the path: an include parent starts it, any other parent passes on its own
                // path. For include I > A > B, A gets {I} and B gets {I, A}.
                if (parent != null) {
                    if (parent instanceof ModelIncludeTagElement) {
                        this.includedVia.add(parent);
                    } else {
                        this.includedVia.addAll(parent.includedVia);
                    }
                }
                // A non-empty path also takes in the direct parent, so every tag between the
                // include and this element ends up on the path.
                if (!this.includedVia.isEmpty()) {
                    this.includedVia.add(parent);
                }
                // PsiTreeUtil returns null rather than an empty array when there are no matching
                // children, hence the null check.
                XmlTagChild[] childNodes = PsiTreeUtil.getChildrenOfType(getBaseElement(), XmlTagChild.class);
                if (childNodes != null) {
                    // Children rejected by belongsToProduct are dropped before wrapping, so no
                    // later view ever sees them.
                    Stream<XmlTagChild> filter = Arrays.stream(childNodes).filter(this::belongsToProduct);
                    filter.forEach(e -> {
                        if (e instanceof XmlText) {
                            result.add(new ModelTextElement(this, this.product, (XmlText) e, selfTracking));
                        } else if (e instanceof XmlEntityRef) {
                            result.add(new ModelEntityRefElement(this, this.product, (XmlEntityRef) e, selfTracking));
                        } else if (e instanceof XmlTag) {
                            XmlTag tag = (XmlTag) e;
                            // Only tags literally named include get the include wrapper, which
                            // changes their default filter and starts the inclusion path for their
                            // children.
                            if ("include".equals(tag.getName())) {
                                result.add(new ModelIncludeTagElement(this.owner, this, this.product, tag, selfTracking));
                            } else {
                                result.add(new ModelTagElement(this.owner, this, this.product, tag, selfTracking));
                            }
                        } else {
                            // Any other child kind becomes a placeholder, so no child node is lost
                            // from the declared list.
                            result.add(new ModelPlaceholderElement(this, this.product, e));
                        }
                    });
                }
            }
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
        this.ancestors = () -> {
            List<ModelTagElement> result = calculateAncestors();
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
        // Indexes every valid declared tag, include tags too, by getId and merges in its subtree
        // recursively. Children are unfiltered, and for duplicate ids the entry put last wins, so
        // a descendant overrides its ancestor.
        this.declaredIds = () -> {
            Map<String, ModelTagElement> result = new HashMap<>();
            if (isValid()) {
                getDeclaredChildren().stream().filter(child -> {
                    return child.isValid();
                }).filter(child -> {
                    return child instanceof ModelTagElement;
                }).map(child -> {
                    return (ModelTagElement) child;
                }).forEach(tag -> {
                    result.put(tag.getId(), tag);
                    result.putAll(tag.getDeclaredIds());
                });
            }
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
        // Keys by the element-id property, which falls back to owner defaults. It neither indexes
        // include tags nor descends into them; tags without element-id are skipped, but their
        // subtrees are still searched.
        this.declaredIncludeIds = () -> {
            Map<String, ModelTagElement> result = new HashMap<>();
            if (isValid()) {
                getDeclaredChildren().stream().filter(child -> {
                    return child.isValid();
                }).filter(child -> {
                    return (child instanceof ModelTagElement) && !child.getName().equals("include");
                }).map(child -> {
                    return (ModelTagElement) child;
                }).forEach(tag -> {
                    String id = tag.getProperty("element-id");
                    if (id != null) {
                        result.put(id, tag);
                    }
                    result.putAll(tag.getDeclaredIncludeIds());
                });
            }
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
        this.properties = () -> {
            Map<String, String> result = new HashMap<>();
            if (isValid()) {
                XmlAttribute[] attributes = getBaseElement().getAttributes();
                Arrays.stream(attributes).forEach(a -> {
                    String v = a.getValue();
                    // Attribute values are HTML-unescaped, and an attribute without a value is
                    // stored as an empty string.
                    result.put(a.getName(), v == null ? "" : StringUtilsKt.unescapeHtml(v));
                });
                String id = result.get("id");
                // Without an id attribute, the hex hash code of the PSI tag becomes the id (hash
                // 255 gives "ff"), and the marker key read by isWithRealId is set; only a real id
                // is interpolated.
                if (id == null) {
                    id = Integer.toHexString(getBaseElement().hashCode());
                    result.put("_auto-generated-id", id);
                } else {
                    id = interpolateString(id);
                }
                // the first <title> child matching this element's product filter supplies the title
                PsiTreeUtil.getStubChildrenOfTypeAsList(getBaseElement(), XmlTag.class).stream().filter(tag -> {
                    return "title".equals(tag.getName()) && this.myProductFilter.intersects(TokenFilter.from(tag.getAttributeValue("instance"), getAliasContext()));
                }).findFirst().ifPresent(tag -> {
                    result.put("title", interpolateString(tag.getValue().getTrimmedText()));
                });
                // Written last, so the map holds the interpolated id, not the raw attribute;
                // likewise a title child overrides a title attribute.
                result.put("id", id);
            }
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
    }

    public boolean hasNoTextChildren() {
        // Checks declared children only, so text that reaches getChildren from an unwrapped if or
        // snippet child does not count here.
        return !ContainerUtil.exists(getDeclaredChildren(), child -> {
            return child instanceof ModelTextElement;
        });
    }

    public final boolean isWithRealId() {
        return !hasProperty("_auto-generated-id");
    }

    protected boolean matchesFilter(@NotNull ModelTagElement what) {
        // Elements outside any include accept every child regardless of filters.
        if (this.includedVia.isEmpty()) {
            return true;
        }
        TokenFilter whatFilter = what.getElementFilter();
        AtomicBoolean onlyDefaultFilters = new AtomicBoolean(true);
        AtomicReference<TokenFilter> positiveFilter = new AtomicReference<>(TokenFilter.NONE_FILTER);
        AtomicReference<TokenFilter> negativeFilter = new AtomicReference<>(TokenFilter.ALL_FILTER);
        AtomicBoolean usePositiveFilter = new AtomicBoolean(false);
        Set<ModelTagElement> inclusionPath = new HashSet<>(this.includedVia);
        // exclusive filters along the inclusion path narrow the match, the others widen it
        inclusionPath.forEach(tagElement -> {
            // getProperty also consults owner defaults, so a default filter property clears
            // onlyDefaultFilters while getElementFilter still reads only the attributes.
            if (!StringUtil.isEmptyOrSpaces(tagElement.getProperty("use-filter")) || !StringUtil.isEmptyOrSpaces(tagElement.getProperty("filter"))) {
                onlyDefaultFilters.set(false);
                TokenFilter elementFilter = tagElement.getElementFilter();
                if (elementFilter.isExclusive()) {
                    negativeFilter.set(negativeFilter.get().intersectWith(elementFilter));
                } else {
                    positiveFilter.set(positiveFilter.get().extendWith(elementFilter));
                    usePositiveFilter.set(true);
                }
            }
        });
        // Passes when no path element has a filter. Otherwise the positive union must intersect
        // the child's filter whenever a non-exclusive filter was seen, and the intersection of
        // exclusive filters must always intersect it.
        return onlyDefaultFilters.get() || ((!usePositiveFilter.get() || positiveFilter.get().intersects(whatFilter)) && negativeFilter.get().intersects(whatFilter));
    }

    public final boolean matchesUseWhen() {
        String useWhen = getBaseElement().getAttributeValue("use-when");
        if (StringUtil.isEmptyOrSpaces(useWhen)) {
            return true;
        }
        try {
            // The interpolated expression is run as JavaScript and its result turned into a
            // string. Only "true", in any case, passes: a result of 1 gives "1" and null gives
            // "null", both false. A script error also hides the element.
            return Boolean.parseBoolean(String.valueOf(EVAL.eval(interpolateString(useWhen, "'"))));
        } catch (ScriptException e) {
            return false;
        }
    }

    @NotNull
    protected TokenFilter getElementFilter() {
        // Cached under FILTER_KEY; matchesFilter calls this on each element of the inclusion path
        // and on the child being tested.
        return this.cacheManager.getCachedValue(this, FILTER_KEY, this.elementFilter, false);
    }

    @NotNull
    protected Map<String, ModelTagElement> getDeclaredIncludeIds() {
        return this.cacheManager.getCachedValue(this, DECLARED_INCLUDE_IDS_KEY, this.declaredIncludeIds, false);
    }

    @NotNull
    protected Map<String, ModelTagElement> getDeclaredIds() {
        return this.cacheManager.getCachedValue(this, DECLARED_IDS_KEY, this.declaredIds, false);
    }

    @Nullable
    public <T extends DomElement> T getDomElement() {
        XmlTag tag = getBaseElement();
        // The cast to the caller's DomElement type is unchecked; a missing base element yields
        // null.
        return tag == null ? null : (T) DomManager.getDomManager(tag.getProject()).getDomElement(tag);
    }

    @NotNull
    protected CachedValueProvider<List<ModelBaseElement>> getCachedChildrenProvider() {
        // A new provider is created per call, but the cache manager decides whether it is
        // evaluated. Non-tag children always survive filtering.
        return () -> {
            final List<ModelBaseElement> result = new ArrayList<>();
            final List<ModelBaseElement> intermediate = new ArrayList<>();
            getDeclaredChildren().stream().filter(e -> {
                if (!(e instanceof ModelTagElement)) {
                    return true;
                }
                ModelTagElement tag = (ModelTagElement) e;
                return matchesFilter(tag) && tag.matchesUseWhen();
            }).forEach(dc -> {
                if ((dc instanceof ModelIncludeTagElement) || UNWRAP_ELEMENTS.contains(dc.getName())) {
                    // Include and transparent children contribute their own getChildren, so their
                    // filters and unwrapping apply recursively before splicing.
                    intermediate.addAll(dc.getChildren());
                } else {
                    intermediate.add(dc);
                }
            });
            // whitespace-only text is kept only when it separates two tags
            for (int i = 0; i < intermediate.size(); i++) {
                ModelBaseElement current = intermediate.get(i);
                if (current instanceof ModelTextElement) {
                    ModelTextElement text = (ModelTextElement) current;
                    if (StringUtil.isEmptyOrSpaces(text.getRawTextContent())) {
                        // For [tag, " ", tag] the blank text is kept; leading or trailing blanks,
                        // or a blank next to text, are dropped.
                        if (i < intermediate.size() - 1 && (intermediate.get(i + 1) instanceof ModelTagElement) && i > 0 && (intermediate.get(i - 1) instanceof ModelTagElement)) {
                            result.add(current);
                        }
                    } else {
                        result.add(current);
                    }
                } else {
                    result.add(current);
                }
            }
            return new CachedValueProvider.Result(result, getCacheDependencies());
        };
    }

    @Nullable
    public ModelTagElement getParentIncludeTagElementInFile(VirtualFile file) {
        // Walks up the parent chain and returns the nearest include ancestor whose container file
        // equals the given file; Objects.equals lets a null file match a null container.
        if (isValid() && isIncluded()) {
            ModelTagElement candidate = this.parent;
            while (true) {
                ModelTagElement run = candidate;
                if (run == null) {
                    return null;
                }
                if (!(run instanceof ModelIncludeTagElement) || !Objects.equals(run.getContainerFile(), file)) {
                    candidate = run.parent;
                } else {
                    return run;
                }
            }
        } else {
            return null;
        }
    }

    @NotNull
    public List<ModelTagElement> calculateAncestors() {
        List<ModelTagElement> result = new ArrayList<>();
        if (isValid()) {
            ModelTagElement next = this.parent;
            while (true) {
                ModelTagElement walker = next;
                if (walker == null) {
                    break;
                }
                result.add(walker);
                next = walker.parent;
            }
            Collections.reverse(result);
        }
        return result;
    }

    @NotNull
    public List<ModelTagElement> getAncestors() {
        // Read-only view over the cached list, so callers cannot alter the shared cache.
        return Collections.unmodifiableList(this.cacheManager.getCachedValue(this, ANCESTORS_KEY, this.ancestors, false));
    }

    @NotNull
    protected List<ModelBaseElement> getDeclaredChildren() {
        return this.cacheManager.getCachedValue(this, DECLARED_CHILDREN_KEY, this.declaredChildren, false);
    }

    @Nullable
    public String getProperty(@Nullable String name) {
        return getProperty(name, null);
    }

    @Nullable
    public String getProperty(@Nullable String name, @Nullable String defaultValue) {
        String value = getRawProperty(name, defaultValue);
        // Interpolation is applied to the default as well as to a found value; a null name yields
        // the interpolated default.
        return value == null ? interpolateString(defaultValue) : interpolateString(value);
    }

    @Nullable
    public String getRawProperty(@Nullable String name, @Nullable String defaultValue) {
        if (name == null) {
            return null;
        }
        // The element's own attributes and derived keys take precedence over anything the owner
        // supplies.
        String directResult = this.cacheManager.getCachedValue(this, PROPERTIES_KEY, this.properties, false).get(name);
        if (directResult != null) {
            return directResult;
        }
        // id never falls back to owner defaults, only to the caller's default.
        if ("id".equals(name)) {
            return defaultValue;
        }
        // Owner defaults are matched by property name, and findAny returns one match if several
        // share the name.
        return this.owner.getDefaultPropertiesFor(this).stream().filter(next -> {
            return name.equals(next.getPropertyName());
        }).map(DefaultProperty::getValue).findAny().orElse(defaultValue);
    }

    @Nullable
    public String getRawProperty(@Nullable String name) {
        return getRawProperty(name, null);
    }

    public boolean hasProperty(@Nullable String name) {
        if (name == null) {
            return false;
        }
        // Checks attributes and derived keys only, so owner default properties do not count as
        // present.
        return this.cacheManager.getCachedValue(this, PROPERTIES_KEY, this.properties, false).containsKey(name);
    }

    @Nullable
    public String getTitle() {
        return getProperty("title");
    }

    @Nullable
    public String getRawTitle() {
        return getRawProperty("title");
    }

    @Override
    @NotNull
    public String getId() {
        // Returns the stored id without further interpolation; the properties provider already
        // interpolated it.
        return getRawProperty("id");
    }

    @Override
    @NotNull
    public String getName() {
        XmlTag baseElement = getBaseElement();
        // Falls back to "?" when the element has no base tag.
        return baseElement == null ? "?" : baseElement.getName();
    }

    @Override
    @NotNull
    public List<ModelBaseElement> getChildren() {
        // The filtered, flattened children built by getCachedChildrenProvider.
        return this.cacheManager.getCachedValue(this, CHILDREN_KEY, getCachedChildrenProvider(), false);
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    @NotNull
    public List<ModelTagElement> getChildElementsAsList() {
        final List<ModelTagElement> result = new ArrayList<>();
        getChildren().forEach(i -> {
            // Keeps only tag children, excluding if and snippet tags.
            if ((i instanceof ModelTagElement) && !UNWRAP_ELEMENTS.contains(((ModelTagElement) i).getName())) {
                result.add((ModelTagElement) i);
            }
        });
        return result;
    }

    @NotNull
    public Map<String, ModelTagElement> getDescendantElements() {
        // Keys descendants of the filtered tree by id, recursing through transparent tags without
        // indexing them; a descendant with the same id overwrites its ancestor.
        final Map<String, ModelTagElement> result = new HashMap<>();
        getChildren().forEach(i -> {
            if (i instanceof ModelTagElement) {
                ModelTagElement m = (ModelTagElement) i;
                if (!UNWRAP_ELEMENTS.contains(m.getName())) {
                    result.put(m.getId(), m);
                }
                result.putAll(m.getDescendantElements());
            }
        });
        return result;
    }

    @NotNull
    public List<ModelTagElement> getDescendantElementsAsList() {
        final List<ModelTagElement> result = new ArrayList<>();
        // Pre-order flattening of the filtered tree: each tag comes before its descendants.
        getChildren().forEach(i -> {
            if (i instanceof ModelTagElement) {
                ModelTagElement m = (ModelTagElement) i;
                if (!UNWRAP_ELEMENTS.contains(m.getName())) {
                    result.add(m);
                }
                result.addAll(m.getDescendantElementsAsList());
            }
        });
        return result;
    }

    @Nullable
    public ModelTagElement getDeclaredElementById(@Nullable String id) {
        // Searches declared, unfiltered descendants, so an element hidden by filters or use-when
        // can still be found.
        return id == null ? null : getDeclaredIds().get(id);
    }

    @Nullable
    public ModelTagElement getDeclaredElementByIncludeId(@Nullable String id) {
        return id == null ? null : getDeclaredIncludeIds().get(id);
    }

    @Override
    @NotNull
    public String getRawTextContent() {
        // Joins only the direct text children of the filtered list, and returns "" whenever no
        // declared child is text.
        return hasNoTextChildren() ? "" : getChildren().stream().filter(c -> {
            return c instanceof ModelTextElement;
        }).map(c -> {
            return c.getRawTextContent();
        }).collect(Collectors.joining());
    }

    @Override
    @NotNull
    public String getTextContent() {
        return hasNoTextChildren() ? "" : getChildren().stream().filter(c -> {
            return c instanceof ModelTextElement;
        }).map(c -> {
            return c.getTextContent();
        }).collect(Collectors.joining());
    }

    @NotNull
    public String getTextContentRecursively() {
        // Depth-first concatenation: nested tags recurse, while text, entity references and
        // placeholders contribute their own getTextContent.
        final StringBuilder s = new StringBuilder();
        getChildren().forEach(e -> {
            if (e instanceof ModelTagElement) {
                s.append(((ModelTagElement) e).getTextContentRecursively());
            } else {
                s.append(e.getTextContent());
            }
        });
        return s.toString();
    }

    @NotNull
    public List<ModelTagElement> getDescendantElementsByName(@NotNull String tagName) {
        // Matches by exact tag name over the filtered descendants, in pre-order.
        return ContainerUtil.filter(getDescendantElementsAsList(), e -> {
            return e.getName().equals(tagName);
        });
    }

    @Nullable
    public ModelTagElement getFirstChildElementByName(@NotNull String tagName) {
        return ContainerUtil.find(getChildElementsAsList(), e -> {
            return e.getName().equals(tagName);
        });
    }

    @Override
    public String toString() {
        // Runs under a read action when needed. Blank attribute values print as a bare name,
        // giving for example "chapter:id=a hidden".
        return ReadActionsKt.fastReadActionIfNeeded(() -> {
            return getBaseElement().getName() + ":" + Arrays.stream(getBaseElement().getAttributes()).map(a -> {
                return a.getName() + (StringUtil.isEmptyOrSpaces(a.getValue()) ? "" : "=" + a.getValue());
            }).collect(Collectors.joining(" "));
        });
    }

    @NotNull
    public List<ModelTagElement> getDeclaredElemensAsList() {
        // Computes the declaredIds provider afresh instead of reading the cached map; the order
        // follows HashMap iteration and is unspecified.
        return List.copyOf(this.declaredIds.compute().getValue().values());
    }

    @NotNull
    public List<ModelTagElement> getFilterableElements() {
        // Include tags walk their filtered children, other tags their declared ones; each tag is
        // followed by its own filterable elements, depth-first.
        return (this instanceof ModelIncludeTagElement ? getChildren() : getDeclaredChildren()).stream().filter(e -> {
            return e instanceof ModelTagElement;
        }).map(e -> {
            return (ModelTagElement) e;
        }).flatMap(e -> {
            return Stream.concat(Stream.of(e), e.getFilterableElements().stream());
        }).collect(Collectors.toList());
    }
}
