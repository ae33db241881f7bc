/*
 * Tests host interactions with the plug-in's actions through one static session opened before the
 * first test and closed after the last. Each test sends text commands to the session, such as
 * action, select, press, type, dialog, tabs and window, and checks the textual replies. It also
 * reads files back through s.text or the session folder. Because the session is shared, files and
 * settings changed by one test stay changed for every test that runs later in the same class.
 */
package com.intellij.writerside;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;
import stardust.ui.views.dom.tree.actions.TemplateFromTopicAction;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs that wait on the host's part: the data of the component an action is performed on, the element at the caret, a
 * folder as the project view gives it, tags to navigate to, the controls of dialogs, lookups and notification actions, the
 * user's file templates in the settings folder.
 */
public class HostGesturesTest {
  /**
   * Both paths are relative to the project folder. They are passed to commands as targets and to
   * s.text to read the file's current content.
   */
  private static final String GUIDE = "Writerside/topics/guide.topic", NAV = "Writerside/nav.tree";
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jgesture-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void addingTopicFilesAnchorsItsPopupAtTheTree() {
    String shown = s.command("action LinkTopicFileToTocAction " + GUIDE);
    assertTrue(shown, shown.contains("Performing 'Add Topic Files to Table of Contents...'"));
    // The command picks an entry in the popup the action opened, and the reply confirms the
    // choice. The tree file then gains a toc entry for that topic.
    assertTrue(s.command("select Orphan orphan.md").contains("Chosen"));
    assertTrue(s.text(NAV), s.text(NAV).contains("topic=\"orphan.md\""));
  }

  @Test
  public void aSnippetMovesFromTheTagAtTheCaret() {
    // Adding 2 puts the caret inside the tag name. For example, if '<' is at 100, the caret lands
    // at 102, between 's' and 'n'. If the topic held no snippet, indexOf would give -1 and the
    // offset would become 1.
    int offset = s.text(GUIDE).indexOf("<snippet") + 2;
    String dialog = s.command("action Writerside.MoveSnippet " + GUIDE + " " + offset);
    assertTrue(dialog, dialog.contains("Dialog 'Move Snippet'"));
    s.command("type list Second second.topic");
    String moved = s.command("press OK");
    assertTrue(moved, moved.contains("modified Writerside/topics/second.topic"));
    assertTrue(s.text("Writerside/topics/second.topic").contains("<snippet id=\"shared-note\">"));
    // No snippet tag is left in the guide, so the move removed the tag rather than copying it.
    assertFalse(s.text(GUIDE).contains("<snippet"));
  }

  @Test
  public void theConfigurationFolderAndItsFilesAreCreatedOnFolders() {
    String folder = s.command("action Writerside.Create.ConfigurationDirectory Writerside");
    assertTrue(folder, folder.contains("created Writerside/cfg/"));
    // The second action runs on the folder the first one created.
    assertTrue(s.command("action Writerside.Create.Glossary Writerside/cfg").contains("created Writerside/cfg/glossary.xml"));
  }

  @Test
  public void aTopicSavedAsTemplateIsKeptInTheSettingsFolder() throws Exception {
    String saved = s.command("action Writerside.Toc.TemplateFromTopic " + GUIDE);
    assertTrue(saved, saved.contains("Template created"));
    // Path.of throws a NullPointerException if the stub.config.dir property is not set.
    Path templates = Path.of(System.getProperty("stub.config.dir"), "fileTemplates");
    // The saved file is named after the topic plus " Topic", and its title is replaced by the
    // ${TITLE} placeholder.
    assertTrue(Files.readString(templates.resolve("guide Topic.topic")).contains("title=\"${TITLE}\""));
    // A template an earlier start saved is read back too.
    Files.writeString(templates.resolve("Release Topic.md"), "# ${TITLE}\n");
    // The button's reply and the dialog dump are joined so that one string can be checked.
    String page = s.command("press Open File and Code Templates") + s.command("dialog");
    // Each listed template name is followed by ", ".
    assertTrue(page, page.contains("Dialog 'File and Code Templates'") && page.contains("guide Topic.topic, ") && page.contains("Release Topic.md, "));
    // Cancel closes the dialog without applying anything, so later tests do not find it open.
    s.command("press Cancel");
  }

