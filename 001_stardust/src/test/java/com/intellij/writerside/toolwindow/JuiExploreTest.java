package com.intellij.writerside.toolwindow;

import org.junit.Test;
import stardust.StartSession;

public class JuiExploreTest {
  @Test
  public void explore() {
    try (StartSession s = StartSession.open("starter")) {
      System.out.println("OUT0 " + s.output());
      for (String c : new String[]{
        "action Writerside.Toc.TopicFromTemplate Writerside/topics/starter-topic.md", "dialog", "press Cancel",
        "action CreateNewInstanceAction Writerside/hi.tree", "dialog", "press Cancel",
        "action Writerside.Libraries.New", "dialog", "press Cancel",
        "action Writerside.CreateModule", "dialog", "press Cancel",
        "action GenerateApiDocTopicsAction Writerside/topics/starter-topic.md", "dialog", "press Cancel",
        "action ImportMdFilesAction Writerside/topics/starter-topic.md", "dialog", "press Cancel",
        "action Writerside.Toc.CreateSection Writerside/topics/starter-topic.md", "dialog", "press Cancel",
        "action Writerside.Toc.EditTitle Writerside/topics/starter-topic.md", "dialog", "press Cancel",
        "action Writerside.NewProject", "dialog", "press Cancel",
      }) {
        System.out.println("CMD " + c + "\n" + s.command(c));
      }
    }
  }
}
