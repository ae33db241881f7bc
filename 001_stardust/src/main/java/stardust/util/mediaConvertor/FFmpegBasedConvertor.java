/*
 * Runs an external ffmpeg binary through the platform shell to convert one media file into
 * another. Subclasses supply only a command template whose placeholders {0}, {1} and {2} receive
 * the binary path, the source and the target. getInstance finds a registered constructor by simple
 * class name and caches one convertor per solution and class. convert chooses a target path that
 * does not exist yet, runs the command and waits for it. It reports a positive exit code as a
 * notification plus an IOException, and returns the path only if the output file exists.
 */
package stardust.util.mediaConvertor;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.writerside.settings.WritersideSettings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Writerside;

public abstract class FFmpegBasedConvertor {

    /**
     * Keyed by solution and requested class; computeIfAbsent on a ConcurrentHashMap gives
     * concurrent callers the same instance for one key.
     */
    private static final Map<Pair<HelpSolution, Class<? extends FFmpegBasedConvertor>>, FFmpegBasedConvertor> INSTANCES = new ConcurrentHashMap<>();
    /**
     * The whole command is passed to the shell as one argument, so the quotes in the templates are
     * parsed by the shell, not by ProcessBuilder.
     */
    private static final String[] RUN_COMMAND = SystemInfo.isWindows ? new String[]{"cmd.exe", "/c"} : new String[]{"/bin/sh", "-c"};

    protected final HelpSolution helpSolution;

    @FunctionalInterface
    private interface ConvertorProvider<T extends FFmpegBasedConvertor> {
        @NotNull
        T get(@NotNull HelpSolution project);
    }

    @NotNull
    public static <T extends FFmpegBasedConvertor> T getInstance(@NotNull HelpSolution solution, @NotNull Class<? extends FFmpegBasedConvertor> ofClass) {
        // Only classes listed in CONVERTOR_MAP are accepted; any other class gets
        // IllegalArgumentException before anything is cached.
        ConvertorProvider<?> convertorProvider = CONVERTOR_MAP.get(ofClass.getSimpleName());
        if (convertorProvider == null)
            throw new IllegalArgumentException("Requested convertor is not declared");

        FFmpegBasedConvertor convertor = INSTANCES.computeIfAbsent(
                Pair.create(solution, ofClass),
                pair -> convertorProvider.get(pair.first)
        );

        // T is not tied to ofClass, so a caller assigning the result to another convertor type
        // fails with ClassCastException at its own assignment.
        return (T) convertor;
    }

    /**
     * The source and target placeholders must sit inside double quotes, because escapeForShell
     * only escapes what double-quoted POSIX text still interprets.
     */
    @NotNull
    @NonNls
    protected abstract String getCommandTemplate();


    public FFmpegBasedConvertor(@NotNull HelpSolution helpSolution) {
        this.helpSolution = helpSolution;
    }

    @NotNull
    public Path convert(@NotNull Path srcPath, @NotNull Path destPath) throws IOException, InterruptedException {
        Path actualTargetVideoPath;

        // An existing destination is never overwritten; clip.mp4 becomes
        // clip-<yyyy-MM-dd-HH-mm-ss-SSS>.mp4 beside it, and that new name is not checked again.
        if (Files.exists(destPath)) {
            String currentFileName = destPath.getFileName().toString();
            String datePostfix = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSS")
                    .format(LocalDateTime.now());
            actualTargetVideoPath = destPath.getParent().resolve(getFilenameWithPostfix(currentFileName, datePostfix));
        } else {
            actualTargetVideoPath = destPath;
        }

        // Without a configured path, the bare name "ffmpeg" is left for the shell to find on PATH.
        String ffmpegPath = Objects.requireNonNullElse(
                WritersideSettings.Companion.getInstance().getFfmpegBinaryPath(),
                "ffmpeg"
        );
        // The binary placeholder is unquoted in the templates, so Windows gets surrounding quotes
        // and other systems get backslash-escaped spaces.
        ffmpegPath = SystemInfo.isWindows ? "\"" + ffmpegPath + "\"" : ffmpegPath.replace(" ", "\\ ");
        String source = escapeForShell(srcPath.toAbsolutePath().toString());
        String target = escapeForShell(actualTargetVideoPath.toAbsolutePath().toString());

        @NonNls String command = MessageFormat.format(getCommandTemplate(), ffmpegPath, source, target);

        // cmd /c strips the first and the last quote of a command that starts with one, so the quoted command is
        // wrapped in one more pair of quotes there
        Process process = new ProcessBuilder(ArrayUtils.add(RUN_COMMAND, SystemInfo.isWindows ? "\"" + command + "\"" : command))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // Blocks the calling thread until ffmpeg exits; output is discarded, so a full pipe cannot
        // stall the process.
        int exitCode = process.waitFor();
        if (exitCode > 0) {
            Writerside.INSTANCE.logAndShowNotification(
                    StardustBundle.message("notification.title.cannot.run.converter"),
                    StardustBundle.message("notification.content.exit.code.on.running.command", exitCode, command),
                    NotificationType.ERROR,
                    helpSolution.getIdeaProject(),
                    Writerside.ShowPopupTooltip.NEVER
            );
            throw new IOException(
                    "Cannot run converter. Make sure ffmpeg binary is specified and execute permissions are set."
            );
        }

        // Exit code 0 without an output file still fails, so a returned path always pointed to an
        // existing file at this check.
        if (!Files.exists(actualTargetVideoPath)) {
            throw new FileNotFoundException("Converted file not found.");
        }

        return actualTargetVideoPath;
    }

    @NotNull
    public Path convert(@NotNull Path srcPath, @NotNull String postfix) throws IOException, InterruptedException {
        String currentFilename = srcPath.getFileName().toString();
        String newFilename = getFilenameWithPostfix(currentFilename, postfix);

        return convert(srcPath, srcPath.getParent().resolve(newFilename));
    }

    @NotNull
    private static String getFilenameWithPostfix(String currentFileName, String postfix) {
        // A name without an extension, such as "clip", yields "clip-x." with a trailing dot.
        return FilenameUtils.getBaseName(currentFileName) + "-" + postfix + "." + FilenameUtils.getExtension(currentFileName);
    }

    // Paths are placed inside double quotes of a POSIX shell, where these characters are still interpreted
    private static String escapeForShell(String value) {
        // On POSIX a backslash is put before ", `, $ and \, so a$b becomes a\$b; Windows paths are
        // returned unchanged.
        return SystemInfo.isWindows ? value : value.replaceAll("([\"`$\\\\])", "\\\\$1");
    }

    /**
     * Declared after the methods but initialized during class initialization, before getInstance
     * can run; the protected constructors are reachable here because they share the package.
     */
    private static final Map<String, ConvertorProvider<?>> CONVERTOR_MAP = Map.ofEntries(
            Map.entry(ToH264Convertor.class.getSimpleName(), ToH264Convertor::new),
            Map.entry(VideoToPreviewConvertor.class.getSimpleName(), VideoToPreviewConvertor::new)
    );
}
