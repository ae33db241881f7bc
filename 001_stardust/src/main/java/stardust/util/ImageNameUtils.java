/*
 * Derives related file names for images and icons: zoomed, animated, dark and retina variants,
 * built from a base name with its suffixes stripped. The icon helpers first normalize through
 * getBaseIconName and then insert suffixes before ".png". Because stripping and insertion use the
 * same suffix order, a derived name maps back to the same base. getDisplayNameOf builds a label
 * for a file, adding pixel dimensions when the file is an image.
 */
package stardust.util;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;

import java.text.MessageFormat;

import nebula.util.ImageUtils;

import org.intellij.images.fileTypes.ImageFileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageNameUtils {

  private static final String ANIMA_SUFFIX = ".animated";
  private static final String ZOOM_SUFFIX = ".zoomed";
  static final String ICON_RETINA_SUFFIX = "@2x";
  static final String ICON_DARK_SUFFIX = "_dark";
  static final String ICON_EXTENSION = ".png";

  /**
   * MessageFormat pattern filled with name, width and height, e.g. "logo.png 32x16".
   */
  public static final String IMAGE_NAME_AND_DIMENSIONS = "{0} {1}x{2}";
  public static final String GIF_SUFFIX = ".gif";

  /**
   * Keeps the original extension: if the base name is "pic" and the extension is "png", the result
   * is "pic.zoomed.png".
   */
  public static String makeZoomedName(@NotNull String baseName) {
    return Utils.getBaseFileName(baseName) + ZOOM_SUFFIX + '.' + Utils.getExtension(baseName);
  }

  /**
   * Always ends in ".gif", whatever the input extension.
   */
  public static String makeAnimatedName(@NotNull String baseName) {
    return Utils.getBaseFileName(baseName) + ANIMA_SUFFIX + GIF_SUFFIX;
  }

  @NotNull
  public static String getDisplayNameOf(@Nullable PsiFile image) {
    // A null file yields "?" rather than failing.
    if (image == null) {
      return "?";
    }
    // Files not recognized as images show only their name, with no dimensions.
    if (ImageFileTypeManager.getInstance().isImage(image.getVirtualFile())) {
      ImageUtils.ImageDimensions dimensions = ImageUtils.getDimensions(image);
      return MessageFormat.format(
              IMAGE_NAME_AND_DIMENSIONS,
              image.getName(),
              dimensions.getWidth(),
              dimensions.getHeight()
      );
    } else {
      return image.getName();
    }
  }

  @NotNull
  public static String getBaseIconName(@NotNull String name) {
    String baseName = Utils.getBaseFileName(name);
    // Dark is stripped before retina so "x@2x_dark" reduces fully to "x". A name ending "_dark@2x"
    // loses only "@2x" and keeps "_dark".
    if (baseName.endsWith(ICON_DARK_SUFFIX)) {
      baseName = StringUtil.substringBeforeLast(baseName, ICON_DARK_SUFFIX);
    }
    if (baseName.endsWith(ICON_RETINA_SUFFIX)) {
      baseName = StringUtil.substringBeforeLast(baseName, ICON_RETINA_SUFFIX);
    }
    // The result always ends in ".png", even when the input had another extension.
    return baseName + ICON_EXTENSION;
  }

  @NotNull
  public static String getDarkIconName(@NotNull String name) {
    return getBaseIconName(name).replace(ICON_EXTENSION, ICON_DARK_SUFFIX + ICON_EXTENSION);
  }

  @NotNull
  public static String getRetinaIconName(@NotNull String name) {
    return getBaseIconName(name).replace(ICON_EXTENSION, ICON_RETINA_SUFFIX + ICON_EXTENSION);
  }

  @NotNull
  public static String getDarkRetinaIconName(@NotNull String name) {
    return getBaseIconName(name).replace(ICON_EXTENSION,
            ICON_RETINA_SUFFIX + ICON_DARK_SUFFIX + ICON_EXTENSION);
  }

  @NotNull
  public static String getDarkImageName(@NotNull String name) {
    // Any occurrence of "@2x" counts as retina, not only a trailing one.
    if (isRetinaImageName(name)) {
      return getDarkRetinaImageName(name);
    } else {
      return getBaseIconName(name).replace(ICON_EXTENSION, ICON_DARK_SUFFIX + ICON_EXTENSION);
    }
  }

  public static boolean isRetinaImageName(@NotNull String name) {
    return name.contains(ICON_RETINA_SUFFIX);
  }

  @NotNull
  public static String getRetinaImageName(@NotNull String name) {
    return getBaseIconName(name).replace(ICON_EXTENSION, ICON_RETINA_SUFFIX + ICON_EXTENSION);
  }

  @NotNull
  public static String getDarkRetinaImageName(@NotNull String name) {
    return getBaseIconName(name).replace(ICON_EXTENSION,
            ICON_RETINA_SUFFIX + ICON_DARK_SUFFIX + ICON_EXTENSION);
  }

}
