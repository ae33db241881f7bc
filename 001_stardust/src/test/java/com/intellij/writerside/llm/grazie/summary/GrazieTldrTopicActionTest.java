/*
 * Runs the topic summary action over the "starter" template with stderr captured, and checks that
 * it prints no change, reports that the AI service is not signed in, and shows an error hint. The
 * same summary is then started from the TL;DR intention, whose popup pick runs the action.
 */
package com.intellij.writerside.llm.grazie.summary;

import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public class GrazieTldrTopicActionTest {
  @Test
  public void withoutTheAiServiceTheSummaryEndsInTheSignInPathAndAnErrorHintLeavingTheTopicAlone() {
    // Both resources close in reverse order, so stderr stays captured until after the session
    // closes.
    try (StartSession session = StartSession.open("starter"); CapturedStderr err = new CapturedStderr()) {
      String out = session.command("action Writerside.Editor.GrazieTldrTopicAction Writerside/topics/starter-topic.md 3");
      assertTrue(out, out.contains("Performing 'Summarize the Current Topic'"));
      // The failed request leaves the topic file as it was.
      assertTrue(out, out.contains("No files changed."));
      assertTrue(err.text(), err.text().contains("AI service: not signed in"));
      assertTrue(err.text(), err.text().contains("[error hint] Cannot generate the summary"));
      // The same summary from the TL;DR intention: its popup runs the action with the editor's own data.
      try (CapturedStderr intention = new CapturedStderr()) {
        session.command("intention Writerside/topics/starter-topic.md 3 Generate a TL;DR with AI");
        // The intention only opens a chooser; picking "Summarize the Current Topic" is what runs
        // the action.
        assertTrue(session.command("select Summarize the Current Topic").contains("Chosen"));
        assertTrue(intention.text(), intention.text().contains("AI service: not signed in"));
      }
    }
  }
}
