/*
 * Builds, for each platform of a product profile, the keyboard layouts to offer, as LayoutInfo
 * lists keyed by platform id. getFilteredLayouts checks for a module, root platforms and a loaded
 * keymap, then hands computeFilteredLayouts to the solution's data cache. Candidates come from
 * three sources in turn, the next used only while some platform is still empty; finally only ids
 * the keymap defines are kept and each is named through createLayoutInfo.
 */
package com.intellij.writerside.nebula.keymaps.legacy;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.config.platforms.Platform;
import nebula.core.config.platforms.Platforms;
import nebula.core.config.product.ProductProfile;
import nebula.core.model.ModelTagElement;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LegacyFilteredLayouts {

  public static Map<String, List<ILayout.LayoutInfo>> getFilteredLayouts(@NotNull ProductProfile product) {
    String profileId = product.getId();
    HelpModule module = product.getHelpModule();

    // Each missing prerequisite yields an empty map rather than null, so callers can iterate the
    // result directly.
    if (module == null) {
      return Collections.emptyMap();
    }

    Platforms root = module.getPlatforms().getRoot(profileId);
    if (root == null) {
      return Collections.emptyMap();
    }
    HelpSolution solution = product.getHelpSolution();

    IKeymapModel keymap = solution.getCacheStorage().getKeymap().getOrLoadItem(product);
    if (keymap == null) {
      return Collections.emptyMap();
    }

    // The key name ends with the profile id, so each profile gets its own cache entry.
    Key<Map<String, List<ILayout.LayoutInfo>>> key =
      solution.getDataCache().getUniqueKey("stardust.product.profile.filtered.layouts" + profileId);

    return solution.getDataCache().putData(() -> computeFilteredLayouts(keymap, root), key);
  }

  private static Map<String, List<ILayout.LayoutInfo>> computeFilteredLayouts(@NotNull IKeymapModel keymap,
                                                                              @NotNull Platforms root) {
    List<Platform> platforms = root.getPlatformsList();

    List<String> platformNames = new ArrayList<>();
    // Each pair holds a layout id and an optional display name; a null name is later derived from
    // the id.
    Map<String, List<Pair<String, String>>> layoutsByPlatform = new HashMap<>();
    platforms.stream()
      .map(ModelTagElement::getId)
      .forEach(p -> {
        layoutsByPlatform.put(p, new ArrayList<>());
        platformNames.add(p);
      });

    // Если Platforms содержит ключи, то будем работать с ними
    platforms
      .forEach(platform -> platform
        .getKeymaps().stream()
        .flatMap(keymaps -> keymaps.getKeymaps().stream())
        .map(s -> Pair.create(s, (String)null))
        .forEach(layoutsByPlatform.get(platform.getId())::add));


    // Prefixes are added to every platform, not just the empty ones, and a default prefix is
    // inserted at index 0 so it becomes that platform's first entry.
    if (ContainerUtil.exists(layoutsByPlatform.values(), List::isEmpty)) {
      platforms
        .forEach(platform ->
                   platform.getPrefixes().forEach(p -> {
                     if (p.getDefault()) {
                       layoutsByPlatform.get(platform.getId()).add(0, Pair.create(p.getId(), p.getPrefixName()));
                     }
                     else {
                       layoutsByPlatform.get(platform.getId()).add(Pair.create(p.getId(), p.getPrefixName()));
                     }
                   }));
    }

    Map<String, ILayout> availableLayouts = keymap.getLayouts();
    // Example: platforms win and mac with layouts win_default, mac_emacs and std give win the
    // entries win_default and std, and mac the entries mac_emacs and std; a name matching no
    // platform goes to all of them, and only the first matching platform in list order receives a
    // match.
    if (ContainerUtil.exists(layoutsByPlatform.values(), List::isEmpty)) {
      availableLayouts.values().forEach(l ->
                                          platformNames.stream()
                                            .filter(p -> l.getName().startsWith(p))
                                            .findFirst()
                                            .ifPresentOrElse(
                                              v -> layoutsByPlatform.get(v).add(Pair.create(l.getName(), null)),
                                              () -> layoutsByPlatform.values().forEach(v -> v.add(Pair.create(l.getName(), null)))));
    }
    return layoutsByPlatform.entrySet().stream()
      .collect(Collectors.toMap(Map.Entry::getKey, value -> {
        List<Pair<String, String>> list = value.getValue();
        // Ids with no layout in the keymap are dropped, so a platform can still end up with an
        // empty list here.
        return ContainerUtil.mapNotNull(list, pair -> {
          String id = pair.getFirst();
          ILayout layout = availableLayouts.get(id);
          return layout == null ? null : createLayoutInfo(layout, pair.second, platformNames);
        });
      }));
  }

  static @NotNull ILayout.LayoutInfo createLayoutInfo(@NotNull ILayout layout,
                                                       @Nullable String name,
                                                       @NotNull List<String> names) {
    String id = layout.getName();
    // Platform names are joined as regex text into one alternation; for names win and mac the
    // pattern is (?:win|mac)_ and replaceFirst turns win_default into default. The match is not
    // anchored, so the first occurrence anywhere in the id is removed.
    Pattern namePrefix = Pattern.compile("(?:" + String.join("|", names) + ")_");

    // Without an explicit name, the layout id minus its platform prefix is shown
    String resultName =
      StringUtil.isEmptyOrSpaces(name)
      ? namePrefix.matcher(id).replaceFirst("")
      : name;

    return new ILayout.LayoutInfo(id, resultName, layout.getPlatform());
  }
}
