package com.intellij.writerside.toolwindow;

import org.junit.Test;
import stardust.StartSession;

public class JuiExploreTest {
  @Test
  public void explore() {
    try (StartSession s = StartSession.open("jui-docs")) {
      String f = s.folder().toString();
      System.out.println("OUT0 " + s.output());
      for (String c : new String[]{
        "action GenerateApiDocTopicsAction Writerside/topics/intro.md", "type 1 " + f + "/api/pets.yaml", "press Ok button", "dialog",
        "action Writerside.Toc.EditTitle Writerside/topics/intro.md", "type 1 Welcome", "press OK",
        "action Writerside.Toc.CreateSection Writerside/topics/intro.md", "type 1 Basics", "press OK",
        "action ImportMdFilesAction Writerside/topics/intro.md", "dialog", "type 1 " + f + "/notes/setup.md", "press Open", "dialog",
        "action Writerside.NewProject", "type list Project Templates from Existing Md label standalone ide", "press OK", "type 1 " + f + "/new3", "type 2 " + f + "/notes", "dialog", "press OK", "dialog",
        "action CreateNewInstanceFromMdFilesAction Writerside/hi.tree", "type 1 " + f + "/notes", "press Open", "dialog",
      }) {
        System.out.println("CMD " + c + "\n" + s.command(c));
      }
      try { System.out.println("TREE " + java.nio.file.Files.readString(s.folder().resolve("Writerside/hi.tree")) + java.nio.file.Files.readString(s.folder().resolve("Writerside/topics/intro.md"))); } catch (Exception e) { }
    }
  }
}
