/*
 * Shared contract for tags that show images or video: it holds the attribute names they read and
 * default helpers to resolve source paths, add format checks and parse size overrides. The helpers
 * cast this to ModelTagElement, so only model elements can use them. A source is first resolved
 * with performSearchAndSaveError, then wrapped with withImageFormatCheck or withVideoFormatCheck,
 * which both build on withFileCheck.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelTagElement;
import nebula.core.problems.MayBeProblem;
import nebula.core.problems.MayBeProblemKt;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VisualAid {
    @NonNls
    String PREVIEW_SRC = "preview-src";
    @NonNls
    String ALT = "alt";
    /**
     * Something like line or rounded
     */
    @NonNls
    String BORDER_EFFECT = "border-effect";
    /**
     * light or dark theme
     */
    @NonNls
    String THEME = "theme";

    @NonNls
    String DARK = "dark";
    @NonNls
    String LIGHT = "light";
    @NonNls
    String WIDTH = "width";
    @NonNls
    String HEIGHT = "height";

    /**
     * A null src gives null without any lookup. Otherwise the lookup result, whether success or
     * problem, is also saved on the host element before it is returned.
     */
    @Deprecated // use resolveImageSource
    @Nullable
    @Contract("null, _ -> null")
    default MayBeProblem<ImageSource> performSearchAndSaveError(@Nullable String src, @NotNull ProblemId errorId) {
        if (src == null)
            return null;
        // The cast throws ClassCastException if the implementing class is not a ModelTagElement.
        var impl = ((ModelTagElement) this);
        var result = ImageSourcesKt.resolveImageSource(impl, src, errorId);
        MayBeProblemKt.saveErrorInHost(result, impl);
        return result;
    }

    @Nullable
    @Contract("null, _, _, _ -> null")
    default MayBeProblem<ImageSource> withFileCheck(
            @Nullable MayBeProblem<ImageSource> maybeSource,
            ProblemId problemId,
            @Nullable String referenceText,
            Predicate<@NotNull VirtualFile> check
    ) {
        // Returns null both for a null source and when this is not a ModelTagElement.
        if (maybeSource != null && this instanceof ModelTagElement tagElement) {
            // In the check, returning null means the file is accepted, and returning a problem
            // built from problemId and referenceText means it is rejected.
            return maybeSource.applyCheck((given) -> {
                var source = given;
                @Nullable VirtualFile file = source.getNullableFile();
                // An unresolved file is not checked again; only a file that exists but fails the
                // predicate produces problemId.
                if (file == null)
                    return null;
                if (check.test(file))
                    return null;
                return RuntimeProblem.fromTemplate(problemId, tagElement, referenceText);
            });
        }
        return null;
    }

    @Nullable
    @Contract("null, _ -> null")
    default MayBeProblem<ImageSource> withImageFormatCheck(
            @Nullable MayBeProblem<ImageSource> maybeSource,
            @Nullable String referenceText
    ) {
        // Same check with VIS015 and the image-file predicate.
        return withFileCheck(
                maybeSource,
                ProblemId.VisualAid.VIS015,
                referenceText,
                ImageSourcesKt::isImageFile
        );
    }

    @Nullable
    @Contract("null, _ -> null")
    default MayBeProblem<ImageSource> withVideoFormatCheck(
            @Nullable MayBeProblem<ImageSource> maybeSource,
            @Nullable String referenceText
    ) {
        // Same check with VIS013 and the video-file predicate.
        return withFileCheck(
                maybeSource,
                ProblemId.VisualAid.VIS013,
                referenceText,
                ImageSourcesKt::isVideoFile
        );
    }

    @Nullable
    default Integer parseWidthOverride() {
        return parseIntegerProperty(WIDTH);
    }

    @Nullable
    default Integer parseHeightOverride() {
        return parseIntegerProperty(HEIGHT);
    }

    /**
     * Missing or blank values give null. The value is trimmed, so " 640 " gives 640. Text that is
     * not a number, such as 50%, or a number too large for an int gives null instead of throwing.
     */
    @Nullable
    default Integer parseIntegerProperty(@NotNull String name) {
        var impl = ((ModelTagElement) this);
        var value = impl.getProperty(name);
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
