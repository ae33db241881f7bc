package com.intellij.writerside.run;

import org.junit.Test;
import stardust.StartSession;

import java.util.Map;

import static org.junit.Assert.assertTrue;

public class ApiReferenceTest {
  @Test
  public void apiReferenceRendersEndpointsAndSchemas() throws Exception {
    try (StartSession session = SaveAsZipTest.open("jbuild-api")) {
      System.out.println("INSPECT " + session.command("inspect Writerside/topics/api.topic"));
      String out = SaveAsZipTest.run(session, "run save-as-zip");
      Map<String, String> entries = SaveAsZipTest.read(session.folder().resolve("webHelpHI2-all.zip"));
      String api = entries.get("api.html");
      assertTrue(out + api, api.contains("/pets/{petId}") && api.contains("petId") && api.contains("Rex"));
    }
  }
}
