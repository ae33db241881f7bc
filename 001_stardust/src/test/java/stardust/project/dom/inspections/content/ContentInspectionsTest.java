/*
 * Runs the topic content inspections of the "jinspect-docs" sample. faults.topic is inspected once
 * before any test, and the report is kept in out. The tests then apply quick fixes to the live
 * file, one after another. Since out is never refreshed, its assertions hold whatever order the
 * tests run in. Each fix finds its marker by first occurrence in the current text.
 */
package stardust.project.dom.inspections.content;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertProblem;
import static stardust.project.dom.inspections.Problems.assertFixed;
import static stardust.project.dom.inspections.Problems.fix;

/**
 * The topic content inspections on a topic written with their faults (as the start reports them before any fix), a clean
 * topic that has none, and their quick fixes applied one by one; the fix of an annotation (a video to convert).
 */
public class ContentInspectionsTest {
  private static final String FAULTS = "Writerside/topics/faults.topic", CLEAN = "Writerside/topics/clean.topic";
  private static StartSession s;
  /**
   * The report from before any fix. Re-inspect the file when a check must see the state after a
   * fix.
   */
  private static String out;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jinspect-docs");
    // Taken once here, so the fixes applied by one test cannot change the problems asserted by
    // another.
    out = s.command("inspect " + FAULTS);
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void cleanTopicHasNoProblems() {
    assertTrue(s.command("inspect " + CLEAN).endsWith("0 problem(s), 0 annotation(s)\n"));
  }

  @Test
  public void codeBlocks() {
    assertProblem(out, "WrsCodeBlockIsEmpty", "7:9", "The code block is empty");
    assertProblem(out, "WrsCodeBlockLanguageInspection", "8:21", "Unknown code block language: nosuchlang");
    assertProblem(out, "WrsAttributeValueVerifier", "8:21", "Unsupported language: nosuchlang");
    // "] " followed by the position is how assertProblem finds a problem line, so this asserts
    // that no problem of any inspection sits at 10:35.
    assertFalse("src of an existing snippet is valid:\n" + out, out.contains("] 10:35 "));
    assertProblem(out, "WrsXmlTagsInCodeBlock", "9:10", "The code block contains XML tags");
    assertProblem(out, "WrsNonEmptyCodeBlockWithSrcInspection", "10:10", "The code block has both text and a src attribute");
    assertProblem(out, "WrsCodeBlockIsEmpty", "10:40", "The src attribute of the code block is empty");
    // The column points past the allowed width, where the too-long line is measured against the
    // limit.
    assertProblem(out, "WrsCodeBlockWidthInspection", "11:105", "The line is longer than the allowed code block width");

    assertFixed(s, FAULTS, "code-block lang=\"xml\"", "Wrap the code in CDATA", "<code-block lang=\"xml\"><![CDATA[a <b>bold</b> tag]]></code-block>");
    assertFixed(s, FAULTS, "code-block lang=\"kotlin\" src", "Remove the src attribute", "<code-block lang=\"kotlin\">val y = 2</code-block>");
  }

  @Test
  public void media() {
    assertProblem(out, "WrsMissingImgAltInspection", "14:9", "The image has no alt text");
    assertProblem(out, "WrsUnexpectedMediaTypeInspection", "16:20", "A video file is expected here");
    assertProblem(out, "WrsCardHasSeveralMediaTypesInspection", "17:9", "Card should have one media type");
    assertProblem(out, "WrsUnresolvedReferenceInspection", "15:19", "Cannot resolve symbol 'clean.topic'");
    assertProblem(out, "WrsVideoHasNoPreviewInspection", "43:9", "The video has no preview image");
    assertProblem(out, "WrsLargeImageWithoutThumbnail", "48:9", "The image is wider than 700 pixels and is not a thumbnail");
    assertProblem(out, "WrsCanReplaceAnimationWithVideo", "49:9", "This animated image has a video version that can be used instead");

    assertFixed(s, FAULTS, "<img src=\"sample.png\"/>", "Generate alt text from the file name", "<img src=\"sample.png\" alt=\"Sample\"/>");
    assertFixed(s, FAULTS, "<img src=\"anim.gif\"", "Replace the image with the video", "<video src=\"anim.mp4\"");
    // + 1 moves the offset past "<", into the tag, where the intention is looked up.
    int demo = s.text(CLEAN).indexOf("<img src=\"demo.png\"") + 1;
    // The clean topic has no problems, yet the conversion is still offered here as an intention.
    assertTrue(s.command("intentions " + CLEAN + " " + demo).contains("Convert animated image to video"));
    assertFixed(s, FAULTS, "<img src=\"wide.png\"", "Mark the image as a thumbnail", "<img src=\"wide.png\" alt=\"Wide\" thumbnail=\"true\"/>");
  }

