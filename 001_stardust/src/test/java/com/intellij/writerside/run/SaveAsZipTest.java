package com.intellij.writerside.run;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertTrue;

public class SaveAsZipTest {
  @Test
  public void buildsTheWebHelpArchive() throws Exception {
    try (StartSession session = StartSession.open("jbuild-docs")) {
      String out = session.command("run save-as-zip");
      System.out.println(out);
      Path zip = session.folder().resolve("webHelpHI2-all.zip");
      assertTrue(out, zip.toFile().isFile());
      Set<String> names = new TreeSet<>();
      try (ZipFile file = new ZipFile(zip.toFile())) {
        file.stream().forEach(e -> names.add(e.getName()));
      }
      System.out.println(names);
    }
  }
}
