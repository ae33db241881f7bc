/*
 * Measures image width and height for virtual and PSI files, preferring the IDE's image info index
 * and falling back to reading and decoding the file bytes when the IDE is in dumb mode or the
 * index has no entry. Failures end as the shared INVALID_IMAGE_DIMENSIONS value of -1 by -1 rather
 * than an exception, apart from cancellation in the HelpSolution overload. ImageDimensions carries
 * the pair, scales it proportionally, formats it as width x height and decides whether it fits a
 * 32 by 32 icon.
 */
package nebula.util;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.text.MessageFormat;

import javax.imageio.ImageIO;

import nebula.core.content.article.tags.ImageSourcesKt;
import nebula.core.project.HelpSolution;

import org.intellij.images.index.ImageInfoIndex;
import org.intellij.images.util.ImageInfo;
import org.intellij.images.util.ImageInfoReader;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageUtils {
  @NonNls private final static Logger LOG = Logger.getInstance(ImageUtils.class);
  public static boolean hasImageIoReaders(@Nullable final VirtualFile file) {
    if (file == null) {
      return false;
    }
    final var extension = file.getExtension();
    // Files with no extension give null here and return false; otherwise the answer is whether any
    // ImageIO reader is registered for that suffix.
    return extension != null && ImageIO.getImageReadersBySuffix(extension).hasNext();
  }

  public static boolean canBeIcon(@Nullable VirtualFile image, @NotNull HelpSolution solution) {
    if (image == null) {
      return false;
    }
    final var dimensions = getDimensions(image, solution);
    return dimensions.canBeIcon();
  }

  @NotNull
  public static ImageDimensions getDimensionsNoIndex(@NotNull VirtualFile image) {
    try {
      // Files that are not recognized as images are never read and fall through to invalid
      // dimensions.
      if (ImageSourcesKt.isImageFile(image)) {
        final var content = image.contentsToByteArray();
        final var imageInfo = ImageInfoReader.getInfo(content);
        return imageInfo == null ? ImageDimensions.INVALID_IMAGE_DIMENSIONS : ImageDimensions.fromImageInfo(imageInfo);
      }
    } catch (Exception e) {
      // Control-flow exceptions such as cancellation are not logged, but they are still swallowed
      // here and return invalid dimensions.
      if (!(e instanceof ControlFlowException))
        LOG.warn("Image can't be read: " + image.getPath());
    }
    return ImageDimensions.INVALID_IMAGE_DIMENSIONS;
  }

  public static ImageDimensions getDimensions(@Nullable final PsiFile image) {
    if (image == null) {
      return ImageDimensions.INVALID_IMAGE_DIMENSIONS;
    }
    return getDimensions(image.getVirtualFile(), image.getProject());
  }
  /**
   * Every Throwable, including failures while resolving the project, becomes
   * INVALID_IMAGE_DIMENSIONS, except cancellation, which is rethrown to the caller.
   */
  @NotNull
  public static ImageDimensions getDimensions(@Nullable final VirtualFile image, @NotNull HelpSolution solution) {

    try {
      return getDimensions(image, solution.getIdeaProject());
    } catch (Throwable t) {
      // The cast requires RuntimeException, so a control-flow Throwable that is not one is
      // swallowed like any other failure.
      if (t instanceof ControlFlowException && t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      return ImageDimensions.INVALID_IMAGE_DIMENSIONS;
    }
  }
  public static ImageDimensions getDimensions(@Nullable final VirtualFile image, @NotNull Project project) {
    if (image == null) {
      return ImageDimensions.INVALID_IMAGE_DIMENSIONS;
    }
    // The index cannot be queried in dumb mode. A null info from that case and a missing index
    // entry both fall back to reading the bytes.
    var info = DumbService.getInstance(project).isDumb() ? null : ImageInfoIndex.getInfo(image, project);
    return info == null ? getDimensionsNoIndex(image): ImageDimensions.fromImageInfo(info);
  }

  public static class ImageDimensions {

    /**
     * Both sides are -1, so validDimensions and canBeIcon reject it.
     */
    public static final ImageDimensions INVALID_IMAGE_DIMENSIONS = new ImageDimensions(-1, -1);
    @NonNls public static final String DIMENSIONS_TEMPLATE = "{0}x{1}";

    private ImageDimensions(){
      width = height = 0;
    }

    /**
     * Boxed values must be non-null for equals, hashCode, canBeIcon and the scale methods, which
     * unbox them.
     */
    private final Integer width;
    private final Integer height;

    public ImageDimensions(Integer width, Integer height) {
      this.width = width;
      this.height = height;
    }

    public static ImageDimensions fromImageInfo(@Nullable final ImageInfo imageInfo) {
      return imageInfo == null ? INVALID_IMAGE_DIMENSIONS :
        new ImageDimensions(imageInfo.width, imageInfo.height);
    }

    public ImageDimensions scaleByWidth(Integer newWidth){
      // Multiplies in int, then divides as float and rounds half up. For example, 200x100 scaled
      // to width 50 gives 100*50/200 = 25, so 50x25.
      return new ImageDimensions(newWidth, Math.round((float)(height * newWidth) / width));
    }

    public ImageDimensions scaleByHeight(Integer newHeight){
      return new ImageDimensions(Math.round((float)(width * newHeight) / height), newHeight);
    }

    public ImageDimensions scaleByWidth(String newWidth){
      // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
      // as 50px.
      Integer nw = Integer.parseInt(newWidth);
      return new ImageDimensions(nw, Math.round((float)(height * nw) / width));
    }

    public ImageDimensions scaleByHeight(String newHeight){
      Integer nh = Integer.parseInt(newHeight);
      return new ImageDimensions(Math.round((float)(width * nh) / height), nh);
    }

    public Integer getWidth() {
      return width;
    }

    public Integer getHeight() {
      return height;
    }

    public boolean canBeIcon() {
      // Both sides must be positive and at most 32, so 32x32 qualifies while 33x16 or the invalid
      // -1x-1 does not.
      return validDimensions() && width <= 32 && height <= 32;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ImageDimensions that = (ImageDimensions) o;
      return width.equals(that.width) && height.equals(that.height);
    }

    @Override
    public int hashCode() {
      int result = width;
      result = 31 * result + height;
      return result;
    }

    @Override
    public String toString() {
      // MessageFormat formats numbers with the default locale's grouping, so 1200 by 800 may print
      // as 1,200x800.
      return MessageFormat.format(DIMENSIONS_TEMPLATE, width, height);
    }

    boolean validDimensions() {
      return width > 0 && height > 0;
    }
  }
}
