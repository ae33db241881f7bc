/*
 * Tests paste and drop in topics through one session shared by all four tests. Each test copies a
 * range or a file, or drops a file at an offset found in the topic text. It then answers any
 * dialog and checks the reply, the topic text and the images folder. Files written by one test
 * stay for the next.
 */
package com.intellij.writerside.actions.paste;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertTrue;

/** Pasting into topics and dropping files on them: Markdown turned into XML, a copied image file, a dropped image. */
public class PasteAndDropTest {
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("nav-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void markdownCopiedFromATopicIsPastedIntoAnXmlTopicAsXml() {
    int from = s.text("Writerside/topics/notes.md").indexOf("Some");
    // The range spans exactly the sentence. If "Some" starts at 40, the range is 40-59, since
    // "Some **bold** text." has 19 characters.
    s.command("copy Writerside/topics/notes.md " + from + "-" + (from + "Some **bold** text.".length()));
    // The paste goes at the start of "<p>Other", so the converted paragraph lands before that
    // paragraph.
    String out = s.command("paste Writerside/topics/other.topic " + s.text("Writerside/topics/other.topic").indexOf("<p>Other"));
    assertTrue(out, out.contains("Dialog 'Convert Markdown to XML' [Yes] [No] is open."));
    out = s.command("press Yes");
    assertTrue(out, out.contains("Pasted\n"));
    String other = s.text("Writerside/topics/other.topic");
    assertTrue(other, other.contains("<p>Some <strong>bold</strong> text.</p>\n    <p>Other text.</p>"));
  }

  @Test
  public void aCopiedImageFileIsAddedToTheImagesAndReferenced() {
    s.command("copy Writerside/images/pic.png");
    String out = s.command("paste Writerside/topics/notes.md 0");
    assertTrue(out, out.contains("Dialog 'Add Image' "));
    out = s.command("press OK");
    assertTrue(out, out.contains("Pasted by WritersideMarkdownImagePasteProvider"));
    // The link is inserted at offset 0, directly before "# Notes" with no line break. The copy
    // gets the new name pic_1.png beside the existing pic.png.
    assertTrue(s.text("Writerside/topics/notes.md").startsWith("![pic_1.png](pic_1.png)# Notes"));
    assertTrue(Files.exists(s.folder().resolve("Writerside/images/pic_1.png")));
  }

  @Test
  public void anImageDroppedOnAnXmlTopicBecomesAnImgTag() {
    int at = s.text("Writerside/topics/start.topic").indexOf("<p>Press");
    String out = s.command("drop Writerside/topics/start.topic " + at + " Writerside/images/pic.png");
    // A file from inside the project is dropped with no dialog, and the handler inserts the img
    // tag directly.
    assertTrue(out, out.startsWith("Dropped, taken by WritersideImageFileDropHandler"));
    String start = s.text("Writerside/topics/start.topic");
    assertTrue(start, start.contains("<img src=\"pic.png\" alt=\"pic.png\"/><p>Press"));
  }

  @Test
  public void anImageDroppedFromOutsideTheProjectIsCopiedOnceTheDialogIsAnswered() throws Exception {
    // The temporary folder lies outside the project, which is why the drop below asks first.
    Path outside = Files.createTempDirectory("outside");
    Files.copy(s.folder().resolve("Writerside/images/pic.png"), outside.resolve("far.png"));
    int at = s.text("Writerside/topics/start.topic").indexOf("<p>Moving");
    String out = s.command("drop Writerside/topics/start.topic " + at + " " + outside.resolve("far.png"));
    assertTrue(out, out.contains("Dialog 'Add Image' "));
    out = s.command("press OK");
    assertTrue(out, out.contains("Dropped, taken by WritersideImageFileDropHandler"));
    assertTrue(s.text("Writerside/topics/start.topic").contains("<img src=\"far.png\" alt=\"far.png\"/><p>Moving"));
    // The outside file is copied into the images folder under its own name.
    assertTrue(Files.exists(s.folder().resolve("Writerside/images/far.png")));
  }
}
