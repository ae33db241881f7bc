/*
 * Opens the nav-docs folder and queries each provider-backed view through view commands: symbol
 * search, select-in, the structure of a topic and of a tree, breadcrumbs, hints and scopes. The
 * regexes use (?s) so that a dot spans the line breaks of multi-line output.
 */
package stardust.views;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The views that show what the plug-in's providers give: Go to Symbol, Select In, structure, breadcrumbs, hints, scopes. */
public class ProviderViewsTest {
  @Test
  public void eachViewShowsWhatThePlugInsProviderGives() {
    try (StartSession s = StartSession.open("nav-docs")) {
      assertTrue(s.command("view symbols oth").contains("Symbol 'Other': Other \"other.topic\""));
      String selected = s.command("view select-in Writerside/topics/other.topic 10");
      assertTrue(selected, selected.contains("(tool window Writerside): selected") && selected.matches("(?s).*Selected in the trees: \\[.*Other\\].*"));
      assertTrue(s.command("view structure Writerside/topics/start.topic").startsWith("Topic \"Start\", id: start"));
      assertTrue(s.command("view structure Writerside/nd.tree").matches("(?s)Nav Docs \\(nd\\)\n  Start\n  Other\n  Notes\n.*"));
      assertTrue(s.command("view breadcrumbs Writerside/topics/notes.md 3").startsWith("Breadcrumbs: # Notes"));
      // usages? accepts both the singular and the plural, so any count of one or more digits
      // matches.
      assertTrue(s.command("view hints Writerside/topics/start.topic").matches("(?s)line 3: \\d+ usages? .*"));
      String scopes = s.command("view scopes");
      assertTrue(scopes, scopes.contains("Scope 'Topics of Nav Docs (nd) in module Writerside' (Documentation Instances): "
                                         + "[Writerside/topics/notes.md, Writerside/topics/other.topic, Writerside/topics/start.topic]"));
      // No scope listing start.topic may be printed after an All except label.
      assertFalse(scopes, scopes.matches("(?s).*All except.*start\\.topic.*"));
    }
  }
}
