/*
 * Checks the HTTP server of a session opened on the "starter" sample, sending "http PATH" commands
 * and matching each reply by its status-line prefix and body text. Preview pages and search live
 * under the solution name, while the app files do not. A missing topic page and a missing app file
 * both answer 404. The last part rewrites the topic on disk between requests, so the same page and
 * search are asked for before and after the change.
 */
package stardust.project.compiler.preview;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreviewServerTest {
  @Test
  public void theBuiltInServerAnswersThePreviewOfATopicItsAppFilesAndTheSearch() throws Exception {
    try (StartSession session = StartSession.open("starter")) {
      // The solution name is the last segment of the session folder, and every preview and search
      // path starts with it.
      String solution = session.folder().getFileName().toString();

      String page = session.command("http /" + solution + "/preview/starter-topic.html");
      assertTrue(page, page.startsWith("HTTP 200 text/html"));
      assertTrue(page, page.contains("<title>API reference playground"));
      assertTrue(page, page.contains("/writerside-app/"));

      // a page that names no topic of the current instance has no preview
      assertTrue(session.command("http /" + solution + "/preview/nosuchtopic.html").startsWith("HTTP 404"));

      String app = session.command("http /writerside-app/app.js");
      assertTrue(app, app.startsWith("HTTP 200"));
      // Requiring more than 100 characters makes sure a body came back, not just a status line.
      assertTrue(app, app.length() > 100);
      assertTrue(session.command("http /writerside-app/no-such-file.js").startsWith("HTTP 404"));

      // the synthetic page of the build profiles exists only in the preview
      String profiles = session.command("http /" + solution + "/preview/buildprofilesxml.html");
      assertTrue(profiles, profiles.startsWith("HTTP 200 text/html") && profiles.contains("<title>Build profiles preview"));

      String found = session.command("http /preview-search/" + solution + "/hi?query=playground");
      assertTrue(found, found.startsWith("HTTP 200 application/json"));
      assertTrue(found, found.contains("starter-topic.html"));
      // Before the edit, "zebra" must not find the topic; this sets up the change in the search
      // asserted after the edit.
      assertFalse(found, session.command("http /preview-search/" + solution + "/hi?query=zebra").contains("starter-topic.html"));

      // an edit on disk reaches the cached model: the page and the search index are built anew
      Path topic = session.folder().resolve("Writerside/topics/starter-topic.md");
      // The file is written straight through java.nio and not through a session command, so the
      // session has to notice the change on disk by itself.
      Files.writeString(topic, Files.readString(topic).replace("API reference playground", "Zebra grounds"));
      String edited = session.command("http /" + solution + "/preview/starter-topic.html");
      assertTrue(edited, edited.contains("<title>Zebra grounds"));
      // The same query that found nothing above now finds the topic, which shows that the index
      // was rebuilt as well as the page.
      assertTrue(session.command("http /preview-search/" + solution + "/hi?query=zebra").contains("starter-topic.html"));
    }
  }
}
