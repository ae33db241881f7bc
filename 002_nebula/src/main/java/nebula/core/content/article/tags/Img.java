/*
 * Models an image tag in an article and works out its source paths, resolved image files, kind,
 * display style, size and border on demand. initializeCustomFieldsAndValidate stores each of these
 * as a lazy, which is computed on the first call to its getter and then cached. The getters are
 * null until that method runs. The lazies read one another through the getters, so the order of
 * evaluation follows demand. The type can depend on the resolved src file, the secondary source on
 * the type, the dimensions on the resolved sources, and the display style and border on the type.
 * Problems found while evaluating are recorded through addError the first time a value is
 * computed, not thrown.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.ImageUtilKt;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.core.problems.MayBeProblem;
import nebula.core.problems.MayBeProblemKt;
import nebula.util.ImageName;
import nebula.util.ImageUtils;
import nebula.util.TextUtils;
import nebula.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Img extends ModelTagElement implements VisualAid, FlexiblyDisplayed {

  /**
   * VIS004 fires when src is missing. VIS006 fires when width or height is present but fails
   * Utils.IS_NUMBER_PREDICATE. An absent width or height passes its check.
   */
  public static final TagValidator<Img> IMG_TAG_VALIDATOR = new TagValidator<>(null, null,
    List.of(
      ContextRuleset.create(
        new ContextRule<>(
          ProblemId.VisualAid.VIS004,
          img -> img.hasProperty(Img.SRC)
        ),
        new ContextRule<>(
          ProblemId.VisualAid.VIS006,
          img -> (!img.hasProperty("width") || Utils.IS_NUMBER_PREDICATE.test(img.getProperty("width")))
                 && (!img.hasProperty("height") || Utils.IS_NUMBER_PREDICATE.test(img.getProperty("height")))
        )
      )
    )
  );
  public static final DisplayStyle STYLE_DEFAULT = DisplayStyle.AUTO;

  /**
   * Used only when no explicit non-auto style is given. For example, an image 32px tall becomes
   * INLINE, and one 33px tall becomes BLOCK.
   */
  public static final int MAX_INLINE_IMAGE_HEIGHT = 32; //px

  @NonNls
  public static final String GIF_EXTENSION = "gif";
  public static final ImageType DEFAULT_TYPE = ImageType.STILL;

  /**
   * STILL is the fallback. THUMBNAIL comes from thumbnail="true" or a preview-src. ANIMATION comes
   * from an external GIF, a local GIF with more than one frame, or a GIF that could not be read.
   */
  public enum ImageType {
    STILL,
    THUMBNAIL,
    ANIMATION
  }

  @NonNls
  public enum BorderStyle {
    /**
     * Each value string is compared exactly, with case sensitivity, against the border-effect
     * attribute.
     */
    NONE("none"),
    LINE("line"),
    ROUNDED("rounded");

    private final String value;

    BorderStyle(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  @NonNls
  public static final String IMG = "img";
  @NonNls
  public static final String DARK_SRC = "dark-src";

  @NonNls
  public static final String THUMBNAIL = "thumbnail";

  @NonNls
  public static final String SRC = "src";

  /**
   * Each field is assigned in initializeCustomFieldsAndValidate and evaluated at most once, on
   * first access.
   */
  private NullableNebulaLazy<@Nullable String> src;
  private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> srcImageWithModule;
  private NullableNebulaLazy<@Nullable String> previewSrc;
  private NonNullNebulaLazy<@NotNull ImageType> imageType;
  private NullableNebulaLazy<DisplayStyle> knownDisplayStyle;
  private NonNullNebulaLazy<DisplayStyle> displayStyle;
  private NonNullNebulaLazy<@NotNull BorderStyle> borderStyle;
  private NullableNebulaLazy<ImageUtils.ImageDimensions> dimensions;

  /**
   * The primary source is always src. The secondary source depends on the image type.
   */
  private NullableNebulaLazy<@Nullable String> primarySource;
  private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> primaryImageSource;

  private NullableNebulaLazy<@Nullable String> primarySourceDark;
  private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> primaryImageSourceDark;

  private NullableNebulaLazy<@Nullable String> secondarySource;
  private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> secondaryImageSourceDark;
  private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> secondaryImageSource;

  public Img(@NotNull ModelRootOwner owner,
             @Nullable ModelTagElement parent,
             @Nullable String product,
             @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public boolean isInlineElement() {
    return FlexiblyDisplayed.super.isInlineElement();
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // The src attribute is URL-decoded before any other lazy uses it.
    src = new NullableNebulaLazy<>(
      () -> ImageUtilKt.decodeUrl(getProperty(Img.SRC))
    );
    previewSrc = new NullableNebulaLazy<>(() -> ImageUtilKt.decodeUrl(getProperty("preview-src")));

    // The checks run in a fixed order. A blank src returns STILL even if thumbnail="true", and an
    // explicit thumbnail flag wins over GIF frame detection.
    imageType = new NonNullNebulaLazy<>(() -> {
      String src = getSrc();
      if (StringUtil.isEmptyOrSpaces(src)) {
        return DEFAULT_TYPE;
      }

      if ("true".equals(getProperty(THUMBNAIL))) {
        return ImageType.THUMBNAIL;
      }

      if (FilenameUtils.getExtension(src).equalsIgnoreCase(GIF_EXTENSION)) {
        if (Utils.isExternalSource(src)) {
          return ImageType.ANIMATION;
        } else {
          // srcImageWithModule is assigned further down in this method. That works because this
          // lambda runs only when getType is first called, after initialization.
          MayBeProblem<ImageSource> mayBeImageWithModule = srcImageWithModule.getValue();
          if (mayBeImageWithModule == null) {
            return DEFAULT_TYPE;
          }

          Object result = mayBeImageWithModule.getResult();

          // Only a file found in the solution is opened to count frames. Any other result falls
          // through to the preview-src check.
          if (result instanceof ImageSource.ImageFromSolution imageFromSolution) {
            try {
              if (isGifWithManyImagesInside(imageFromSolution.getFile())) {
                return ImageType.ANIMATION;
              }
            } catch (Exception e) {
              addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS007, this, src));
              return ImageType.ANIMATION;
            }
          }
        }
      }

      // A still image with a preview-src becomes a thumbnail. This includes a single-frame local
      // GIF.
      String previewSrc = getPreviewSrc();
      if (!StringUtil.isEmptyOrSpaces(previewSrc)) {
        return ImageType.THUMBNAIL;
      }

      return DEFAULT_TYPE;
    });

    // Returns null for external or blank paths, so no lookup runs and no error is recorded for
    // them.
    srcImageWithModule = new NullableNebulaLazy<>(() -> {
      String src = getSrc();

      if (Utils.isExternalSource(src)) {
        return null;
      }

      if (StringUtil.isEmptyOrSpaces(src)) {
        return null;
      }

      // Search errors use VIS001. Format-check and search problems are forwarded to addError, and
      // the wrapper itself is cached.
      return MayBeProblemKt.withUnwrappedErrors(
        withImageFormatCheck(performSearchAndSaveError(src, ProblemId.VisualAid.VIS001), src),
        this::addError);
    });

    primarySource = new NullableNebulaLazy<>(
      this::getSrc
    );

    // Resolves the same path as srcImageWithModule but without its early returns for external or
    // blank paths.
    primaryImageSource = new NullableNebulaLazy<>(
      () -> {
        String primarySrc = getPrimarySrc();
        return MayBeProblemKt.withUnwrappedErrors(
          withImageFormatCheck(performSearchAndSaveError(primarySrc, ProblemId.VisualAid.VIS001), primarySrc),
          this::addError);
      }
    );

    // For a thumbnail, uses the preview, or src when there is no preview. For an animation, uses
    // only the preview, which may be null. For a still image, uses src. For example, an animated
    // GIF with preview-src="p.png" gives "p.png".
    secondarySource = new NullableNebulaLazy<>(() -> {
      ImageType type = getType();
      String preview = getPreviewSrc();
      if (ImageType.THUMBNAIL.equals(type)) {
        return preview == null ? getSrc() : preview;
      } else if (ImageType.ANIMATION.equals(type)) {
        return preview;
      } else {
        return getSrc();
      }
    });

    secondaryImageSource = new NullableNebulaLazy<>(() -> {
      String secondarySrc = getSecondarySrc();
      return MayBeProblemKt.withUnwrappedErrors(
        withImageFormatCheck(performSearchAndSaveError(secondarySrc, ProblemId.VisualAid.VIS001), secondarySrc),
        this::addError);
    });

    // Derives the dark-theme file name from the primary path with ImageName.dark. External sources
    // have no dark variant.
    primarySourceDark = new NullableNebulaLazy<>(() -> {
      String primarySrc = getPrimarySrc();
      if (Utils.isExternalSource(primarySrc)) {
        return null;
      }
      return Optional.ofNullable(primarySrc)
        .map(s -> ImageName.of(s).dark().toString())
        .orElse(null);
    });

    // A missing dark variant is reported as VIS011 rather than VIS001.
    primaryImageSourceDark = new NullableNebulaLazy<>(() -> {
      String primaryDark = getPrimarySrcDark();
      if (primaryDark == null) {
        return null;
      }
      return MayBeProblemKt.withUnwrappedErrors(
        withImageFormatCheck(performSearchAndSaveError(primaryDark, ProblemId.VisualAid.VIS011), primaryDark),
        this::addError);
    });

    // Mirrors the primary dark lookup, but starts from the secondary source chosen by type.
    secondaryImageSourceDark = new NullableNebulaLazy<>(() -> {
      String secondarySrc = getSecondarySrc();
      if (Utils.isExternalSource(secondarySrc)) {
        return null;
      }
      String primaryDark = Optional.ofNullable(secondarySrc)
        .map(s -> ImageName.of(s).dark().toString())
        .orElse(null);
      if (primaryDark == null) {
        return null;
      }
      return MayBeProblemKt.withUnwrappedErrors(
        withImageFormatCheck(performSearchAndSaveError(primaryDark, ProblemId.VisualAid.VIS011), primaryDark),
        this::addError);
    });

    // Thumbnails and animations are always BLOCK, and any other explicit style on them is reported
    // as VIS002. For a still image, an unrecognised style is reported as VIS010 and treated as
    // AUTO. An explicit non-auto style wins. Otherwise the measured height decides. The result is
    // null when the height is unknown.
    knownDisplayStyle = new NullableNebulaLazy<>(() -> {
      String styleAttribute = getProperty("style");
      if (!ImageType.STILL.equals(getType())) {
        if (!StringUtil.isEmptyOrSpaces(styleAttribute) && !DisplayStyle.BLOCK.getValue().equals(styleAttribute)){
          addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS002, this));
        }
        return DisplayStyle.BLOCK;
      }

      if (!StringUtil.isEmptyOrSpaces(styleAttribute)) {
        DisplayStyle result =
          Arrays.stream(DisplayStyle.values())
          .filter(s -> s.getValue().equals(styleAttribute))
          .findFirst()
          .orElseGet(() -> {
            addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS010, this, styleAttribute));
            return STYLE_DEFAULT;
          });

        if (!DisplayStyle.AUTO.equals(result)) {
          return result;
        }
      }

      ImageUtils.ImageDimensions dimensions = getDimensions();
      if (dimensions != null && dimensions.getHeight() != null) {
        return dimensions.getHeight() <= MAX_INLINE_IMAGE_HEIGHT ? DisplayStyle.INLINE : DisplayStyle.BLOCK;
      }

      return null;
    });
    // The interface's default style logic is cached here so it runs once per tag.
    displayStyle = new NonNullNebulaLazy<>(() -> FlexiblyDisplayed.super.getDisplayStyle());

    // Prefers the secondary image (for example a thumbnail's preview) over the primary one when
    // measuring.
    dimensions = new NullableNebulaLazy<>(() -> {
      ImageSource imageSource;
      if (getSecondaryImageSource() != null) {
        imageSource = getSecondaryImageSource();
      } else {
        imageSource = getPrimaryImageSource();
      }
      if (imageSource == null) return null;

      Integer widthOverride = parseWidthOverride();
      Integer heightOverride = parseHeightOverride();
      // When both width and height are given, they are used directly and the file is never read.
      if (widthOverride != null && heightOverride != null) {
        return new ImageUtils.ImageDimensions(widthOverride, heightOverride);
      }

      // External images are never downloaded. Their size is whatever overrides were given,
      // possibly both null.
      if (imageSource instanceof ImageSource.ExternalImage) {
        return new ImageUtils.ImageDimensions(widthOverride, heightOverride);
      }

      // A source whose file is missing or is not an image yields null dimensions.
      VirtualFile imageFile = imageSource.getNullableFile();

      if (!ImageSourcesKt.isImageFile(imageFile)) {
        return null;
      }

      if (imageSource instanceof ImageSource.ImageFromSolution imageFromSolution) {
        ImageUtils.ImageDimensions dimensions = imageFromSolution.getDimensions(owner.getHelpSolution());

        // A width override takes precedence over a height override. Scaling uses the raw attribute
        // string, not the parsed integer.
        if (widthOverride != null) {
          dimensions = dimensions.scaleByWidth(getProperty("width"));
        } else if (heightOverride != null) {
          dimensions = dimensions.scaleByHeight(getProperty("height"));
        }

        return dimensions;
      }

      // Reached only if ImageSource gains a variant that is handled by neither branch above.
      throw imageSource.exhaustedSealedOptions();
    });

    // With no border-effect, animations get LINE and other images get NONE. An unknown value is
    // reported as VIS009 and becomes NONE. An animation that ends up with NONE, whether explicit
    // or from the fallback, is reported as VIS008 and forced to LINE.
    borderStyle = new NonNullNebulaLazy<>(() -> {
      String borderProperty = getProperty("border-effect");
      boolean animated = isAnimated();
      if (borderProperty == null) {
        return animated ? BorderStyle.LINE : BorderStyle.NONE;
      }

      BorderStyle style = Arrays.stream(BorderStyle.values())
        .filter(s -> s.getValue().equals(borderProperty))
        .findFirst()
        .orElseGet(() -> {
          addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS009, this, borderProperty));
          return BorderStyle.NONE;
        });

      if (animated && style.equals(BorderStyle.NONE)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS008, this));
        return BorderStyle.LINE;
      }

      return style;
    });
  }

  public @Nullable String getSrc() {
    return src.getValue();
  }

  public @Nullable String getPreviewSrc() {
    return previewSrc.getValue();
  }

  public @Nullable String getPrimarySrc() {
    return this.primarySource.getValue();
  }

  /**
   * Unwraps the cached MayBeProblem and returns null when resolution produced nothing.
   */
  public @Nullable ImageSource getPrimaryImageSource() {
    return Optional.ofNullable(this.primaryImageSource.getValue())
      .map(MayBeProblem::getResult)
      .orElse(null);
  }

  public @Nullable String getPrimarySrcDark() {
    return this.primarySourceDark.getValue();
  }

  public @Nullable ImageSource getPrimaryImageSourceDark() {
    return Optional.ofNullable(this.primaryImageSourceDark.getValue())
      .map(MayBeProblem::getResult)
      .orElse(null);
  }

  public @Nullable ImageSource getSecondaryImageSourceDark() {
    return Optional.ofNullable(this.secondaryImageSourceDark.getValue())
      .map(MayBeProblem::getResult)
      .orElse(null);
  }

  public @Nullable String getSecondarySrc() {
    return secondarySource.getValue();
  }

  public @Nullable ImageSource getSecondaryImageSource() {
    return Optional.ofNullable(secondaryImageSource.getValue())
      .map(MayBeProblem::getResult)
      .orElse(null);
  }

  public @NotNull List<VirtualFile> getImages() {
    return getImagesStream().toList();
  }

  /**
   * Order is secondary dark, primary, secondary, primary dark. Unresolved sources and sources
   * without a file are dropped. The same file can appear twice when primary and secondary resolve
   * to one path.
   */
  public @NotNull Stream<VirtualFile> getImagesStream() {
    return Stream.of(
        getSecondaryImageSourceDark(),
        getPrimaryImageSource(),
        getSecondaryImageSource(),
        getPrimaryImageSourceDark()
      )
      .filter(Objects::nonNull)
      .map(AbstractFileSource::getNullableFile)
      .filter(Objects::nonNull);
  }

  public @NotNull ImageType getType() {
    return imageType.getValue();
  }

  @Override
  public @NotNull DisplayStyle getDisplayStyle() {
    return displayStyle.getValue();
  }

  public @Nullable ImageUtils.ImageDimensions getDimensions() {
    return dimensions.getValue();
  }

  public @Nullable Integer getWidth() {
    return Optional.ofNullable(getDimensions()).map(ImageUtils.ImageDimensions::getWidth).orElse(null);
  }

  public @Nullable Integer getHeight() {
    return Optional.ofNullable(getDimensions()).map(ImageUtils.ImageDimensions::getHeight).orElse(null);
  }

  public @NotNull BorderStyle getBorderStyle() {
    return borderStyle.getValue();
  }

  public boolean hasAltDeclared() {
    return !StringUtil.isEmptyOrSpaces(getProperty("alt"));
  }

  public boolean hasTitleDeclared() {
    return !StringUtil.isEmptyOrSpaces(getProperty("title"));
  }

  /**
   * A blank alt falls back to a sentence built from the src file name. A given alt is
   * HTML-escaped.
   */
  public @NotNull String getAlt() {
    String alt = getProperty("alt");
    return StringUtil.isEmptyOrSpaces(alt) ? TextUtils.filenameToSentence(getSrc(), Collections.emptySet())
                                           : StringEscapeUtils.escapeHtml4(alt);
  }

  @Override
  public @Nullable String getTitle() {
    String title = getProperty("title");
    // A blank title falls back to getAlt, so it is escaped or derived from the file name in the
    // same way.
    return StringUtil.isEmptyOrSpaces(title) ? getAlt()
                                             : StringEscapeUtils.escapeHtml4(title);
  }

  /**
   * @return "dark" for dark theme, "light" otherwise
   */
  public @Nullable String getTheme() {
    // Any theme value other than exactly "dark", including a missing one, gives "light". The
    // result is never null.
    return "dark".equals(getProperty("theme")) ? "dark" : "light";
  }

  public boolean isAnimated() {
    return ImageType.ANIMATION.equals(getType());
  }

  public boolean isThumbnail() {
    return ImageType.THUMBNAIL.equals(getType());
  }

  @Override
  protected @Nullable TagValidator<Img> getValidator() {
    return IMG_TAG_VALIDATOR;
  }

  /**
   * Counts GIF frames with every registered GIF reader in turn, opening a fresh stream for each.
   * The first reader that reports a non-negative count decides the result. An IOException is
   * rethrown only when every reader failed. Returns false for a null file, a non-GIF extension, or
   * when no reader is available.
   */
  public static boolean isGifWithManyImagesInside(final @Nullable VirtualFile file) throws IOException {
    if (file == null) {
      return false;
    }

    if (!GIF_EXTENSION.equalsIgnoreCase(file.getExtension())) {
      return false;
    }

    IOException firstFailure = null; // to rethrow if there's no successful read

    final Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("GIF");
    while (readers.hasNext()) {
      final ImageReader reader = readers.next();
      try (InputStream fileStream = file.getInputStream();
           ImageInputStream in = ImageIO.createImageInputStream(fileStream)) {
        reader.setInput(in);
        final int numImages = reader.getNumImages(true);
        // getNumImages(true) scans the whole stream. A negative count means the reader could not
        // tell, so the next reader is tried.
        if (numImages < 0) {
          continue;
        }
        return numImages > 1;
      } catch (IOException ignore) {
        if (firstFailure == null) {
          firstFailure = ignore;
        }
      }
    }

    if (firstFailure != null) {
      throw firstFailure;
    }

    return false;
  }

  /**
   * True only when the dark variant resolved to an actual file, not merely when its name could be
   * derived.
   */
  public boolean hasDarkVersion() {
    return Optional.ofNullable(getPrimaryImageSourceDark())
      .map(AbstractFileSource::getNullableFile)
      .isPresent();
  }

  @Override
  public @Nullable DisplayStyle getKnownDisplayStyle() {
    return knownDisplayStyle.getValue();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitImg(this);
  }
}
