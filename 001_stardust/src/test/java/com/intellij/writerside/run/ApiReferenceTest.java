package com.intellij.writerside.run;

import org.junit.Test;
import stardust.StartSession;

import java.util.Map;

import static org.junit.Assert.assertTrue;

public class ApiReferenceTest {
  @Test
  public void apiReferenceRendersEndpointsAndSchemas() throws Exception {
    try (StartSession session = SaveAsZipTest.open("jbuild-api")) {
      String out = SaveAsZipTest.run(session, "run save-as-zip");
      Map<String, String> entries = SaveAsZipTest.read(session.folder().resolve("webHelpHI2-all.zip"));
      String api = entries.get("api.html");
      assertTrue(out + api, !out.contains("API002") && api.contains("<span>/pets/{petId}</span>")
                            && api.contains("\"name\":\"petId\",\"required\":\"true\",\"typeName\":\"integer\"")
                            && api.contains("<h2 id=\"") && api.contains("\"name\":\"Pet\",\"typeName\":\"Pet\",\"typeKind\":\"OBJECT\""));
    }
  }
}