  @Test
  public void aMarkdownTitleUnderlinedWithMoreThanThreeEqualsSignsBecomesOneHeading() {
    // The nine equals signs underlining "Intro" make it a setext heading. The expected text shows
    // it turned into "# ${TITLE}", with the blank line and the body kept.
    String text = new TemplateFromTopicAction().createTemplateTextForTest("Intro\n=========\n\nText\n", "Intro", null, false);
    assertEquals("# ${TITLE}\n\nText\n", text);
  }

  @Test
  public void theInstanceTreeFileOpensAtItsTag() {
    assertTrue(s.command("action Writerside.NavigateToTreeFile " + NAV).contains("Performing 'Open nav.tree'"));
    assertTrue(s.command("tabs").contains("/Writerside/nav.tree"));
  }

  @Test
  public void removingWithARedirectAndAddingCheckedLibraries() throws Exception {
    s.command("action Writerside.Toc.Remove Writerside/topics/notes.md");
    // Before the box is checked, the redirect choice is disabled and nothing is chosen.
    assertTrue(s.command("dialog").contains("choice: none of [Guide guide.topic] (disabled)"));
    assertTrue(s.command("press Redirect readers to").contains("Checked 'Redirect readers to'."));
    assertTrue(s.command("type Redirect_readers_to Guide guide.topic").contains("Chose 'Guide guide.topic'."));
    String removed = s.command("press Remove");
    assertTrue(removed, removed.contains("redirected to guide.topic"));

    // Selecting the tree node first gives the action, which has no file argument, a selection to
    // work on.
    String shown = s.command("select Snippets") + s.command("action Writerside.Libraries.AddExisting");
    assertTrue(shown, shown.contains("Dialog 'Add Existing Libraries'"));
    // Pressing the row toggles its checkbox. The entry starts checked, so the first press unchecks
    // it.
    assertTrue(s.command("press lib.topic  Writerside/topics/lib.topic").contains("Unchecked"));
    // With nothing checked the dialog stays open.
    assertTrue(s.command("press Add").contains("Dialog 'Add Existing Libraries'"));
    // The row is checked again so that Add has something to add.
    s.command("press lib.topic  Writerside/topics/lib.topic");
    s.command("press Add");
    assertTrue(s.text("Writerside/Writerside_libraries.tree").contains("<toc-element topic=\"lib.topic\">"));
  }

  @Test
  public void anExistingLabelIsChosenFromTheLookup() {
    int offset = s.text(GUIDE).indexOf("<primary-label");
    // The fix command applies the named quick fix at that offset, which here is the start of the
    // tag. The fix then shows a lookup.
    s.command("fix " + GUIDE + " " + offset + " Choose an existing label");
    assertTrue(s.command("select alpha").contains("Chosen 'alpha'."));
    assertTrue(s.text(GUIDE), s.text(GUIDE).contains("<primary-label ref=\"alpha\"/>"));
  }

  @Test
  public void theUnusedImagesNotificationOffersItsActions() throws Exception {
    // The search runs in the background; the action reports once it is done and its notification is posted.
    s.command("action Writerside.UnusedImagesFinder");
    String shown = s.command("press Show Unused Images");
    assertTrue(shown, shown.contains("Dialog 'Remove Unused Images'"));
    // Clear All unchecks every entry, and the next press checks only unused2.png. So only that
    // file is deleted, and unused1.png stays.
    s.command("press Clear All");
    s.command("press unused2.png");
    s.command("press OK");
    assertFalse(Files.exists(s.folder().resolve("Writerside/images/unused2.png")));
    assertTrue(Files.exists(s.folder().resolve("Writerside/images/unused1.png")));
  }

