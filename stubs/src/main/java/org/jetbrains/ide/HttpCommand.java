// Stand-in for a browser request to the built-in web server in the start: "http PATH" sends GET http://localhost:PORT/PATH and
// prints the status and body of the answer.
package org.jetbrains.ide;

import host.Command;
import host.HostProject;

import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public final class HttpCommand implements Command {
  @Override
  public String name() {
    return "http";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) throws Exception {
    String path = args.strip();
    if (!path.startsWith("/")) path = "/" + path;
    int port = BuiltInServerManager.getInstance().getPort();
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).timeout(Duration.ofMinutes(2)).GET().build();
    HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    out.println("HTTP " + response.statusCode() + " " + response.headers().firstValue("content-type").orElse(""));
    out.println(response.body());
  }

  /** Runs on the start's thread: the handlers may need the UI thread while the answer is awaited. */
  @Override
  public boolean onUiThread() {
    return false;
  }
}
