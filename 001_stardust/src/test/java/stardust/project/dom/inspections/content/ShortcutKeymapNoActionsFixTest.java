package stardust.project.dom.inspections.content;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertFixed;

/** The hard-coded shortcut's fix on an instance whose keymap has its layouts only: the actions element is written with the key. */
public class ShortcutKeymapNoActionsFixTest {
  @Test
  public void aKeyIsCreatedInAKeymapWithNoActionsElement() {
    try (StartSession s = StartSession.open("jkeymap-layouts-docs")) {
      String topic = "Writerside/topics/keys.topic";
      assertFixed(s, topic, "<shortcut>", "Create a key in the keymap of Help Instance",
                  "<shortcut key=\"Ctrl_Shift_K\" from-keymap-of=\"hi\"/>");
      assertTrue(s.text("Writerside/keymap.xml"), s.text("Writerside/keymap.xml").contains(
        "<actions><action id=\"Ctrl_Shift_K\"><shortcut layout=\"Default\">Ctrl+Shift+K</shortcut></action></actions></keymap>"));
      String out = s.command("inspect " + topic);
      assertTrue(out, out.endsWith("0 problem(s), 0 annotation(s)\n"));
    }
  }
}
