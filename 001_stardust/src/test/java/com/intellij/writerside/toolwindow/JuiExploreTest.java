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
        "action CreateNewInstanceFromMdFilesAction Writerside/hi.tree", "type 1 " + f + "/notes", "press Open", "press Next >", "dialog", "press Next >", "dialog", "press Next >", "dialog",
      }) {
        System.out.println("CMD " + c + "\n" + s.command(c));
      }
      try { System.out.println("TREE " + java.nio.file.Files.readString(s.folder().resolve("Writerside/hi.tree")) + java.nio.file.Files.readString(s.folder().resolve("Writerside/topics/intro.md"))); } catch (Exception e) { }
    }
  }
}
