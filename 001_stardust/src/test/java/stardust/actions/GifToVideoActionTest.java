/*
 * Runs the GIF-to-video action on images/anim.gif and checks that an MP4 is created beside it,
 * along with an information notification.
 */
package stardust.actions;

import org.junit.Test;
import stardust.StartSession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GifToVideoActionTest {
  @Test
  public void anAnimatedGifIsConvertedByFfmpegIntoAnMp4BesideIt() throws IOException {
    try (StartSession session = StartSession.open("jpreview-media")) {
      String out = session.command("action Writerside.GifToVideo images/anim.gif");
      assertTrue(out, out.contains("created images/anim.mp4"));
      assertTrue(out, out.contains("Notification: [notification INFORMATION]"));
      byte[] video = Files.readAllBytes(session.folder().resolve("images/anim.mp4"));
      // An MP4 file's first box starts with a four-byte size, so bytes 4 to 7 hold its type, ftyp.
      assertEquals("ftyp", new String(Arrays.copyOfRange(video, 4, 8), StandardCharsets.US_ASCII));
    }
  }
}
