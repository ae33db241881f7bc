package stardust.project.dom.inspections.content;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertFixed;

/** The hard-coded shortcut's fix on an instance whose keymap has no action yet: the key goes into its actions element. */
public class ShortcutKeymapFixTest {
  @Test
  public void aKeyIsCreatedInAKeymapWithNoAction() {
    assertKeyCreated("jkeymap-docs", "<action id=\"Ctrl_Shift_K\"><shortcut layout=\"Default\">Ctrl+Shift+K</shortcut></action></actions>");
  }

  /** Applies the fix on the test folder's topic and checks the keymap holds {@code written} and the key resolves. */
  static void assertKeyCreated(String folder, String written) {
    try (StartSession s = StartSession.open(folder)) {
      String topic = "Writerside/topics/keys.topic";
      assertFixed(s, topic, "<shortcut>", "Create a key in the keymap of Help Instance",
                  "<shortcut key=\"Ctrl_Shift_K\" from-keymap-of=\"hi\"/>");
      assertTrue(s.text("Writerside/keymap.xml"), s.text("Writerside/keymap.xml").contains(written));
      String out = s.command("inspect " + topic);
      assertTrue(out, out.endsWith("0 problem(s), 0 annotation(s)\n"));
    }
  }
}
