/*
 * Models the topic tag, the root element of an article, and derives page-level data from its
 * subtree: a table-of-contents list and its JSON, a keymap JSON for the shortcuts it contains, the
 * web summary and whether a no-index child exists. initializeCustomFieldsAndValidate resolves the
 * module and product once and stores each derivation as a supplier in a lazy wrapper. The public
 * getters only read those wrappers, so they must not be called before that initialization has run,
 * while the fields are still null. The TOC walk uses the article's show-structure depth map to
 * decide which descendants become AnchorData entries.
 */
package nebula.core.content.article.tags;

import com.google.gson.Gson;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.keymaps.output.KeymapJsonRequest;
import com.intellij.writerside.nebula.keymaps.output.KeymapJsonSchemaKt;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.Article;
import nebula.core.content.article.ShowStructureChecker;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Topic extends ModelTagElement implements SummaryHolder, CommercialLabelHolder {
    @NonNls
    public static final String TOPIC = "topic";
    public static final int DEFAULT_TOC_DEPTH = 1;
    public static final int DEFAULT_MINI_TOC_DEPTH = Integer.MAX_VALUE;
    public static final Set<String> DEFAULT_ITEMS_FOR_TOC = Set.of(
            "chapter",
            "procedure"
    );

    private NonNullNebulaLazy<@NotNull List<AnchorData>> tocData;
    private NonNullNebulaLazy<@NotNull Map<String, Integer>> tocDepth;
    private NonNullNebulaLazy<@NotNull String> tocDataJson;
    private NonNullNebulaLazy<@NotNull String> topicKeymapJson;
    private NullableNebulaLazy<@Nullable WebSummary> webSummary;
    private NonNullNebulaLazy<@NotNull Boolean> noIndexTagIsPresent;

    public Topic(
            @NotNull ModelRootOwner owner,
            @Nullable ModelTagElement parent,
            @Nullable String productKey,
            @NotNull XmlTag baseElement
    ) {
        super(owner, parent, productKey, baseElement);
    }

    public @NotNull String getOriginalFileName() {
        var file = getOriginalFile();
        // A topic with no original file yields an empty name rather than null.
        return file == null ? "" : file.getName();
    }

    /**
     * The owner is assumed to be an Article; any other owner makes this cast throw
     * ClassCastException.
     */
    public @NotNull Article getArticle() {
        //noinspection DataFlowIssue
        return (Article) getOwner();
    }

    /**
     * Walks the subtree depth-first and returns the elements the checker accepts, in document
     * order, each paired with its nesting level among accepted elements. Example: topic (rejected)
     * > chapter (accepted at 0) > procedure (accepted at 1) gives [(chapter,0),(procedure,1)];
     * with displayTocAsTree false both levels become 0.
     */
    private static @NotNull List<Pair<ModelTagElement, Integer>> getElementsForToc(
            @NotNull ShowStructureChecker checker,
            @NotNull ModelTagElement fromElement,
            int level,
            boolean displayTocAsTree
    ) {
        var origin = new ArrayList<Pair<ModelTagElement, Integer>>();

        var addCurrent = checker.isElementForToc(fromElement, level);

        if (addCurrent) {
            origin.add(Pair.create(fromElement, displayTocAsTree ? level : 0));
        }

        for (ModelTagElement curChild : fromElement.getChildElementsAsList()) {
            // Children of an accepted element are checked one level deeper, so rejected wrapper
            // tags add no depth.
            origin.addAll(getElementsForToc(checker, curChild, addCurrent ? level + 1 : level, displayTocAsTree));
        }

        return origin;
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();
        var m = getModule();
        // Throws NullPointerException when the topic has no module. The product is resolved here,
        // so a missing product fails during initialization rather than inside the keymap supplier.
        var solution = Objects.requireNonNull(m).getSolution();
        var currentProduct = selectProduct(solution, m, this.getProductKey());

        this.webSummary = new NullableNebulaLazy<>(() -> getChildren(WebSummary.class).stream().findFirst().orElse(null));

        // The depth map comes from the enclosing article and is handed to the TOC checker.
        this.tocDepth = new NonNullNebulaLazy<>(() -> getArticle().getShowStructureDepth());

        this.tocData = new NonNullNebulaLazy<>(
                () -> {
                    var tags = getElementsForToc();

                    return ContainerUtil.map(tags, it -> new AnchorData(it.getFirst(), it.getSecond()));
                }
        );

        this.tocDataJson = new NonNullNebulaLazy<>(
                () -> new Gson().toJson(this.getTocData())
        );

        this.topicKeymapJson = new NonNullNebulaLazy<>(
                () -> {
                    // Hardcoded shortcuts are excluded; if none remain, the JSON is an empty
                    // string.
                    var shortcuts = ContainerUtil.filter(
                            getDescendantElementsByType(Shortcut.class),
                            t -> !t.isHardcoded()
                    );

                    if (shortcuts.isEmpty()) {
                        return "";
                    }

                    var caches = solution.getCacheStorage();
                    var keymapCache = caches.getKeymap();
                    // validate current product, i.e. we have keymap for current product
                    var curProductLayouts = Optional.ofNullable(keymapCache.getOrLoadItem(currentProduct))
                            .map(k -> k.getAvailableLayouts(currentProduct))
                            .orElse(null);
                    // Without layouts for the current product no request is built, and the result
                    // is empty.
                    if (curProductLayouts == null) {
                        return "";
                    }

                    // Grouping by target product means each product's keymap is requested once for
                    // all of its shortcuts.
                    var byTargetProduct = ContainerUtil.groupBy(shortcuts, Shortcut::getTargetProductKey);

                    // Groups whose product id is unknown or whose keymap cannot be loaded are
                    // dropped, and every request reuses the current product's layouts.
                    var requests = ContainerUtil.mapNotNull(byTargetProduct.entrySet(), r -> {
                        var nextProduct = solution.getProductById(r.getKey());
                        if (nextProduct == null) {
                            return null;
                        }

                        var keymapModel = keymapCache.getOrLoadItem(nextProduct);

                        if (keymapModel == null) {
                            return null;
                        }

                        // Shortcuts without an action key contribute nothing to the request.
                        var actions = ContainerUtil.mapNotNull(r.getValue(), Shortcut::getActionKey);

                        return new KeymapJsonRequest(keymapModel, actions, curProductLayouts);
                    });

                    if (requests.isEmpty()) {
                        return "";
                    }

                    return KeymapJsonSchemaKt.generateTopicJsonString(requests.toArray(new KeymapJsonRequest[0]));
                }
        );

        this.noIndexTagIsPresent = new NonNullNebulaLazy<>(() -> getFirstChildElementByName("no-index") != null);
    }

    /**
     * Prefers the module's product matching the key and falls back to the solution's current
     * product; throws IllegalStateException when neither exists.
     */
    private static @NotNull ProductProfile selectProduct(@NotNull HelpSolution solution, @NotNull HelpModule module, @NotNull String productKey) {
        var currentProduct = module.getProductById(productKey);

        if (currentProduct == null) {
            currentProduct = solution.getCurrentProduct();
        }

        if (currentProduct == null) {
            throw new IllegalStateException("No matching product can be found for " + productKey + " in module" + module.getName());
        }

        return currentProduct;
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    public @NotNull String getTopicKeymapJson() {
        return topicKeymapJson.getValue();
    }

    public @Nullable WebSummary getWebSummary() {
        return this.webSummary.getValue();
    }

    public @Nullable String getWebSummaryText() {
        return Optional.ofNullable(getWebSummary()).map(Summary::getText).orElse(null);
    }

    private Map<String, Integer> getTocDepth() {
        return this.tocDepth.getValue();
    }

    public @NotNull String getTocDataJson() {
        // Returns the Gson serialization of the AnchorData list: an array of objects with id,
        // level, title, anchor and, when set, section, since Gson omits null fields by default.
        return Optional.of(this.tocDataJson.getValue()).orElse("");
    }

    public boolean hasNoIndexTag() {
        return noIndexTagIsPresent.getValue();
    }

    private @NotNull List<AnchorData> getTocData() {
        return this.tocData.getValue();
    }

    private @NotNull List<Pair<ModelTagElement, Integer>> getElementsForToc() {
        // Starts at this topic with level 0 and tree layout enabled, so levels reflect nesting.
        var tocChecker = new ShowStructureChecker(getTocDepth());

        return getElementsForToc(tocChecker, this, 0, true);
    }

    /**
     * Defines which data elements will be extracted in chapter JSON.
     */
    public static class AnchorData {
        /**
         * Field names become the JSON keys written by Gson in getTocDataJson.
         */
        public final String id;
        public final int level;
        public final String title;
        public final String anchor;
        public final List<String> section;

        public AnchorData(@NotNull ModelTagElement element, int level) {
            this.id = element.getId();
            this.level = level;
            this.title = getTitleForJson(element);
            // The anchor is the element id prefixed with #; for example, id install gives
            // #install.
            this.anchor = "#" + this.id;
            // section is the property value split on the default list separator and copied into an
            // unmodifiable list; without the property it stays null.
            this.section = element.hasProperty("section")
                    ? List.copyOf(
                            Utils.splitToNameSet(element.getProperty("section"), Utils.LIST_SEPARATOR_DEFAULT)
                    ) : null;
        }

        /**
         * Falls back to the container file name in angle brackets when the title is empty or
         * whitespace, so every entry has visible text; e.g. a blank title in setup.topic yields
         * <setup.topic>.
         */
        private static @NotNull String getTitleForJson(@NotNull ModelTagElement element) {
            final String title = element.getTitle();
            return StringUtil.isEmptyOrSpaces(title)
					 ? "<" + element.getContainerFile().getName() + ">"
					 : title;
        }
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTopic(this);
    }
}
