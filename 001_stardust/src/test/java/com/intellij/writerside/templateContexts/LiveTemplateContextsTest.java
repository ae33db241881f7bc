/*
 * Installs a user template set with one template, tip, for the WRITERSIDE_XML and WRITERSIDE_MD
 * contexts. It then types the abbreviation at chosen offsets of an XML topic and a Markdown topic
 * and asks for expansion, which must work in chapter content and at a Markdown line's start but be
 * refused inside an attribute value and at a line's end.
 */
package com.intellij.writerside.templateContexts;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertTrue;

/** A live template of the user's settings expands only where the plug-in's template contexts say it applies. */
public class LiveTemplateContextsTest {
  @Test
  public void aTemplateExpandsInTopicContentButNotInAttributesOrMidLine() throws Exception {
    try (StartSession s = StartSession.open("nav-docs")) {
      Path templates = Path.of(System.getProperty("stub.config.dir"), "templates");
      Files.createDirectories(templates);
      // The file goes into the fresh settings directory that StartSession put in stub.config.dir
      // for this session.
      Files.writeString(templates.resolve("Docs.xml"), """
        <templateSet group="Docs">
          <template name="tip" value="&lt;tip&gt;$END$&lt;/tip&gt;" description="A tip">
            <context><option name="WRITERSIDE_XML" value="true"/><option name="WRITERSIDE_MD" value="true"/></context>
          </template>
        </templateSet>""");

      int content = s.text("Writerside/topics/start.topic").indexOf("</chapter>");
      s.command("typed Writerside/topics/start.topic " + content + " tip");
      // Expansion is asked at content + 3, just after the three typed letters of tip, where the
      // caret stands after typing.
      assertTrue(s.command("expand Writerside/topics/start.topic " + (content + 3)).contains("Expanded 'tip' (Docs, WRITERSIDE_XML)"));
      assertTrue(s.text("Writerside/topics/start.topic"), s.text("Writerside/topics/start.topic").contains("<tip></tip></chapter>"));
      // Adding 7, the length of title=", puts the offset on the S of Start, inside the attribute
      // value.
      int attribute = s.text("Writerside/topics/start.topic").indexOf("title=\"Start\"") + 7;
      s.command("typed Writerside/topics/start.topic " + attribute + " tip");
      assertTrue(s.command("expand Writerside/topics/start.topic " + (attribute + 3)).contains("No live template 'tip' applies here"));

      // Adding 5, the length of text., puts the offset right after the period, at the end of the
      // line.
      int lineEnd = s.text("Writerside/topics/notes.md").indexOf("text.") + 5;
      s.command("typed Writerside/topics/notes.md " + lineEnd + " tip");
      assertTrue(s.command("expand Writerside/topics/notes.md " + (lineEnd + 3)).contains("No live template 'tip' applies here"));
      int lineStart = s.text("Writerside/topics/notes.md").indexOf("Some");
      s.command("typed Writerside/topics/notes.md " + lineStart + " tip");
      assertTrue(s.command("expand Writerside/topics/notes.md " + (lineStart + 3)).contains("Expanded 'tip' (Docs, WRITERSIDE_MD)"));
      assertTrue(s.text("Writerside/topics/notes.md"), s.text("Writerside/topics/notes.md").contains("<tip></tip>Some"));
    }
  }
}
