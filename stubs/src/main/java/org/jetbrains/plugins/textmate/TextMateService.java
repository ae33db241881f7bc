// Stand-in for the bundled TextMate plug-in's service: knows the grammars of the TextMate bundles the user installed,
// read from textmate/ of the settings folder (each grammar a *.tmLanguage.json whose fileTypes lists its extensions).
package org.jetbrains.plugins.textmate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.diagnostic.Logger;
import host.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class TextMateService {
  private static final TextMateService INSTANCE = new TextMateService();

  /** A grammar of an installed bundle. */
  public record LanguageDescriptor(String scopeName) {
  }

  public static TextMateService getInstance() {
    return INSTANCE;
  }

  /** The grammar of an installed bundle that lists this extension among its file types; null when none does. */
  public LanguageDescriptor getLanguageDescriptorByExtension(String extension) {
    Path folder = Settings.configDir().resolve("textmate");
    if (!Files.isDirectory(folder)) return null;
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".tmLanguage.json")).sorted().toList()) {
        JsonNode grammar;
        try {
          grammar = new ObjectMapper().readTree(file.toFile());
        }
        catch (IOException e) {
          Logger.getInstance(TextMateService.class).warn("Cannot read the TextMate bundle " + file, e);
          continue;
        }
        for (JsonNode fileType : grammar.path("fileTypes")) {
          if (fileType.asText().equals(extension)) return new LanguageDescriptor(grammar.path("scopeName").asText());
        }
      }
    }
    catch (IOException e) {
      Logger.getInstance(TextMateService.class).warn("Cannot read the TextMate bundles in " + folder, e);
    }
    return null;
  }
}
