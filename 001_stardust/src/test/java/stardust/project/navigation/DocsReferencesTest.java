package stardust.project.navigation;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Go to declaration from the references of topics and trees: topics, anchors, media, snippets, variables. */
public class DocsReferencesTest {
  private static final String TOPIC = "Writerside/topics/guide.topic";
  private static final String KEYS = """
      <?xml version="1.0" encoding="UTF-8"?>
      <!DOCTYPE topic SYSTEM "https://resources.jetbrains.com/writerside/1.0/xhtml-entities.dtd">
      <topic xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
             xsi:noNamespaceSchemaLocation="https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd"
             title="Keys" id="keys">
          <chapter title="Desktop" id="desktop" switcher-key="mac, linux"><p>x</p></chapter>
          <p><a href="keys.topic" target-switcher-key="linux">desktop</a></p>
      </topic>
      """;

  @Test
  public void referencesOfTopicsAndTreeLeadToTheirTargets() throws Exception {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("symbol -> pic.png [0]\n1 target(s)\n", s.command("goto " + TOPIC + " 416"));
      assertEquals("reference -> notes.md [0]\n1 target(s)\n", s.command("goto " + TOPIC + " 455"));
      String anchor = s.command("goto " + TOPIC + " 472");
      assertTrue(anchor, anchor.contains("symbol -> notes.md [23]\n"));
      assertEquals("symbol -> hello.kt [0]\n1 target(s)\n", s.command("goto " + TOPIC + " 521"));
      assertEquals("reference -> notes.md [23]\nsymbol -> notes.md [23]\n2 target(s)\n", s.command("goto " + TOPIC + " 578"));
      assertEquals("reference -> v.list [141]\n1 target(s)\n", s.command("goto " + TOPIC + " 385"));
      assertEquals("reference -> guide.topic [0]\n1 target(s)\n", s.command("goto Writerside/topics/notes.md 50"));
      assertEquals("symbol -> guide.topic [356]\n1 target(s)\n", s.command("goto Writerside/topics/notes.md 62"));
      assertEquals("symbol -> pic.png [0]\n1 target(s)\n", s.command("goto Writerside/topics/notes.md 93"));
      assertEquals("reference -> guide.topic [0]\n1 target(s)\n", s.command("goto Writerside/nav.tree 238"));
      // An anchor of a Markdown link written with a variable leads to the heading whose id the variable gives.
      s.command("paste Writerside/v.list 168 <var name=\"part\" value=\"usage\"/>");
      s.command("paste Writerside/topics/notes.md 101 See [here](#%part%).");
      assertEquals("symbol -> notes.md [23]\n1 target(s)\n", s.command("goto Writerside/topics/notes.md 114"));
      // A link's target switcher key leads to the section whose switcher-key list holds it.
      Files.writeString(s.folder().resolve("Writerside/topics/keys.topic"), KEYS);
      assertEquals("reference -> keys.topic [326]\n1 target(s)\n", s.command("goto Writerside/topics/keys.topic 460"));
    }
    // An include of another tree's element leads to that element (another folder: the agreement is accepted already).
    try (StartSession s = StartSession.openWithoutAnswer("jinclude-docs")) {
      String include = s.command("goto Writerside/main.tree 286");
      assertTrue(include, include.endsWith("\nreference -> lib.tree [263]\n1 target(s)\n"));
    }
  }
}
