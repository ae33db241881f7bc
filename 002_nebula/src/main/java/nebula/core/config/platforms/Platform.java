/*
 * Reads one platform entry of the platforms configuration as a model tag element. Its child
 * elements supply keymap lists, prefixes, single text settings such as the directory separator,
 * source and delimiter, and a set of shortcut text mappings. Text values are interpolated
 * recursively before use. Visitors that extend the platforms visitor get a platform-specific
 * callback, and any other visitor gets the generic tag callback.
 */
package nebula.core.config.platforms;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Platform extends ModelTagElement {
    @NonNls
    public static final String PLATFORM = "platform";
    @NonNls
    public static final String PRIMARY = "primary";
    @NonNls
    public static final String SECONDARY = "secondary";
    @NonNls
    public static final String DIRECTORY_SEPARATOR = "directory-separator";
    @NonNls
    public static final String DELIMITER = "delimiter";
    @NonNls
    public static final String MAPPINGS = "mappings";

    /**
     * Supplies the constructor as the element provider that the platforms owner registers under
     * the platform tag name.
     */
    public static ModelRootOwner.ElementProvider<XmlTag, Platform> factory() {
        return Platform::new;
    }

    public Platform(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @NotNull
    public List<UseKeymaps> getKeymaps() {
        // Keeps only children already built as UseKeymaps and skips children of any other type, so
        // an element with no such children yields an empty list.
        return getChildElementsAsList().stream().filter(e -> e instanceof UseKeymaps).map(e -> (UseKeymaps) e).collect(Collectors.toList());
    }

    @NotNull
    public List<Prefix> getPrefixes() {
        return getChildElementsAsList().stream().filter(e -> e instanceof Prefix).map(e -> (Prefix) e).collect(Collectors.toList());
    }

    @Nullable
    public String getDirectorySeparator() {
        // Only the first child with this name counts, and later duplicates are ignored. Its text
        // is interpolated, and null comes back when no such child exists.
        return getChildElementsByName(DIRECTORY_SEPARATOR).stream().findFirst().map(ModelTextContentKt::interpolateRecursivelyNoCaps).orElse(null);
    }

    @Nullable
    public String getSrc() {
        return getChildElementsByName("src").stream().findFirst().map(ModelTextContentKt::interpolateRecursivelyNoCaps).orElse(null);
    }

    @Nullable
    public String getDelimiter() {
        return getChildElementsByName(DELIMITER).stream().findFirst().map(ModelTextContentKt::interpolateRecursivelyNoCaps).orElse(null);
    }

    /**
     * The interpolated text of each mappings child is split on semicolons into entries. Each entry
     * is split on its first colon into a case-insensitive literal pattern and a replacement. For
     * example, "Ctrl:Cmd" gives a pattern matching "ctrl" in any case with the replacement "Cmd",
     * and "Alt" with no colon maps to itself. Pattern uses identity equality, so repeated entries
     * are not merged by the set.
     */
    public Set<Pair<Pattern, String>> getMappings() {
        return getChildElementsByName(MAPPINGS).stream()
                .flatMap(el -> Utils.splitToNameStream(ModelTextContentKt.interpolateRecursivelyNoCaps(el), ";"))
                .map(s -> {
                    String[] parts = s.split(":", 2);
                    if (parts.length == 0) return null;

                    Pattern left = Pattern.compile("(?i)" + Pattern.quote(parts[0]));
                    String right = parts.length > 1 ? parts[1] : parts[0];
                    // backslashes are escaped so the value can serve as a regex replacement
                    return new Pair<>(left, right.replace("\\", "\\\\"));
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    @Override
    public void accept(ModelVisitor visitor) {
        if (visitor instanceof PlatformsModelOwner.PlatformsVisitor) {
            ((PlatformsModelOwner.PlatformsVisitor) visitor).visitPlatform(this);
        } else {
            visitor.visitTagElement(this);
        }
    }
}
