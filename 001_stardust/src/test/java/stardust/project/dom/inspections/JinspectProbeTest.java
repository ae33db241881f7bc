package stardust.project.dom.inspections;

import org.junit.Test;
import stardust.StartSession;

public class JinspectProbeTest {
  @Test
  public void probe() {
    try (StartSession s = StartSession.open("jinspect-docs")) {
      for (String f : new String[]{"topics/faults.topic", "topics/clean.topic", "topics/notes.md", "hi.tree", "writerside.cfg", "build-groups.xml", "c.list"}) {
        System.out.println("PROBE>>> " + f + "\n" + s.command("inspect Writerside/" + f));
      }
    }
  }
}
