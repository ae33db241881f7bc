/*
 * Checks that opening the starter project records the onboarding event. Stderr is captured while
 * the session starts and is then searched for the logged usage line.
 */
package com.intellij.writerside.analytics;

import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public class UsageCollectorsTest {
  @Test
  public void theOnboardingOpenedAtStartupIsRecordedInTheUsageLog() {
    try (CapturedStderr err = new CapturedStderr(); StartSession ignored = StartSession.open("starter")) {
      assertTrue(err.text(), err.text().contains("usage event wrs.onboarding.opened (v2) {from_context_menu=false}"));
    }
  }
}
