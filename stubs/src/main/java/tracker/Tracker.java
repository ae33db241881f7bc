// Stand-in for the issue tracker server the plug-in reports to (the REST calls of stardust.util.youtrack.YouTrack).
//
// Usage: tracker.Tracker FOLDER PORT [PROJECT...]. Listens on 127.0.0.1:PORT (0: a free port) under /api/ and prints its
// base address. The projects are the subfolders of FOLDER (each PROJECT named is made one); an issue it receives is kept
// there as PROJECT/PROJECT-N.json with its summary, description and custom fields, its attachments in PROJECT/PROJECT-N/.
// It answers: GET admin/projects (with query, $skip, $top), POST issues, POST issues/ID (custom fields),
// POST issues/ID/attachments (multipart); anything else gets 404.
package tracker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Tracker {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final Pattern ISSUE = Pattern.compile("/api/issues/([^/]+)(/attachments)?");

  private final Path folder;
  private final HttpServer server;

  private Tracker(Path folder, HttpServer server) {
    this.folder = folder;
    this.server = server;
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("Usage: tracker.Tracker FOLDER PORT [PROJECT...]");
      System.exit(2);
    }
    Tracker tracker = start(Path.of(args[0]), Integer.parseInt(args[1]), List.of(args).subList(2, args.length).toArray(String[]::new));
    System.out.println("Tracker stand-in listens on " + tracker.address());
  }

  /** Starts the tracker on the loopback port (0: a free one), keeping issues in the folder's project subfolders. */
  public static Tracker start(Path folder, int port, String... projects) throws IOException {
    for (String project : projects) Files.createDirectories(folder.resolve(project));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    Tracker tracker = new Tracker(folder, server);
    server.createContext("/api/", tracker::handle);
    server.start();
    return tracker;
  }

  /** The base address of its REST calls, e.g. http://127.0.0.1:4567/api/. */
  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath();
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      Matcher issue = ISSUE.matcher(path);
      JsonNode answer;
      if (exchange.getRequestMethod().equals("GET") && path.equals("/api/admin/projects")) answer = projects(query);
      else if (exchange.getRequestMethod().equals("POST") && path.equals("/api/issues")) answer = create(MAPPER.readTree(exchange.getRequestBody()));
      else if (exchange.getRequestMethod().equals("POST") && issue.matches()) {
        Path file = issueFile(issue.group(1));
        if (!Files.isRegularFile(file)) answer = null;
        else if (issue.group(2) == null) answer = update(file, MAPPER.readTree(exchange.getRequestBody()));
        else answer = attach(file, exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
      }
      else answer = null;
      byte[] bytes = answer == null ? "Not found".getBytes(StandardCharsets.UTF_8) : MAPPER.writeValueAsBytes(answer);
      exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
      exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
      exchange.getResponseBody().write(bytes);
    }
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> result = new HashMap<>();
    if (rawQuery == null) return result;
    for (String pair : rawQuery.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
    }
    return result;
  }

  /** The projects whose name holds the query, from $skip, at most $top of them. */
  private ArrayNode projects(Map<String, String> query) throws IOException {
    ArrayNode result = MAPPER.createArrayNode();
    String text = query.getOrDefault("query", "");
    try (Stream<Path> children = Files.list(folder)) {
      children.filter(Files::isDirectory).map(p -> p.getFileName().toString()).filter(name -> name.contains(text)).sorted()
        .skip(Long.parseLong(query.getOrDefault("$skip", "0"))).limit(Long.parseLong(query.getOrDefault("$top", "100")))
        .forEach(name -> result.addObject().put("id", name).put("name", name).put("shortName", name));
    }
    return result;
  }

  /** Keeps a new issue in its project's folder under the next free number and answers its ids. */
  private JsonNode create(JsonNode body) throws IOException {
    String project = body.path("project").path("id").asText();
    Path projectFolder = folder.resolve(project);
    if (project.isEmpty() || !Files.isDirectory(projectFolder)) return null;
    int number = 1;
    while (Files.exists(projectFolder.resolve(project + "-" + number + ".json"))) number++;
    String id = project + "-" + number;
    ObjectNode issue = MAPPER.createObjectNode().put("id", id).put("idReadable", id)
      .put("summary", body.path("summary").asText()).put("description", body.path("description").asText());
    issue.putObject("project").put("id", project);
    issue.putArray("customFields");
    write(projectFolder.resolve(id + ".json"), issue);
    return MAPPER.createObjectNode().put("id", id).put("idReadable", id);
  }

  /** Sets the custom fields of the body on the issue (a field of the same name is replaced) and answers the issue. */
  private JsonNode update(Path file, JsonNode body) throws IOException {
    ObjectNode issue = (ObjectNode)MAPPER.readTree(file.toFile());
    ArrayNode fields = (ArrayNode)issue.get("customFields");
    for (JsonNode field : body.path("customFields")) {
      for (int i = fields.size() - 1; i >= 0; i--) {
        if (fields.get(i).path("name").equals(field.path("name"))) fields.remove(i);
      }
      fields.add(field);
    }
    write(file, issue);
    return issue;
  }

  /** Keeps each file part of the multipart body in the issue's folder and answers their names. */
  private JsonNode attach(Path file, String contentType, byte[] body) throws IOException {
    String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
    if (boundary == null || boundary.equals(contentType)) return null;
    Path attachments = Files.createDirectories(file.resolveSibling(file.getFileName().toString().replace(".json", "")));
    ArrayNode result = MAPPER.createArrayNode();
    // ISO-8859-1 maps each byte to one char, so the parts' contents keep their bytes.
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + Pattern.quote(boundary))) {
      int headersEnd = part.indexOf("\r\n\r\n");
      Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
      if (!name.find()) continue;
      String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
      String fileName = Path.of(name.group(1)).getFileName().toString();
      Files.write(attachments.resolve(fileName), content.getBytes(StandardCharsets.ISO_8859_1));
      result.addObject().put("id", fileName).put("name", fileName);
    }
    return result;
  }

  private Path issueFile(String id) {
    int dash = id.lastIndexOf('-');
    return dash <= 0 ? folder.resolve(id) : folder.resolve(id.substring(0, dash)).resolve(id + ".json");
  }

  private static void write(Path file, JsonNode issue) throws IOException {
    Files.writeString(file, MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(issue));
  }
}
