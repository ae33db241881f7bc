package stardust.project.dom.inspections.content;

import org.junit.Test;

import static stardust.project.dom.inspections.content.ShortcutKeymapFixTest.assertKeyCreated;

/** The hard-coded shortcut's fix on an instance whose keymap has its layouts only: the actions element is written with the key. */
public class ShortcutKeymapNoActionsFixTest {
  @Test
  public void aKeyIsCreatedInAKeymapWithNoActionsElement() {
    assertKeyCreated("jkeymap-layouts-docs",
                     "<actions><action id=\"Ctrl_Shift_K\"><shortcut layout=\"Default\">Ctrl+Shift+K</shortcut></action></actions></keymap>");
  }
}
