package stardust.actions;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/** The internal action that dumps the registered action groups into iconmap.xml of the current module. */
public class DumpActionInfosTest {
  @Test
  public void theActionGroupsAreWrittenToIconmapXml() {
    try (StartSession s = StartSession.open("starter")) {
      String out = s.command("action Writerside.Internal.DumpActionInfos Writerside/topics/starter-topic.md");
      assertTrue(out, out.contains("created Writerside/iconmap.xml"));
      assertTrue(s.text("Writerside/iconmap.xml"), s.text("Writerside/iconmap.xml").contains("<group name=\"New Topic\">"));
    }
  }
}
