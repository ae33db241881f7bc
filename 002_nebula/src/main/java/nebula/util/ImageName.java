/*
 * Parses an image path into folder, base name, extension and four variant flags (animated, zoomed,
 * dark, retina) by peeling suffixes off the end of the base name, and rebuilds the path in
 * toString. Instances are immutable. Each variant method returns a copy with one flag or field
 * changed, so callers can derive sibling file names such as the dark or retina form of an icon,
 * and allNames gathers the common combinations. The defaultExtension field keeps the extension
 * seen before animated() switched it to gif, so nonAnimated and base can restore it.
 */
package nebula.util;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.text.StringsKt;

import org.apache.commons.compress.utils.FileNameUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ImageName {
  @NonNls private static final String RETINA_SUFFIX = "@2x";
  @NonNls private static final String DARK_SUFFIX = "_dark";
  @NonNls private static final String ZOOMED_SUFFIX = ".zoomed";
  @NonNls static final String ANIMATED_SUFFIX = ".animated";
  @NonNls static final String ANIMATED_EXTENSION = "gif";

  private final String name;
  private final String extension;
  private final String defaultExtension;
  private final boolean dark, retina, zoomed, animated;
  private final String folder;

  private ImageName(@NotNull String path) {
    // Empty when the path has no slash; toString then omits both the folder and the slash.
    folder = StringsKt.substringBeforeLast(path, "/", "");
    extension = FileNameUtils.getExtension(path);
    // Equal to extension after parsing. Only animated() passes a different value through, while
    // the other copy methods reset it to the copy's current extension.
    defaultExtension = extension;
    String tempName = FileNameUtils.getBaseName(path);
    if (tempName.endsWith(ANIMATED_SUFFIX)) {
      animated = true;
      tempName = StringUtil.substringBeforeLast(tempName, ANIMATED_SUFFIX);
    } else
      animated = false;

    if (tempName.endsWith(ZOOMED_SUFFIX)) {
      zoomed = true;
      tempName = StringUtil.substringBeforeLast(tempName, ZOOMED_SUFFIX);
    } else
      zoomed = false;
    if (tempName.endsWith(DARK_SUFFIX)) {
      dark = true;
      tempName = StringUtil.substringBeforeLast(tempName, DARK_SUFFIX);
    } else {
      dark = false;
    }
    if (tempName.endsWith(RETINA_SUFFIX)) {
      retina = true;
      tempName = StringUtil.substringBeforeLast(tempName, RETINA_SUFFIX);
    } else {
      retina = false;
    }
    name = tempName;
  }

  private ImageName(String folder, String name, String extension, boolean dark, boolean retina, boolean animated, boolean zoomed) {
    this(folder, name, extension, dark, retina, animated, zoomed, extension);
  }

  private ImageName(String folder, String name, String extension, boolean dark, boolean retina, boolean animated, boolean zoomed, String defaultExtension) {
    this.folder = folder;
    this.name = name;
    this.extension = extension;
    this.defaultExtension = defaultExtension;
    this.dark = dark;
    this.retina = retina;
    this.animated = animated;
    this.zoomed = zoomed;
  }

  @NotNull
  public static ImageName of(@NotNull String src) {
    return new ImageName(src);
  }

  @NotNull
  public String getName() {
    return name;
  }
  @NotNull
  public String getFolder() {
    return folder;
  }
  @NotNull
  public String getExtension() {
    return extension;
  }

  public boolean isDark() {
    return dark;
  }

  public boolean isRetina() {
    return retina;
  }
  public boolean isAnimated() {
    return animated;
  }

  @NotNull
  public Set<String> allNames() {
    // Eight variants built from this instance's current flags, so on a name that is already dark
    // the plain and dark() entries coincide and the set drops the duplicate. The animated entries
    // carry the gif extension.
    return Stream.of(toString(),
        dark().toString(), retina().toString(), dark().retina().toString(),
        animated().toString(), dark().animated().toString(),
        zoomed().toString(), dark().zoomed().toString()).
      collect(Collectors.toUnmodifiableSet());
  }

  @NotNull
  public ImageName dark() {
    return new ImageName(folder, name, extension, true, retina, animated, zoomed);
  }
  @NotNull
  public ImageName nonDark() {
    return new ImageName(folder, name, extension, false, retina, animated, zoomed);
  }
  @NotNull
  public ImageName retina() {
    return new ImageName(folder, name, extension, dark, true, animated, zoomed);
  }
  @NotNull
  public ImageName nonRetina() {
    return new ImageName(folder, name, extension, dark, false, animated, zoomed);
  }
  @NotNull
  public ImageName zoomed() {
    return new ImageName(folder, name, extension, dark, retina, animated, true);
  }
  @NotNull
  public ImageName nonZoomed() {
    return new ImageName(folder, name, extension, dark, retina, animated, false);
  }
  @NotNull
  public ImageName animated() {
    // Passes defaultExtension on so that a later nonAnimated() or base() can return to the
    // extension used before gif, for example foo.png to foo.animated.gif and back to foo.png.
    return new ImageName(folder, name, ANIMATED_EXTENSION, dark, retina, true, zoomed, defaultExtension);
  }
  @NotNull
  public ImageName nonAnimated() {
    return new ImageName(folder, name, defaultExtension, dark, retina, false, zoomed);
  }
  @NotNull
  public ImageName withExtension(@NotNull String extension) {
    return new ImageName(folder, name, extension, dark, retina, animated, zoomed);
  }
  @NotNull
  public ImageName withName(@NotNull String name) {
    return new ImageName(folder, name, extension, dark, retina, animated, zoomed);
  }
  @NotNull
  public ImageName base() {
    // Clears every flag and restores defaultExtension, keeping folder and name.
    return new ImageName(folder, name, defaultExtension, false, false, false, false);
  }

  /**
   * The suffix order retina, dark, zoomed, animated is what the path constructor expects, so
   * toString() and of() round-trip.
   */
  @Override public String toString() {
    return (folder.isEmpty() ? "" : folder + '/') + name + (retina ? RETINA_SUFFIX : "") + (dark ? DARK_SUFFIX : "") +
      (zoomed ? ZOOMED_SUFFIX : "") + (animated ? ANIMATED_SUFFIX : "") + '.' + extension;
  }
}