  @Test
  public void links() {
    assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "20:12", "The link text repeats the title of the target");
    assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "20:48", "The link text repeats the URL");
    assertProblem(out, "WrsOverriddenAnchorInXmlLink", "21:33", "The anchor setup in href is not used because the anchor attribute overrides it");
    assertProblem(out, "WrsMissingSpaceChecker", "23:16", "The text before the tag should end with a space");
    assertProblem(out, "WrsMissingSpaceChecker", "23:28", "The text after the tag should start with a space");

    assertFixed(s, FAULTS, "setup\" anchor", "Delete the anchor setup from href", "<a href=\"clean.topic\" anchor=\"setup\">");
    assertFixed(s, FAULTS, "<a href=\"https", "Remove the link text", "<a href=\"https://example.com\"/>");
    // The marker "d<b>" is the last letter of "Glued" directly followed by the tag, and the fix
    // inserts the missing space there.
    assertFixed(s, FAULTS, "d<b>", "Add a space after the text", "Glued <b>bold</b>text");
  }

  @Test
  public void instancesAndIds() {
    assertProblem(out, "WrsTopicContentElementWithoutIdInspection", "39:10", "The element has no ID");
    assertProblem(out, "WrsTitleMissingInspection", "52:5", "The element has no title");
    assertProblem(out, "WrsLinkToTopicNotInCurrentInstanceInspection", "42:24", "The linked topic is not in the current instance");
    assertProblem(out, "WrsContentShadowedByAncestors", "47:64", "The parent element is not shown in these instances, so this filter has no effect");
    assertProblem(out, "WrsCombinableElementsInspection", "44:9", "Adjacent show-structure elements can be combined into one");
    assertProblem(out, "WrsCombinableElementsInspection", "45:9", "Adjacent show-structure elements can be combined into one");

    // The added ID is matched only up to its opening quote, since its value is not asserted.
    assertFixed(s, FAULTS, "procedure>", "Add an ID to the element", "<procedure id=\"");
    assertFixed(s, FAULTS, "<show-structure for=\"chapter\" instance=\"hi\"", "Combine elements", "<show-structure for=\"chapter\"/>");
    // the combined element keeps the markup of its text
    assertFixed(s, FAULTS, "<link-summary instance=\"hi\"", "Combine elements", "<link-summary>Read <b>this</b> first.</link-summary>");
    assertFixed(s, FAULTS, "<chapter id=\"untitled\"", "Add a title attribute", "<chapter id=\"untitled\" title=\"\">");
    assertFixed(s, FAULTS, "orphan.topic", "Mark the link as optional", "<a href=\"orphan.topic\" nullable=\"true\">");
  }

  @Test
  public void idsAddedByAnInclude() {
    String file = "Writerside/topics/includes.topic", lib = "Writerside/topics/lib.topic";
    assertProblem(s.command("inspect " + file), "WrsDuplicatedIdInArticle", "7:5", "The include adds the ID twice, which the topic already has");
    // This fix changes lib.topic, the origin of the include, not the file that was inspected.
    fix(s, file, "<include", "Parametrize IDs in the origin topic");
    assertTrue(s.text(lib), s.text(lib).contains("<var name=\"id_postfix\"></var>") && s.text(lib).contains("<p id=\"twice%id_postfix%\">"));
    // The second fix works on the parametrized ID left by the first, so the two must run in this
    // order.
    fix(s, file, "<include", "Wrap origin element with snippet");
    assertTrue(s.text(lib), s.text(lib).contains("<snippet id=\"twice%id_postfix%\"><p>Shared text.</p></snippet>"));
  }

  @Test
  public void rules() {
    assertProblem(out, "WrsMissingTopicIdInspection", "1:1", "The topic ID wrong-id does not match the file name faults");
    assertProblem(out, "WrsFilterOnIncludeWithoutUseFilter", "26:56", "An include takes use-filter instead of filter");
    assertProblem(out, "WrsTooltipWithoutGlossaryXmlInspection", "27:12", "The tooltip has no glossary to take its term from");
    assertProblem(out, "WrsTopicContentShortcutHardcodedInspections", "28:18", "The shortcut is empty");
    assertProblem(out, "WrsTopicContentShortcutHardcodedInspections", "54:18", "The shortcut Ctrl+Shift+K is hardcoded; refer to an action instead");
    assertProblem(out, "WrsFormatElementInspection", "29:24", "The value Nope is not allowed in the color attribute");
    assertProblem(out, "WrsInvalidFilterInspection", "30:12", "A negated filter must have one negation mark, before its first value");
    assertProblem(out, "WrsApiDocEndpointAttributeInspection", "31:9", "The openapi-path attribute is required");
    assertProblem(out, "WrsLabelIdInspection", "32:9", "The primary label nosuch is not defined");
    assertProblem(out, "WrsDuplicatedIdInArticle", "33:12", "The ID dup is used more than once in the topic");
    assertProblem(out, "WrsDuplicatedIdInArticle", "34:12", "The ID dup is used more than once in the topic");
    assertProblem(out, "WrsTopicContentSnippetUnused", "35:10", "The snippet is never included");

    // "<?xml" is at the start of the file, so the fix is applied at that offset.
    assertFixed(s, FAULTS, "<?xml", "Change the ID to faults", "title=\"Faults\" id=\"faults\">");
    // A fresh inspection is needed here, because out still holds the problem from before the fix.
    assertFalse(s.command("inspect " + FAULTS).contains("WrsMissingTopicIdInspection"));
    assertFixed(s, FAULTS, "<shortcut>Ctrl", "Create a key in the keymap of Help Instance", "<shortcut key=\"Ctrl_Shift_K\" from-keymap-of=\"hi\"/>");
    // The fix writes the new action into keymap.xml as well as rewriting the shortcut in the
    // topic.
    assertTrue(s.text("Writerside/keymap.xml").contains("<action id=\"Ctrl_Shift_K\"><shortcut layout=\"Default\">Ctrl+Shift+K</shortcut></action>"));
    // The new key resolves against the updated keymap, so re-inspecting no longer reports it.
    assertFalse(s.command("inspect " + FAULTS).contains("'Ctrl_Shift_K'"));
    assertFixed(s, FAULTS, "filter=", "Rename filter to use-filter", "element-id=\"setup\" use-filter=\"a\"/>");
    assertFalse(fix(s, FAULTS, "<tooltip", "Remove the element").contains("<tooltip"));
    assertFixed(s, FAULTS, "Nope", "Remove Nope", "<format>colored</format>");
    assertFixed(s, FAULTS, "hi,!", "Normalize negation marks", "<p instance=\"!hi\">negated</p>");
    assertFalse(fix(s, FAULTS, "<primary-label", "Remove the element").contains("<primary-label"));
    // Unwrapping keeps the snippet's content in place and drops only the snippet tags.
    String unwrapped = fix(s, FAULTS, "snippet id", "Unwrap the unused snippet");
    assertTrue(unwrapped.contains("<p>never used</p>"));
    assertFalse(unwrapped.contains("<snippet"));
  }

  @Test
  public void videoIsConvertedThroughItsAnnotationsFix() {
    String video = "Writerside/topics/video.topic";
    // The "FILE OFFSET" argument of intentions, pointing at the first occurrence of "old.mp4".
    String at = video + " " + s.text(video).indexOf("old.mp4");
    // The conversion must be the first intention listed at that offset.
    assertTrue(s.command("intentions " + at).startsWith("Convert to an H.264 video (Convert to an H.264 video)\n"));
    assertTrue(fix(s, video, "old.mp4", "Convert to an H.264 video").contains("<video src=\"old.mp4\"/>"));
    // Besides rewriting the topic, the fix leaves a file old-old.mp4 in the images folder.
    assertTrue(java.nio.file.Files.exists(s.folder().resolve("Writerside/images/old-old.mp4")));
    // After conversion, a fresh inspection no longer reports the encoding problem for the video.
    assertFalse(s.command("inspect " + video).contains("not encoded with H.264"));
  }
}
