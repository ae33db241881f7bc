package com.intellij.writerside.run;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertTrue;

/**
 * The article text checkers, switched on by their registry key and the settings file: a grammar slip of a topic is
 * reported in the editor and in a build.
 */
public class TextCheckersTest {
  @Test
  public void grammarSlipIsReportedInTheEditorAndTheBuild() throws Exception {
    System.setProperty("writerside.article.text.checkers.enabled", "true");
    try (StartSession s = StartSession.open("jtext-docs")) {
      Files.writeString(Path.of(System.getProperty("stub.config.dir"), "WritersideSettings.properties"), """
        textCheckerContexts.size=1
        textCheckerContexts.0.key=grazie.text.checker
        textCheckerContexts.0.value.size=2
        textCheckerContexts.0.value.0=ANNOTATORS
        textCheckerContexts.0.value.1=BATCH_BUILD
        """);
      String editor = s.command("inspect Writerside/topics/slip.topic");
      assertTrue(editor, editor.contains("annotation WEAK WARNING [0..368] Grammatical problem: use 'these'\n"));
      String build = SaveAsZipTest.run(s, "run save-as-zip");
      assertTrue(build, build.contains("Problems in slip.topic:\n\tLNG001: Language problem in slip.topic:6:8-6:12\n"));
    }
  }
}