  @Test
  public void anAddressIsTypedIntoTheEditableChoiceOverItsHistory() {
    s.command("action Writerside.LocateByWebFileName");
    // Here the field is addressed by number, as it is numbered in the dialog dump. The second run
    // addresses it by its label.
    s.command("type 1 https://example.com/nav/notes.html");
    s.command("press OK");
    s.command("action Writerside.LocateByWebFileName");
    s.command("type Web_address_of_the_topic https://example.com/nav/guide.html");
    s.command("press OK");
    s.command("action Writerside.LocateByWebFileName");
    // The third run is only dumped, not confirmed. Both earlier addresses appear, oldest first, in
    // the choice's item list.
    String history = s.command("dialog");
    s.command("press Cancel");
    assertTrue(history, history.contains("of [https://example.com/nav/notes.html, https://example.com/nav/guide.html]"));
  }

  @Test
  public void anActionWithNoFileTakesTheSelectionOfTheTreeClickedLast() {
    s.command("select Guide");
    // The '+' adds Notes to the selection, so the action opens both topics.
    s.command("select +Notes");
    String edited = s.command("action Writerside.Toc.EditTopicFiles") + s.command("tabs");
    assertTrue(edited, edited.contains("Performing 'Edit Topic File'") && edited.contains("/Writerside/topics/guide.topic")
                       && edited.contains("/Writerside/topics/notes.md"));
  }

  @Test
  public void selectChoosesInThePopupOnTop() {
    // The gear menu is opened first, so it lies under the include popup.
    s.command("window Writerside gear");
    s.command("action Writerside.Toc.IncludeFromAnotherProduct " + GUIDE);
    assertTrue(s.command("select Other Help (other)").contains("Chosen 'Other Help (other)'."));
    // Enter confirms the popup choice, and the include is written into the tree file.
    s.command("press Enter");
    assertTrue(s.text(NAV), s.text(NAV).contains("<include from=\"other\" element-id=\"other-notes\">"));
    // The gear menu below is the popup on top now.
    assertTrue(s.command("select Edit Instance...").contains("Dialog 'Edit Instance'"));
    s.command("press Cancel");
  }

  @Test
  public void aLabelNamesTheFieldRightAfterIt() {
    s.command("action CreateNewInstanceFromMdFilesAction " + NAV);
    // This types the absolute path of the topics folder into the chooser's first field.
    s.command("type 1 " + s.folder().resolve("Writerside/topics"));
    s.command("press Open");
    s.command("press Next >");
    s.command("type Name Lamp Guide");
    String page = s.command("dialog");
    s.command("press Cancel");
    // The dump lists each label and then its numbered field. The ID field holds 'lg' although only
    // the name was typed.
    assertTrue(page, page.contains("label: Name\n  field 1: 'Lamp Guide'\n  label: ID\n  field 2: 'lg'"));
  }

  @Test
  public void aChosenListEntryShowsItsRenderedText() {
    // The caret is placed inside the snippet tag of lib.topic with the same +2 offset as in the
    // guide.
    s.command("action Writerside.MoveSnippet Writerside/topics/lib.topic " + (s.text("Writerside/topics/lib.topic").indexOf("<snippet") + 2));
    s.command("type list Second second.topic");
    String dialog = s.command("dialog");
    s.command("press Cancel");
    assertTrue(dialog, dialog.contains("chosen [Second second.topic]"));
  }

  @Test
  public void aFileGivenAsFromTheProjectViewComesFromTheActiveProjectToolWindow() {
    // The file argument is given as if it came from the project view, so the host selects its node
    // in the Project tool window.
    String found = s.command("action Writerside.UnusedImagesFinder Writerside/images/unused1.png");
    assertTrue(found, found.contains("Selected the node 'unused1.png'") && found.contains("Notification: [notification INFORMATION] One unused image found"));
    String project = "Tool window 'Project' (left, shown)";
    String windows = s.command("window");
    // (?s) lets '.' match newlines, and \Q..\E quotes the parentheses literally. [^\n]* keeps the
    // match on one line, so ", active" must end the Project window's own line.
    assertTrue(windows, windows.matches("(?s).*\\Q" + project + "\\E[^\n]*, active\n.*"));
    // A click in another tree makes that one active.
    s.command("select Guide");
    windows = s.command("window");
    // The Project window is still listed, but it is no longer the active one.
    assertTrue(windows, windows.contains(project) && !windows.matches("(?s).*\\Q" + project + "\\E[^\n]*, active\n.*"));
  }
}
