/*
 * Owns the model built from a help module's platforms.xml build configuration file, mapping each
 * recognised tag name to the element class that represents it. Callers ask it for the per-platform
 * shortcut mappings of a root selected by key, and these are handed to the solution's data cache.
 * A base visitor lets traversals react to each platform element type.
 */
package nebula.core.config.platforms;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpModuleKt;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PlatformsModelOwner extends ModelRootOwner<Platforms> {
    /**
     * Maps each tag name to its factory. Map.ofEntries makes the map immutable and would fail at
     * class load on a repeated tag name.
     */
    private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
            Map.entry(Platform.PLATFORM, Platform.factory()),
            Map.entry(UseKeymaps.USE_KEYMAPS, UseKeymaps.factory()),
            Map.entry(Platforms.PLATFORMS, Platforms.factory()),
            Map.entry(Prefix.PREFIX, Prefix.factory())
    );

    public PlatformsModelOwner(@NotNull HelpModule helpModule) {
        super(helpModule, () -> "platforms.xml", () -> HelpModuleKt.searchBuildConfigurationFile(helpModule, "platforms.xml"));
    }

    @NotNull
    public Map<String, Set<Pair<Pattern, String>>> getShortcutMappings(@NotNull String key) {
        HelpSolution helpSolution = getHelpSolution();
        Platforms platforms = getRoot(key);
        // With no root, or a root without platforms, the empty map is returned before the data
        // cache is touched.
        if (platforms == null || platforms.getPlatformsList().isEmpty())
            return Collections.emptyMap();

        List<Platform> platformsList = platforms.getPlatformsList();
        @NonNls Key<Map<String, Set<Pair<Pattern, String>>>> mappingsKey = helpSolution.getDataCache().getUniqueKey("stardust.product.shortcut.mappings." + key);

        // The supplier builds a map from platform id to that platform's mappings. Collectors.toMap
        // throws IllegalStateException if two platforms share an id.
        return solution.getDataCache()
                .putData(
                        () -> platformsList.stream().collect(Collectors.toMap(Platform::getId, Platform::getMappings)),
                        mappingsKey);
    }

    @Override
    @NotNull
    public Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }

    /**
     * Each callback defaults to visitTagElement, so a subclass overrides only the element types it
     * needs.
     */
    public static abstract class PlatformsVisitor extends ModelVisitor {
        public void visitPlatform(Platform element) {
            visitTagElement(element);
        }

        public void visitPlatforms(Platforms element) {
            visitTagElement(element);
        }

        public void visitPrefix(Prefix element) {
            visitTagElement(element);
        }

        public void visitUseKeymaps(UseKeymaps element) {
            visitTagElement(element);
        }
    }
}
