package com.intellij.writerside.ui.apidoc.generation;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

public class GenerateApiDocTopicsTest {
  @Test
  public void topicsAreGeneratedFromAnOpenApiFileAndLinkedIntoTheToc() throws Exception {
    try (StartSession s = StartSession.open("jui-docs")) {
      assertTrue(s.command("action GenerateApiDocTopicsAction Writerside/topics/intro.md").contains("[Generate]"));
      String empty = s.command("press Generate");
      assertTrue(empty, empty.contains("is open"));
      assertTrue(s.command("dialog").contains("Choose a specification file or enter its URL"));
      s.command("type 1 " + s.folder().resolve("api/pets.yaml"));
      String out = s.command("press Generate");
      assertTrue(out, out.contains("created Writerside/topics/pets/List_pets.topic") && out.contains("Notification:"));
      assertTrue(Files.readString(s.folder().resolve("Writerside/topics/pets/List_pets.topic")).contains("/pets"));
      assertTrue(Files.readString(s.folder().resolve("Writerside/hi.tree")).contains("topic=\"List_pets.topic\""));
    }
  }
}
