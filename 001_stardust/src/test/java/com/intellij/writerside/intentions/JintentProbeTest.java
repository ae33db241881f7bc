package com.intellij.writerside.intentions;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

public class JintentProbeTest {
  static final String G = "Writerside/topics/guide.topic", B = "Writerside/topics/basics.md", T = "Writerside/hi.tree";
  static final String[][] CASES = {
    {G, "<p>Start", "1", "Start new paragraph"},
    {G, "<p>Start", "1", "Create id attribute to element"},
    {G, "& y", "0", "Xml char at caret"},
    {G, "<code-block>", "1", "All xml chars in tag all"},
    {G, "<code-block>", "1", "All xml chars in tag"},
    {G, "<list>", "1", "Convert list element to procedure"},
    {G, "set-it.up", "2", "Replace delimiters"},
    {G, "<p instance", "1", "Names exclude from instance"},
    {G, "hi,hi", "1", "Names include to instance"},
    {G, "hi,hi", "1", "x"},
    {G, ">Basics<", "2", "Collapse link"},
    {G, "%name%", "2", "x"},
    {G, "<a href=\"notes", "2", "x"},
    {G, "<chapter", "1", "Wrap element with snippet and move ID"},
    {G, "<p>Start", "1", "Move element to another topic"},
    {G, "<p>Start here.</p>", "-", "x"},
    {G, "Open", "-", "x"},
    {T, "<toc-element topic=\"guide", "1", "Product tree sort Children"},
    {T, "<toc-element topic=\"notes", "1", "x"},
    {T, "old-guide", "1", "x"},
    {T, "topic=\"guide", "1", "x"},
    {B, "Some", "1", "Name md2sml paragraph"},
    {B, "- one", "1", "Name md2sml list"},
    {B, "| A", "1", "Name md2sml table"},
    {B, "val x", "1", "Name md2sml code block"},
    {B, "Guide](", "1", "Name md2sml link"},
    {B, "Guide](", "1", "Collapse link"},
    {B, "Some", "1", "Name convert this article to xml format"},
    {B, "Some", "1", "Name create copy this article in xml format"},
    {B, "- one\n- two", "-", "x"},
    {G, "Start here", "1", "Ai rephrase"},
    {G, "Start here", "1", "Ai review grammar"},
    {G, "Start here", "1", "Ai translate"},
    {G, "Start here", "1", "Generate link summary"},
    {G, "Start here", "1", "Generate tldr"},
  };

  @Test
  public void probe() throws Exception {
    try (StartSession s = StartSession.open("jintent-docs")) {
    for (String[] c : CASES) {
      try {
        String text = Files.readString(s.folder().resolve(c[0]));
        int at = text.indexOf(c[1]);
        String off = c[2].equals("-") ? at + "-" + (at + c[1].length()) : String.valueOf(at + Integer.parseInt(c[2]));
        System.out.println("PROBE " + String.join(" / ", c) + " @" + off + "\nLIST " + s.command("intentions " + c[0] + " " + off).replaceAll(" \\([^()]*\\)", "").replace("\n", " | "));
        if (!c[3].equals("x")) System.out.println("APPLY " + s.command("intention " + c[0] + " " + off + " " + c[3]));
        System.out.println("TREE " + Files.readString(s.folder().resolve(T)).replace("\n", "\\n"));
        try (var files = Files.walk(s.folder())) { files.forEach(f -> System.out.println("FILE " + s.folder().relativize(f))); }
      }
      catch (Throwable e) {
        e.printStackTrace(System.out);
      }
    }
  }
}
}
