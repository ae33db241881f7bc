package com.intellij.writerside.eula;

import org.junit.Test;
import stardust.StartSession;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.wm.ToolWindowManager;
import host.HostProject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EAPLicensingTest {
  /**
   * One flow, as the settings (and so the agreement's answer) live as long as the test's JVM: declining takes the
   * plug-in's tool windows away and disables it; after a restart the agreement is shown again and nothing runs until
   * it is accepted.
   */
  @Test
  public void nothingRunsUntilTheAgreementIsAccepted() {
    try (StartSession session = StartSession.openWithoutAnswer("starter")) {
      HostProject project = HostProject.openProjects().get(0);
      assertNotNull(ToolWindowManager.getInstance(project).getToolWindow("Writerside"));
      assertTrue(session.awaitDialog("Early Access Agreement").contains("[Decline]"));
      session.command("press Decline");
      assertFalse(EAPLicensing.INSTANCE.isAccepted());
      assertNull(ToolWindowManager.getInstance(project).getToolWindow("Writerside"));
      assertNull(ToolWindowManager.getInstance(project).getToolWindow("Writerside Preview"));
      assertTrue(PluginManagerCore.isDisabled(PluginId.getId("com.jetbrains.writerside")));
    }
    // The user enables the plug-in again and restarts.
    com.intellij.ide.plugins.PluginManager.enablePlugin("com.jetbrains.writerside");
    try (StartSession session = StartSession.openWithoutAnswer("starter")) {
      assertTrue(session.awaitDialog("Early Access Agreement").contains("[Accept] [Decline]"));
      assertTrue(session.command("inspect Writerside/topics/starter-topic.md").contains("answer it first"));
      session.command("press Accept");
      assertTrue(EAPLicensing.INSTANCE.isAccepted());
      assertTrue(session.command("inspect Writerside/topics/starter-topic.md").contains("problem(s)"));
      // Only in the host's internal mode (the system property idea.is.internal) the reset action shows; it takes the
      // acceptance back.
      assertTrue(session.command("action Writerside.Internal.ResetEula").contains("is hidden here"));
      System.setProperty("idea.is.internal", "true");
      try {
        assertTrue(session.command("action Writerside.Internal.ResetEula").contains("Performing"));
        assertFalse(EAPLicensing.INSTANCE.isAccepted());
      }
      finally {
        System.clearProperty("idea.is.internal");
      }
    }
  }
}
