package stardust.project.navigation;

import org.junit.Test;
import stardust.StartSession;

public class JnavProbeTest {
  @Test
  public void probe() throws Exception {
    String[] cmds = System.getProperty("jnav.cmds", "fold Writerside/topics/guide.topic").split(";");
    try (StartSession s = StartSession.open("jnav-docs")) {
      StringBuilder sb = new StringBuilder();
      for (String c : cmds) sb.append("> ").append(c).append('\n').append(s.command(c.strip()));
      java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/jnav-probe.txt"), sb);
    }
  }
}
