/*
 * Models an inline shortcut element that looks up a keymap action by its key attribute and renders
 * a key combination for it. The keymap comes from the target product, which is the from-keymap-of
 * attribute when present and the element's own product otherwise. Per-platform mappings of the
 * element's own product can rewrite keys. initializeCustomFieldsAndValidate builds every derived
 * value as a lazy holder that is computed on its first getter call, so errors are added then. The
 * dependency chain is defaultShortcut on action, action on targetProductKeymap, and
 * targetProductKeymap on targetProduct.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;
import com.intellij.writerside.nebula.keymaps.IShortcut;
import com.intellij.writerside.nebula.keymaps.output.ActionKey;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.product.ProductProfile;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Shortcut extends ModelTagElement {

    public @NonNls static final String SHORTCUT        = "shortcut";
    public @NonNls static final String FROM_KEYMAP_OF  = "from-keymap-of";
    public @NonNls static final String KEY             = "key";
    public @NonNls static final String FORCE_LAYOUT    = "force-layout";

    private NullableNebulaLazy<@Nullable ProductProfile>          targetProduct;
    private NullableNebulaLazy<@Nullable ProductProfile>          originalProduct;
    private NullableNebulaLazy<@Nullable IKeymapModel>            targetProductKeymap;
    private NullableNebulaLazy<@Nullable Map<String, Set<Pair<Pattern,String>>>> originalProductMappings;
    private NullableNebulaLazy<@Nullable IAction>                 action;
    private NullableNebulaLazy<@Nullable String>                  defaultShortcut;
    private NullableNebulaLazy<@Nullable String>                  shortcutId;

    public Shortcut(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public boolean isInlineElement() {
        return true;
    }

    @Override
    public boolean isTextContainer() {
        return true;
    }

    /**
     * Applies each pattern and replacement pair in turn, so each step sees the previous step's
     * output, in the set's iteration order. For example, a pair (Ctrl, Cmd) turns "Ctrl+C" into
     * "Cmd+C". An empty set returns the key unchanged.
     */
    public static @NotNull String getShortcutWithReplacements(@NotNull String key, @NotNull Set<Pair<Pattern, String>> mappings) {
        for (Pair<Pattern, String> mapping : mappings) {
            key = mapping.first.matcher(key).replaceAll(mapping.second);
        }
        return key;
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        // A blank target key yields null without a lookup; otherwise the product is found by id in
        // the module's solution.
        targetProduct          = new NullableNebulaLazy<>(() -> {
            String targetProductKey = getTargetProductKey();
            if (StringUtil.isEmptyOrSpaces(targetProductKey)) {
                return null;
            }
            return getModule().getSolution().getProductById(targetProductKey);
        });

        originalProduct        = new NullableNebulaLazy<>(() -> {
            String originalProductKey = getOriginalProductKey();
            if (StringUtil.isEmptyOrSpaces(originalProductKey)) {
                return null;
            }
            return getModule().getSolution().getProductById(originalProductKey);
        });

        // Null when there is no target product; otherwise that product's keymap.
        targetProductKeymap    = new NullableNebulaLazy<>(() ->
                                                              Optional.ofNullable(getTargetProduct())
                                                                      .map(ProductProfile::getProductKeymap)
                                                                      .orElse(null)
        );

        // Without a key attribute, nothing is looked up and no error is recorded. A missing or
        // empty target keymap records SCT004 with the target product key. Otherwise the keymap's
        // lookup result is returned, which may itself be null.
        action                 = new NullableNebulaLazy<>(() -> {
            if (getKey() == null) return null;

            IKeymapModel targetProductKeymap = getTargetProductKeymap();
            if (targetProductKeymap == null || targetProductKeymap.isEmpty()) {
                addError(RuntimeProblem.fromTemplate(
                        ProblemId.Shortcut.SCT004,
                        this,
                        getTargetProductKey()
                ));
                return null;
            }
            return targetProductKeymap.findActionById(getKey());
        });

        // Mappings are requested from the original product's platforms and keyed by the original
        // product key.
        originalProductMappings = new NullableNebulaLazy<>(() -> {
            if (getOriginalProduct() == null) return null;

            return getOriginalProduct().getHelpModule()
                                       .getPlatforms()
                                       .getShortcutMappings(getOriginalProductKey());
        });

        // The shortcut id is the key attribute, cached on first read.
        shortcutId            = new NullableNebulaLazy<>(this::getKey);

        // Resolution order: a resolved action wins. Otherwise, non-blank interpolated text content
        // is used as a hardcoded value and SCT001 is recorded. Otherwise, SCT005 is recorded and
        // null is returned, which getDefaultShortcut shows as N/A.
        defaultShortcut        = new NullableNebulaLazy<>(() -> {
            IAction action = getAction();
            if (action != null) {
                String targetLayout = getForcedLayout();
                boolean hasForceLayout = !StringUtil.isEmptyOrSpaces(targetLayout);
                ProductProfile targetProduct = getTargetProduct();

                // With force-layout, the keymap is fetched through the solution's keymap cache,
                // and the action is looked up again by its id so that the layout's shortcuts come
                // from that keymap.
                if (hasForceLayout) {
                    HelpSolution solution = targetProduct.getHelpModule().getSolution();
                    IKeymapModel  productKeymap = solution.getCacheStorage()
                                                          .getKeymap()
                                                          .getOrLoadItem(targetProduct);

                    IAction actionById = null;
                    ILayout layout = null;
                    if (productKeymap != null) {
                        actionById = productKeymap.findActionById(action.getId());
                        layout = productKeymap.getLayouts().get(targetLayout);
                    }

                    // An unknown layout name, or no cached keymap at all, records SCT009 with the
                    // layout name and returns null.
                    if (layout == null) {
                        addError(RuntimeProblem.fromTemplate(
                                ProblemId.Shortcut.SCT009,
                                this,
                                targetLayout
                        ));
                        return null;
                    }
                    List<IShortcut> shortcutsForLayout = actionById.getShortcutsForLayout(targetLayout);
                    // A known layout with no binding for this action records SCT002 and yields the
                    // literal N/A; otherwise the first shortcut's keys are used.
                    if (shortcutsForLayout.isEmpty()) {
                        addError(RuntimeProblem.fromTemplate(
                                ProblemId.Shortcut.SCT002,
                                this,
                                getKey(),
                                targetLayout
                        ));
                        return "N/A";
                    }
                    return shortcutsForLayout.get(0).getKeys();
                }
                else {
                    // Without a forced layout, only the action's first shortcut is used, and an
                    // action with no shortcuts gives N/A without an error.
                    List<IShortcut> shortcuts = action.getShortcuts();
                    return shortcuts.isEmpty() ? "N/A" : shortcuts.get(0).getKeys();
                }
            }

            String textContent = ModelTextContentKt.interpolateRecursivelyNoCaps(this);
            if (!StringUtil.isEmptyOrSpaces(textContent)) {
                addError(RuntimeProblem.fromTemplate(
                        ProblemId.Shortcut.SCT001,
                        this,
                        textContent
                ));
                return textContent;
            }

            addError(RuntimeProblem.fromTemplate(
                    ProblemId.Shortcut.SCT005,
                    this,
                    getTargetProductKey(),
                    getKey()
            ));
            return null;
        });
    }

    public boolean isFromOtherProduct() {
        return !getOriginalProductKey().equals(getTargetProductKey());
    }

    private @Nullable String getKey() {
        return getProperty(KEY);
    }

    /**
     * Returns a Simple key, or a ForFixedLayout key when force-layout is non-blank. For example,
     * key "Copy" with a forced layout L gives ForFixedLayout("Copy", L).
     */
    public @Nullable ActionKey getActionKey() {
        String actionKey = getKey();
        if (actionKey == null) return null;

        String forcedLayout = getForcedLayout();
        return StringUtil.isEmptyOrSpaces(forcedLayout) ?  new ActionKey.Simple(actionKey) : new ActionKey.ForFixedLayout(actionKey, forcedLayout);
    }

    /**
     * The presence of from-keymap-of, checked with hasProperty, decides whether it overrides the
     * element's own product key.
     */
    public @Nullable String getTargetProductKey() {
        return hasProperty(FROM_KEYMAP_OF) ? getProperty(FROM_KEYMAP_OF) : getProductKey();
    }

    public @Nullable ProductProfile getTargetProduct() {
        return targetProduct.getValue();
    }

    public @Nullable IKeymapModel getTargetProductKeymap() {
        return targetProductKeymap.getValue();
    }

    /**
     * The original product is the element's own product, so isFromOtherProduct is true only when
     * from-keymap-of names a different key.
     */
    public @Nullable String getOriginalProductKey() {
        return getProductKey();
    }

    public @Nullable ProductProfile getOriginalProduct() {
        return originalProduct.getValue();
    }

    public @Nullable IAction getAction() {
        return action.getValue();
    }

    public @Nullable String getForcedLayout() {
        return getProperty(FORCE_LAYOUT);
    }

    /**
     * True when no action was resolved or the force-layout attribute is present. Because this uses
     * hasProperty, a present but blank force-layout counts here, although getActionKey treats it
     * as absent.
     */
    public boolean isSingleShortcut() {
        return getAction() == null || hasProperty(FORCE_LAYOUT);
    }

    /**
     * The lazy value is null when there is no action and no text, or when the forced layout is
     * unknown; both cases become N/A.
     */
    public @NotNull String getDefaultShortcut() {
        String defaultShortcutValue = defaultShortcut.getValue();
        return defaultShortcutValue == null ? "N/A" : defaultShortcutValue;
    }

    public @Nullable Map<String, Set<Pair<Pattern,String>>> getOriginalProductMappings() {
        return originalProductMappings.getValue();
    }

    /**
     * Returns null if the key, the platform or the original product's mappings are missing. A
     * platform with no entry gets an empty set, so the key comes back unchanged.
     */
    public @Nullable String getShortcutWithReplacements(@Nullable String key, @Nullable String platform) {
        if (key == null || platform == null || getOriginalProductMappings() == null) return null;
        return getShortcutWithReplacements(
                key,
                getOriginalProductMappings().getOrDefault(platform, Collections.emptySet())
        );
    }

    /**
     * Hardcoded means no keymap action was resolved; reading the lazy action here may trigger its
     * evaluation and add SCT004.
     */
    public boolean isHardcoded() {
        return action.getValue() == null;
    }

    public String getShortcutId() {
        return shortcutId.getValue();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitShortcut(this);
    }
}
