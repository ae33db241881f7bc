/*
 * Supplies an ffmpeg template that re-encodes with yuv420p pixels, moves the index to the file
 * start for faststart, and rounds each dimension down to an even number, so 1279x721 becomes
 * 1278x720.
 */
package stardust.util.mediaConvertor;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;

public class ToH264Convertor extends FFmpegBasedConvertor {

    private static final String COMMAND_TEMPLATE = "{0} -i \"{1}\" -movflags faststart -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2\" \"{2}\"";

    protected ToH264Convertor(@NotNull HelpSolution helpSolution) {
        super(helpSolution);
    }

    @Override
    @NotNull
    protected String getCommandTemplate() {
        return COMMAND_TEMPLATE;
    }
}
