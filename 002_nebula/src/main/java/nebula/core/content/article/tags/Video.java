/*
 * Turns a video tag into a model element whose derived values are all computed lazily on first
 * access: the local video file, light and dark preview images, the dark variant of the main
 * source, display size, border style and whether the source is external.
 * initializeCustomFieldsAndValidate must run before any getter, because it is what assigns the
 * lazy fields. Some lazies read others through getters: dimensions uses the preview image, the
 * external flag and the width and height overrides. Lookup failures go to addError, and a static
 * TagValidator checks the attributes.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.core.problems.MayBeProblem;
import nebula.util.ImageName;
import nebula.util.ImageUtils;
import nebula.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.intellij.images.index.ImageInfoIndex;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.writerside.nebula.util.ImageUtilKt.decodeUrl;
import static nebula.core.compiler.ProblemId.VisualAid.VIS004;
import static nebula.core.compiler.ProblemId.VisualAid.VIS006;
import static nebula.core.problems.MayBeProblemKt.withUnwrappedErrors;
import static nebula.util.Utils.IS_NUMBER_PREDICATE;

public class Video extends ModelTagElement implements VisualAid {
    @NonNls
    public static final String VIDEO = "video";

    /**
     * Each lazy below runs its lambda only on first getValue, so a problem is reported only for
     * values that something actually requests.
     */
    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        var project = getOwner().getHelpSolution();

        // Resolves the video file only for a local source, reporting VIS001 when the path cannot
        // be found and VIS013 when the file's extension is not in SUPPORTED_VIDEO_EXTENSIONS. For
        // example, intro.mp4 passes, while a file with any other extension yields VIS013. A
        // missing file skips the extension check.
        localVideo = new NullableNebulaLazy<>(() -> {
            if (isExternal()) {
                return null;
            }
            var src = getSrc();
            if (src == null)
                return null;
            return withUnwrappedErrors(
                    withFileCheck(performSearchAndSaveError(src, ProblemId.VisualAid.VIS001),
                            ProblemId.VisualAid.VIS013,
                            src,
                            file -> SUPPORTED_VIDEO_EXTENSIONS.contains(file.getExtension())),
                    this::addError
            );
        });

        // A blank or missing preview-src gives no preview and no error. Otherwise the path is
        // resolved (VIS001 if not found) and must be an image file (VIS015).
        previewImageSource = new NullableNebulaLazy<>(() -> {
            var previewSrc = decodeUrl(getProperty(PREVIEW_SRC));
            if (StringUtil.isEmptyOrSpaces(previewSrc)) {
                return null;
            }
            return withUnwrappedErrors(
                    withImageFormatCheck(
                            performSearchAndSaveError(previewSrc, ProblemId.VisualAid.VIS001),
                            previewSrc
                    ),
                    this::addError
            );
        });

        // Builds the dark file name from preview-src with ImageName.dark and resolves it,
        // reporting VIS011 if it is not found and VIS015 if it is not an image. An external
        // preview has no dark variant.
        darkPreviewImageSource = new NullableNebulaLazy<>(() -> {
            var previewSrc = decodeUrl(getProperty(PREVIEW_SRC));
            if (Utils.isExternalSource(previewSrc)) {
                return null;
            }

            var dark = Optional.of(previewSrc)
                    .map(it -> ImageName.of(it).dark().toString())
                    .orElse(null);
            return withUnwrappedErrors(
                    withImageFormatCheck(
                            performSearchAndSaveError(dark, ProblemId.VisualAid.VIS011),
                            dark
                    ),
                    this::addError
            );
        });

        // Gets the display size. When width and height are both set, they are used as is.
        // Otherwise a base size comes from the preview image, or 560x315 when there is none, and a
        // single override then rescales it.
        dimensions = new NullableNebulaLazy<>(() -> {
            var previewImageSource = getPreviewImageSource();
            var widthOverride = parseWidthOverride();
            var heightOverride = parseHeightOverride();

            // skip any other checks, both dimensions are set
            if (widthOverride != null && heightOverride != null) {
                return new ImageUtils.ImageDimensions(widthOverride, heightOverride);
            }

            ImageUtils.ImageDimensions dimensions;
            // The default applies to an external video, a missing or external preview, or a
            // preview file that is not an image. This leaves only preview sources that come from
            // the solution.
            if (isExternal() || previewImageSource == null || previewImageSource instanceof ImageSource.ExternalImage || !ImageSourcesKt.isImageFile(previewImageSource.getNullableFile())) {
                // assume 16:9 as the default
                dimensions = new ImageUtils.ImageDimensions(560, 315);
            } else {
                // The index lookup comes first; reading the file through ImageUtils.getDimensions
                // is the fallback when the index has no entry.
                switch (previewImageSource) {
                    case ImageSource.ImageFromSolution imageFromSolution -> {
                        var previewImage = imageFromSolution.getFile();
                        var imageInfo = ImageInfoIndex.getInfo(previewImage, project.getIdeaProject());
                        if (imageInfo != null) {
                            dimensions = new ImageUtils.ImageDimensions(imageInfo.width, imageInfo.height);
                        } else {
                            dimensions = ImageUtils.getDimensions(previewImage, project);
                        }
                    }
                    // Any source type other than ImageFromSolution ends up here and throws.
                    default -> throw previewImageSource.exhaustedSealedOptions();
                }
            }

            // Width wins over height: with only width=640 set, the base size is passed to
            // scaleByWidth(640) and height is ignored.
            if (widthOverride != null) {
                dimensions = dimensions.scaleByWidth(widthOverride);
            } else if (heightOverride != null) {
                dimensions = dimensions.scaleByHeight(heightOverride);
            }

            return dimensions;
        });
        // A src with no file extension counts as external, and so does a missing src, because
        // FilenameUtils.getExtension(null) returns null. For example, clip.mp4 is local.
        external = new NonNullNebulaLazy<>(() -> {
            var src = getProperty("src");
            var extension = FilenameUtils.getExtension(src);
            return StringUtil.isEmptyOrSpaces(extension);
        });

        // Missing border-effect means LINE. An unknown value, such as dotted, reports VIS009 and
        // also falls back to LINE. Matching is exact and case-sensitive against each BorderStyle
        // value.
        borderStyle = new NonNullNebulaLazy<>(() -> {
            var borderProperty = getProperty(BORDER_EFFECT);
            if (borderProperty == null) {
                return BorderStyle.LINE;
            }
            return Arrays.stream(BorderStyle.values())
                    .filter(v -> v.getValue().equals(borderProperty))
                    .findFirst()
                    .orElseGet(() -> {
                        addError(RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS009, this, borderProperty));
                        return BorderStyle.LINE;
                    });
        });

        // The dark name of the main source is only computed for a non-external src; it is resolved
        // separately by primaryVideoSourceDark.
        primarySourceDark = new NullableNebulaLazy<>(() -> {
            var primarySrc = getSrc();
            if (Utils.isExternalSource(primarySrc)) {
                return null;
            }
            return Optional.of(primarySrc)
                    .map(it -> ImageName.of(it).dark().toString())
                    .orElse(null);
        });

        // Resolves the dark video, reporting VIS011 when it is not found and VIS013 when it is not
        // a video file.
        primaryVideoSourceDark = new NullableNebulaLazy<>(() -> {
            var primaryDark = getPrimarySrcDark();
            if (primaryDark == null) {
                return null;
            }
            return withUnwrappedErrors(
                    withVideoFormatCheck(
                            performSearchAndSaveError(primaryDark, ProblemId.VisualAid.VIS011),
                            primaryDark
                    ),
                    this::addError
            );
        });
    }

    @Nullable
    public ImageSource getPrimaryVideoSourceDark() {
        // Drops the problem wrapper and keeps only the resolved source. A lookup that failed shows
        // up as null here, while its error was already reported when the lazy was evaluated.
        return Optional.ofNullable(primaryVideoSourceDark.getValue())
                .map(MayBeProblem::getResult)
                .orElse(null);
    }

    /**
     * True only when a dark video source was resolved and it has an actual file behind it.
     */
    public boolean hasDarkVersion() {
        return Optional.ofNullable(getPrimaryVideoSourceDark())
                .map(AbstractFileSource::getNullableFile)
                .isPresent();
    }

    @Nullable
    public String getPrimarySrcDark() {
        return primarySourceDark.getValue();
    }

    private static String doYTLinkTransformation(String link) {
        Pattern pattern = Pattern.compile("(\\/v)");
        Matcher matcher = pattern.matcher(link);
        String newLink = link;
        if (matcher.find())
            newLink = matcher.replaceAll("");
        // Keys and values are passed as two lists and matched by position, so the map's insertion
        // order is what pairs each pattern with its replacement.
        return Strings.replace(newLink, new ArrayList<>(YT_MAPPER.keySet()),
                new ArrayList<>(YT_MAPPER.values()));
    }

    /**
     * A LinkedHashMap keeps keySet and values in the same insertion order, which the positional
     * pairing above depends on.
     */
    private static final Map<String, String> YT_MAPPER = new LinkedHashMap<>() {{
        put("youtu.be/", "youtube.com/v/");
        put("youtube.com/", "youtube.com/v/"); // can be replaced by some hardcoded regexes
        put("watch?v=", "");
    }};

    public Video(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Compared with VirtualFile.getExtension by exact string match.
     */
    @NonNls
    public static final Set<String> SUPPORTED_VIDEO_EXTENSIONS = Set.of("mp4");
    /**
     * VIS006 fails when width or height is present but not a number. VIS004 fails when there is no
     * src attribute.
     */
    private static final TagValidator<Video> VIDEO_TAG_VALIDATOR = new TagValidator<>(
            null,
            null,
            List.of(
                    ContextRuleset.create(
                            new ContextRule<>(VIS006, video -> {
                                var widthIsValid = !video.hasProperty(WIDTH) ||
                                        IS_NUMBER_PREDICATE.test(video.getProperty(WIDTH));
                                var heightIsValid = !video.hasProperty(HEIGHT) ||
                                        IS_NUMBER_PREDICATE.test(video.getProperty(HEIGHT));
                                return widthIsValid && heightIsValid;
                            }),
                            new ContextRule<>(VIS004, video ->
                                    video.hasProperty("src")
                            )
                    )
            )
    );

    private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> localVideo;
    private NullableNebulaLazy<ImageUtils.@Nullable ImageDimensions> dimensions;
    private NonNullNebulaLazy<@NotNull Boolean> external;

    /**
     * Null only when the dimensions lazy yields null. The value comes from the computed size, not
     * from the raw width attribute.
     */
    public Integer getWidth() {
        var value = dimensions.getValue();
        return value != null ? value.getWidth() : null;
    }

    public Integer getHeight() {
        var value = dimensions.getValue();
        return value != null ? value.getHeight() : null;
    }

    @Nullable
    @Override
    protected TagValidator<Video> getValidator() {
        return VIDEO_TAG_VALIDATOR;
    }

    @NonNls
    public static enum BorderStyle {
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

    private NonNullNebulaLazy<@NotNull BorderStyle> borderStyle;

    /**
     * True only when the preview resolved to a source that has a file. A blank preview-src or a
     * failed lookup gives false.
     */
    public boolean hasPreviewImage() {
        return Optional.ofNullable(getPreviewImageSource())
                .map(AbstractFileSource::getNullableFile)
                .isPresent();
    }
    public boolean hasDarkPreviewImage() {
        return Optional.ofNullable(getDarkPreviewImageSource())
                .map(AbstractFileSource::getNullableFile)
                .isPresent();
    }
    @Nullable
    public ImageSource getVideoFileSource() {
        return Optional.ofNullable(localVideo.getValue())
                .map(MayBeProblem::getResult)
                .orElse(null);
    }

    /**
     * Fixed on first access from the src attribute; see the external lazy.
     */
    public boolean isExternal() {
        return external.getValue();
    }

    /**
     * Returns the URL-decoded src. YouTube hosts are rewritten only for external sources, so a
     * local path that contains youtube.com is left as it is.
     */
    @Nullable
    public String getSrc() {
        String src = decodeUrl(getProperty("src"));
        if (isExternal() && src != null && (src.contains("youtube.com") || src.contains("youtu.be"))) src = doYTLinkTransformation(src);
        return src;
    }

    @NotNull
    public BorderStyle getBorderStyle() {
        return borderStyle.getValue();
    }

    @NotNull
    public String getTheme() {
        // Only the exact value dark selects the dark theme. A missing attribute or any other value
        // gives light.
        return DARK.equals(getProperty(THEME)) ? DARK : LIGHT;
    }

    public boolean isMiniPlayer() {
        // Applies only to local videos, and only when mini-player is exactly the string true.
        return !isExternal() && "true".equals(getProperty("mini-player"));
    }

    @Nullable
    public ImageSource getPreviewImageSource() {
        return Optional.ofNullable(previewImageSource.getValue())
                .map(MayBeProblem::getResult)
                .orElse(null);
    }

    @Nullable
    public ImageSource getDarkPreviewImageSource() {
        return Optional.ofNullable(darkPreviewImageSource.getValue())
                .map(MayBeProblem::getResult)
                .orElse(null);
    }

    private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> previewImageSource;
    private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> darkPreviewImageSource;
    private NullableNebulaLazy<@Nullable MayBeProblem<ImageSource>> primaryVideoSourceDark;
    private NullableNebulaLazy<@Nullable String> primarySourceDark;

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitVideo(this);
    }
}
