/*
 * Builds the "jbuild-api" project with SaveAsZipTest's helpers, reads the resulting zip into a map
 * from entry name to text, and checks the rendered api.html. It looks for endpoint paths,
 * parameters, schemas, the security of the spec as a whole, and escaping in examples.
 */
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
      // The build output must not mention API002, and api.html must hold the path, the petId
      // parameter, a heading id and the Pet schema.
      assertTrue(out + api, !out.contains("API002") && api.contains("<span>/pets/{petId}</span>")
                            && api.contains("\"name\":\"petId\",\"required\":\"true\",\"typeName\":\"integer\"")
                            && api.contains("<h2 id=\"") && api.contains("\"name\":\"Pet\",\"typeName\":\"Pet\",\"typeKind\":\"OBJECT\""));
      // the spec's global security applies to an operation without its own, and a quote in an example stays valid JSON
      assertTrue(api, api.contains("{\"header\":\"Security\",\"contents\":[{\"id\":\"api_doc_1\",\"name\":\"API key\",\"typeName\":\"X-Key\""));
      // A quote in the example is escaped as \" for JSON, and then every quote is HTML-escaped as
      // &quot;.
      assertTrue(api, api.contains("&quot;nick&quot;: &quot;Rex \\&quot;the dog\\&quot;&quot;"));
    }
  }
}
