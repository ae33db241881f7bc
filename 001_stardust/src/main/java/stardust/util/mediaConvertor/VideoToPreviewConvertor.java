/*
 * Supplies an ffmpeg template that keeps only frame n equal to 0 at quality 1, giving a still
 * preview; the escaped comma keeps ffmpeg's filter parser from splitting the expression.
 */
package stardust.util.mediaConvertor;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;

public class VideoToPreviewConvertor extends FFmpegBasedConvertor {
    private static final String COMMAND = "{0} -i \"{1}\" -vf \"select=eq(n\\,0)\" -q:v 1 \"{2}\"";

    protected VideoToPreviewConvertor(@NotNull HelpSolution helpSolution) {
        super(helpSolution);
    }

    @Override
    @NotNull
    protected String getCommandTemplate() {
        return COMMAND;
    }
}
