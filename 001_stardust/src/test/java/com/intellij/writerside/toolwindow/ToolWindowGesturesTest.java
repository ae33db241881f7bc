package com.intellij.writerside.toolwindow;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/** The gestures on the main tool window itself: its tab's and title bar's buttons, showing and hiding it, dragging TOC nodes. */
public class ToolWindowGesturesTest {
  @Test
  public void tabAndTitleButtonsShowAndHideAndDragReachThePlugIn() {
    try (StartSession s = StartSession.open("nav-docs")) {
      String windows = s.command("window");
      assertTrue(windows, windows.contains("Tool window 'Writerside' (left, shown): tabs [' Nav Docs' [HideSolutionTreeAction]]")
                          && windows.contains("title bar [Export To]") && windows.contains("Tool window 'Writerside Preview' (right"));
      // The tab's button hides the instances pane; then the tab offers the button that shows it.
      assertTrue(s.command("window Writerside HideSolutionTreeAction").contains("[ShowSolutionTreeAction]"));
      assertTrue(s.command("window Writerside ShowSolutionTreeAction").contains("[HideSolutionTreeAction]"));
      // Export To lists the instance's export configurations; choosing one opens its editor.
      s.command("window Writerside Export To");
      assertTrue(s.command("select Save as ZIP...").contains("Dialog 'Edit Configuration'"));
      s.command("press Cancel");

      // A hidden tree takes no drop; shown again (as from the View menu), a node dragged into another moves there.
      s.command("select Start");
      assertTrue(s.command("window Writerside hide").contains("(left, hidden)"));
      assertTrue(s.command("drag into Other").contains("Cannot drop"));
      assertTrue(s.command("window Writerside").contains("(left, shown)"));
      assertTrue(s.command("drag into Other").contains("Dropped 'Start' into 'Other'."));
      assertTrue(s.text("Writerside/nd.tree"), s.text("Writerside/nd.tree")
        .matches("(?s).*<toc-element topic=\"other.topic\"><toc-element topic=\"start.topic\">.*"));
      // Two nodes dragged above another keep their order.
      s.command("select Start");
      assertTrue(s.command("drag below Notes").contains("Dropped 'Start' below 'Notes'."));
      s.command("select Notes");
      s.command("select +Start");
      assertTrue(s.command("drag above Other").contains("Dropped '2 elements' above 'Other'."));
      assertTrue(s.text("Writerside/nd.tree"), s.text("Writerside/nd.tree")
        .matches("(?s).*topic=\"notes.md\".*topic=\"start.topic\".*topic=\"other.topic\".*"));
    }
  }
}
