package com.intellij.writerside.eula;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public class EAPLicensingTest {
  @Test
  public void nothingRunsUntilTheAgreementIsAccepted() {
    try (StartSession session = StartSession.openWithoutAnswer("starter")) {
      assertTrue(session.output().contains("Dialog 'Early Access Agreement' [Accept] [Decline] is open."));
      assertTrue(session.command("inspect Writerside/topics/starter-topic.md").contains("answer it first"));
      session.command("press Accept");
      assertTrue(EAPLicensing.INSTANCE.isAccepted());
      assertTrue(session.command("inspect Writerside/topics/starter-topic.md").contains("problem(s)"));
    }
  }
}
