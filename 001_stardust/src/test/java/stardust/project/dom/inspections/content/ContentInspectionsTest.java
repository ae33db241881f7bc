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
 * topic that has none, and their quick fixes applied one by one.
 */
public class ContentInspectionsTest {
  private static final String FAULTS = "Writerside/topics/faults.topic";
  private static StartSession s;
  private static String out;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jinspect-docs");
    out = s.command("inspect " + FAULTS);
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void cleanTopicHasNoProblems() {
    assertTrue(s.command("inspect Writerside/topics/clean.topic").endsWith("0 problem(s), 0 annotation(s)\n"));
  }

  @Test
  public void codeBlocks() {
    assertProblem(out, "WrsCodeBlockIsEmpty", "7:9", "Code block empty");
    assertProblem(out, "WrsCodeBlockLanguageInspection", "8:21", "Code block language invalid: nosuchlang");
    assertProblem(out, "WrsXmlTagsInCodeBlock", "9:10", "Xml tags in code block");
    assertProblem(out, "WrsNonEmptyCodeBlockWithSrcInspection", "10:10", "Non empty code block with src");
    assertProblem(out, "WrsCodeBlockIsEmpty", "10:40", "Code block source empty");
    assertProblem(out, "WrsCodeBlockWidthInspection", "11:105", "Code block too wide");

    assertFixed(s, FAULTS, "code-block lang=\"xml\"", "Wrap the code in CDATA", "<code-block lang=\"xml\"><![CDATA[a <b>bold</b> tag]]></code-block>");
    assertFixed(s, FAULTS, "code-block lang=\"kotlin\" src", "Remove the src attribute", "<code-block lang=\"kotlin\">val y = 2</code-block>");
  }

  @Test
  public void media() {
    assertProblem(out, "WrsMissingImgAltInspection", "14:9", "Content alt attribute is missing");
    assertProblem(out, "WrsUnexpectedMediaTypeInspection", "16:20", "Message unexpected file type video file is expected");
    assertProblem(out, "WrsCardHasSeveralMediaTypesInspection", "17:9", "Card should have one media type");
    assertProblem(out, "WrsUnresolvedReferenceInspection", "15:19", "Cannot resolve symbol 'clean.topic'");
    assertProblem(out, "WrsVideoHasNoPreviewInspection", "43:9", "Video has no preview image");
    assertProblem(out, "WrsLargeImageWithoutThumbnail", "48:9", "Content large image without thumbnail: 700");
    assertProblem(out, "WrsCanReplaceAnimationWithVideo", "49:9", "Gif is used");

    assertFixed(s, FAULTS, "<img src=\"sample.png\"/>", "Generate alt text from the file name", "<img src=\"sample.png\" alt=\"Sample\"/>");
    assertFixed(s, FAULTS, "<img src=\"anim.gif\"", "Replace the image with the video", "<video src=\"anim.mp4\"");
    assertFixed(s, FAULTS, "<img src=\"wide.png\"", "Mark the image as a thumbnail", "<img src=\"wide.png\" alt=\"Wide\" thumbnail=\"true\"/>");
  }

  @Test
  public void links() {
    assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "20:12", "Content link text matches target");
    assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "20:48", "Content link text matches target URL");
    assertProblem(out, "WrsOverriddenAnchorInXmlLink", "21:33", "Overridden anchor in xml link: setup");
    assertProblem(out, "WrsMissingSpaceChecker", "23:16", "Content text adjacent to lt should end with space");
    assertProblem(out, "WrsMissingSpaceChecker", "23:28", "Content text adjacent to gt should start with space");

    assertFixed(s, FAULTS, "setup\" anchor", "Delete the anchor setup from href", "<a href=\"clean.topic\" anchor=\"setup\">");
    assertFixed(s, FAULTS, "<a href=\"https", "Remove the link text", "<a href=\"https://example.com\"/>");
    assertFixed(s, FAULTS, "d<b>", "Add a space after the text", "Glued <b>bold</b>text");
  }

  @Test
  public void instancesAndIds() {
    assertProblem(out, "WrsTopicContentElementWithoutIdInspection", "39:10", "Content id attribute is missing");
    assertProblem(out, "WrsTitleMissingInspection", "52:5", "Missing title");
    assertProblem(out, "WrsLinkToTopicNotInCurrentInstanceInspection", "42:24", "Link to topic outside product");
    assertProblem(out, "WrsContentShadowedByAncestors", "47:64", "Content instance filter shadowed by parent");
    assertProblem(out, "WrsCombinableElementsInspection", "44:9", "Combinable elements: show-structure");
    assertProblem(out, "WrsCombinableElementsInspection", "45:9", "Combinable elements: show-structure");

    assertFixed(s, FAULTS, "procedure>", "Add an ID to the element", "<procedure id=\"");
    assertFixed(s, FAULTS, "<show-structure for=\"chapter\" instance=\"hi\"", "Combine elements", "<show-structure for=\"chapter\"/>");
    assertFixed(s, FAULTS, "<chapter id=\"untitled\"", "Add a title attribute", "<chapter id=\"untitled\" title=\"\">");
    assertFixed(s, FAULTS, "orphan.topic", "Mark the link as optional", "<a href=\"orphan.topic\" nullable=\"true\">");
  }

  @Test
  public void rules() {
    assertProblem(out, "WrsMissingTopicIdInspection", "1:1", "Topic id and filename mismatch: wrong-id, faults");
    assertProblem(out, "WrsFilterOnIncludeWithoutUseFilter", "26:56", "Filter on include");
    assertProblem(out, "WrsTooltipWithoutGlossaryXmlInspection", "27:12", "Content tooltip without glossary");
    assertProblem(out, "WrsTopicContentShortcutHardcodedInspections", "28:18", "Content empty shortcut");
    assertProblem(out, "WrsFormatElementInspection", "29:24", "Inspection value not allowed: Nope, color");
    assertProblem(out, "WrsInvalidFilterInspection", "30:12", "Misplaced negation in filter");
    assertProblem(out, "WrsApiDocEndpointAttributeInspection", "31:9", "Error attribute is required: openapi-path");
    assertProblem(out, "WrsLabelIdInspection", "32:9", "Content label primary not found: nosuch");
    assertProblem(out, "WrsDuplicatedIdInArticle", "33:12", "Content duplicated id: dup");
    assertProblem(out, "WrsDuplicatedIdInArticle", "34:12", "Content duplicated id: dup");
    assertProblem(out, "WrsTopicContentSnippetUnused", "35:10", "Content snippet is never included");

    assertFixed(s, FAULTS, "<?xml", "Change the ID to faults", "title=\"Faults\" id=\"faults\">");
    assertFalse(s.command("inspect " + FAULTS).contains("WrsMissingTopicIdInspection"));
    assertFixed(s, FAULTS, "filter=", "Rename filter to use-filter", "element-id=\"setup\" use-filter=\"a\"/>");
    assertFalse(fix(s, FAULTS, "<tooltip", "Remove the element").contains("<tooltip"));
    assertFixed(s, FAULTS, "Nope", "Inspection value not allowed remove: Nope", "<format>colored</format>");
    assertFixed(s, FAULTS, "hi,!", "Normalize negation marks", "<p instance=\"!hi\">negated</p>");
    assertFalse(fix(s, FAULTS, "<primary-label", "Remove the element").contains("<primary-label"));
    String unwrapped = fix(s, FAULTS, "snippet id", "Unwrap the unused snippet");
    assertTrue(unwrapped.contains("<p>never used</p>"));
    assertFalse(unwrapped.contains("<snippet"));
  }
}
