/*
 * Opens the API topic generator from the TOC node of intro.md and presses Generate with no
 * specification, which must keep the dialog open and ask for a file. It then enters the path of
 * the copied api/pets.yaml and checks the generated topic and its new element in hi.tree.
 */
package com.intellij.writerside.ui.apidoc.generation;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public class GenerateApiDocTopicsTest {
  @Test
  public void topicsAreGeneratedFromAnOpenApiFileAndLinkedIntoTheToc() {
    try (StartSession s = StartSession.open("jui-docs")) {
      assertTrue(s.command("action GenerateApiDocTopicsAction Writerside/topics/intro.md").contains("[Generate]"));
      String empty = s.command("press Generate");
      assertTrue(empty, empty.contains("is open"));
      assertTrue(s.command("dialog").contains("Choose a specification file or enter its URL"));
      s.command("type 1 " + s.folder().resolve("api/pets.yaml"));
      String out = s.command("press Generate");
      assertTrue(out, out.contains("created Writerside/topics/pets/List_pets.topic") && out.contains("Notification:"));
      assertTrue(s.text("Writerside/topics/pets/List_pets.topic").contains("/pets"));
      assertTrue(s.text("Writerside/hi.tree").contains("topic=\"List_pets.topic\""));
    }
  }
}
