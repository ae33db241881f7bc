/*
 * Resolves a video path attribute in help XML to the binary file it names, offers video files as
 * completion choices, and reports paths that do not resolve. getVariants gathers every mp4, mpg,
 * mpeg or webm file from the module's images folders as a completion list. fromString turns the
 * typed text into a file through the element's origin module and media path interpolation.
 * getErrorMessage decides whether an unresolved value gets an error, and toString writes a file
 * back as its bare name. External URLs are neither resolved nor reported in any of these paths.
 */
package stardust.project.dom.converters.content;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiBinaryFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.ResolvingConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.compress.utils.FileNameUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpModuleKt;
import stardust.project.HelpSolution;
import stardust.project.dom.content.Video;
import stardust.project.dom.shared.Originable;
import stardust.util.ImagePathUtilsKt;
import stardust.util.StardustBundle;

public class VideoSrcConverter extends ResolvingConverter<PsiBinaryFile> {

    /**
     * Extensions are compared exactly against FileNameUtils.getExtension, so an uppercase name
     * such as clip.MP4 is not offered.
     */
    public static final Set<String> VIDEO_EXTENSIONS = Set.of("mp4", "mpg", "mpeg", "webm");

    @Override
    public @NotNull Collection<? extends PsiBinaryFile> getVariants(ConvertContext context) {

        final PsiManager psiManager = PsiManager.getInstance(context.getProject());

        // Without a module there are no folders to scan, so completion offers nothing.
        HelpModule module = HelpSolution.moduleFromContext(context);
        if (module == null) {
            return Collections.emptyList();
        }
        ArrayList<PsiBinaryFile> imageFiles = new ArrayList<>();
        // Matches from every images folder are appended to one list in folder order.
        for (VirtualFile folder : HelpModuleKt.getImagesFolders(module)) {
            final List<PsiBinaryFile> files = module.findFiles(file -> VIDEO_EXTENSIONS.contains(FileNameUtils.getExtension(file.getName())), folder, true)
                    .stream()
                    .map((virtualFile) -> {
                        // A virtual file with no PSI file, or whose PSI file is not binary, is
                        // mapped to null and then dropped by the filter below.
                        final PsiFile psiFile = psiManager.findFile(virtualFile);
                        if (psiFile instanceof PsiBinaryFile) {
                            return (PsiBinaryFile) psiFile;
                        }
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .toList();
            imageFiles.addAll(files);
        }
        return imageFiles;
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        // Returning null here keeps external URLs, which fromString never resolves, from being
        // flagged as missing files.
        if (Video.Helpers.isExternalUrl(s)) {
            //don't show error for external URLs
            return null;
        }
        return StardustBundle.message("converters.video.does.not.exist", s);
    }


    @Override
    public @Nullable PsiBinaryFile fromString(@Nullable @NonNls String s, ConvertContext context) {
        // External URLs return null without looking up any file, and getErrorMessage then stays
        // silent for them.
        if (s == null || Video.Helpers.isExternalUrl(s)) {
            return null;
        }
        final PsiManager psiManager = PsiManager.getInstance(context.getProject());
        final XmlTag sourceTag = context.getTag();
        // The DOM element behind the tag must be Originable, because its origin supplies the help
        // module used for resolution.
        final Originable element = (Originable) DomUtil.getDomElement(sourceTag);
        if (sourceTag == null || element == null) {
            return null;
        }
        final PsiFile containerPsiFile = sourceTag.getContainingFile();
        if (containerPsiFile == null) {
            return null;
        }
        final VirtualFile containingFile = containerPsiFile.getVirtualFile();
        if (containingFile == null) {
            return null;
        }
        // The module comes from the element's origin rather than from the context module that
        // getVariants uses, so resolution may use a different module than completion.
        final HelpModule helpModule = element.getOrigin().getValue();
        if (helpModule != null) {
            // Variable interpolation and path lookup relative to the containing file happen in
            // interpolateAndResolveMediaPath, and the result is fetched again through PsiManager
            // by its virtual file.
            final PsiFile psiFile = ImagePathUtilsKt.interpolateAndResolveMediaPath(helpModule, s, containingFile, sourceTag);
            final VirtualFile vFile = psiFile == null ? null : psiFile.getVirtualFile();
            if (vFile != null) {
                final PsiFile resolvedFile = psiManager.findFile(vFile);
                if (resolvedFile instanceof PsiBinaryFile) {
                    return (PsiBinaryFile) resolvedFile;
                }
            }
        }
        return null;
    }

    @Override
    public @Nullable String toString(@Nullable PsiBinaryFile video, ConvertContext convertContext) {
        // Only the file name is written back, without any folder part.
        return video == null ? null : video.getName();
    }
}
