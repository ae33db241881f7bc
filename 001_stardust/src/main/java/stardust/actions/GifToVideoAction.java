/*
 * Converts selected GIF files, and GIFs found at any depth under selected directories, into MP4
 * videos saved beside each source file, using the H.264 convertor taken from the project's help
 * solution. update shows the action only when the selection holds at least one GIF or directory,
 * and it runs on a background thread. actionPerformed filters the selection the same way and hands
 * the list to a background task. In that task, convertGif descends into directories and converts
 * files one by one, reporting each outcome as a notification.
 */
package stardust.actions;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nebula.util.ImageName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Writerside;
import stardust.util.mediaConvertor.FFmpegBasedConvertor;
import stardust.util.mediaConvertor.ToH264Convertor;

public class GifToVideoAction extends AnAction {

    @NotNull
    private static List<VirtualFile> extractGifsAndDirectories(VirtualFile @Nullable [] data) {
        // A null selection gives an empty list. Other files are dropped, so a mixed selection
        // keeps only GIFs and directories.
        return data == null ? Collections.emptyList() : Arrays.stream(data).filter(GifToVideoAction::isGifOrDirectory).toList();
    }

    private static boolean isGifOrDirectory(@NotNull VirtualFile virtualFile) {
        // The extension check ignores case, so a.GIF qualifies. A file with no extension gives
        // null, which equalsIgnoreCase treats as no match.
        return virtualFile.isDirectory() || "gif".equalsIgnoreCase(virtualFile.getExtension());
    }

    private static void convertGif(@NotNull Project project, @NotNull ToH264Convertor convertor, @NotNull VirtualFile virtualFile) {
        if (virtualFile.isDirectory()) {
            // The visitor is also called on the starting directory itself. That call returns true,
            // so the directory's children are visited.
            VfsUtilCore.visitChildrenRecursively(virtualFile, new VirtualFileVisitor<>() {
                @Override
                public boolean visitFile(@NotNull VirtualFile file) {
                    if (isGifOrDirectory(file)) {
                        if (file.isDirectory()) {
                            return true; // continue the search
                        }
                        convertGif(project, convertor, file);
                    }
                    return false; // not interested in the children of this file
                }
            });
        } else {
            String animationFileName = virtualFile.getName();
            Path animationPath = Paths.get(virtualFile.getPath());
            Path imageFolderPath = animationPath.getParent();
            // The video goes into the GIF's own folder, under the name ImageName.nonAnimated
            // gives, with the extension switched to mp4.
            Path videoPath = imageFolderPath.resolve(ImageName.of(animationFileName).nonAnimated().withExtension("mp4").toString());

            try {
                // The success message names the path that convert returns, not videoPath.
                Path converted = convertor.convert(animationPath, videoPath);
                Writerside.INSTANCE.logAndShowNotification(
                        StardustBundle.message("gif.to.video.title"),
                        StardustBundle.message("gif.to.video.success", animationFileName, converted.getFileName().toString()),
                        NotificationType.INFORMATION,
                        project,
                        Writerside.ShowPopupTooltip.NEVER
                );
                // An asynchronous refresh of the local file system, so the new video file becomes
                // visible in the IDE.
                LocalFileSystem.getInstance().refresh(true);
            } catch (IOException | InterruptedException e) {
                Writerside.INSTANCE.logAndShowNotification(
                        StardustBundle.message("gif.to.video.title"),
                        StardustBundle.message("gif.to.video.error", animationFileName, e.getMessage()),
                        NotificationType.ERROR,
                        project,
                        Writerside.ShowPopupTooltip.WHEN_NOTIFICATION_TOOL_WINDOW_IS_HIDDEN
                );
            }
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project there is no help solution to take a convertor from, so nothing
        // happens.
        if (project == null) {
            return;
        }

        HelpSolution helpSolution = HelpSolution.getInstance(project);
        // The convertor is fetched once, before the task starts, and every conversion in the task
        // shares it.
        ToH264Convertor convertor = FFmpegBasedConvertor.getInstance(helpSolution, ToH264Convertor.class);
        // Conversion runs in a background task, one file after another.
        List<VirtualFile> selected = extractGifsAndDirectories(e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY));
        ProgressManager.getInstance().run(new Task.Backgroundable(project, StardustBundle.message("gif.to.video.title")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // The indicator is not updated, so the task shows no per-file progress.
                selected.forEach(virtualFile -> convertGif(project, convertor, virtualFile));
            }
        });
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // BGT lets update read the file selection off the event dispatch thread.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        boolean visible;
        if (e.getProject() == null) {
            visible = false;
        } else {
            VirtualFile[] allFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
            List<VirtualFile> goodFiles = extractGifsAndDirectories(allFiles);
            visible = !goodFiles.isEmpty();
        }
        // Visibility is toggled rather than enablement, so the item disappears from the menu when
        // the selection holds no GIF or directory.
        e.getPresentation().setVisible(visible);
    }
}
