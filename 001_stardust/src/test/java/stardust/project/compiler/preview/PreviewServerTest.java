package stardust.project.compiler.preview;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public class PreviewServerTest {
  @Test
  public void theBuiltInServerAnswersThePreviewOfATopicItsAppFilesAndTheSearch() {
    try (StartSession session = StartSession.open("starter")) {
      String solution = session.folder().getFileName().toString();

      String page = session.command("http /" + solution + "/preview/starter-topic.html");
      assertTrue(page, page.startsWith("HTTP 200 text/html"));
      assertTrue(page, page.contains("API reference playground"));
      assertTrue(page, page.contains("/writerside-app/"));

      String app = session.command("http /writerside-app/app.js");
      assertTrue(app, app.startsWith("HTTP 200"));
      assertTrue(app, app.length() > 100);

      String found = session.command("http /preview-search/" + solution + "/hi?query=playground");
      assertTrue(found, found.startsWith("HTTP 200 application/json"));
      assertTrue(found, found.contains("starter-topic.html"));

      String none = session.command("http /preview-search/" + solution + "/hi?query=zebracorn");
      assertTrue(none, none.startsWith("HTTP 200") && !none.contains("starter-topic.html"));
    }
  }
}
