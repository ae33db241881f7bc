/*
 * Test helper: starts the host with the plug-in on a copy of a test folder, as "bash start.sh FOLDER" does, on fresh
 * settings, answers the agreement as a user would, and hands typed commands to the start, returning what each prints.
 */
package stardust;

import host.Start;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public final class StartSession implements AutoCloseable {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
  private final Path folder;
  private final Start start;
  private int read;

  private StartSession(Path folder) {
    this.folder = folder;
    start = Start.open(folder, out);
  }

  /** Opens a copy of the test resource folder {@code name} and accepts the agreement the startup shows. */
  public static StartSession open(String name) {
    StartSession session = openWithoutAnswer(name);
    String shown = session.awaitDialog("Early Access Agreement");
    if (!shown.contains("Dialog 'Early Access Agreement'")) throw new IllegalStateException("No agreement shown:\n" + shown);
    session.command("press Accept");
    return session;
  }

  /** Opens a copy of the test resource folder {@code name}, leaving whatever the startup shows unanswered. */
  public static StartSession openWithoutAnswer(String name) {
    try {
      System.setProperty("stub.config.dir", Files.createTempDirectory("settings").toString());
      Path copy = Files.createTempDirectory("project");
      Path source = Path.of(StartSession.class.getResource("/" + name).toURI());
      try (Stream<Path> files = Files.walk(source)) {
        for (Path file : (Iterable<Path>)files::iterator) {
          Path target = copy.resolve(source.relativize(file).toString());
          if (Files.isDirectory(file)) Files.createDirectories(target);
          else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      return new StartSession(copy);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * What the start printed until now and the dialog it shows: the start returns once the startup has settled, so a
   * dialog the startup posts (the one of this title) is open by then.
   */
  public String awaitDialog(String title) {
    return output() + command("dialog");
  }

  /** The project folder. */
  public Path folder() {
    return folder;
  }

  /** The text of a file of the project, read afresh. */
  public String text(String file) {
    try {
      return Files.readString(folder.resolve(file));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Runs one typed command and returns what the start printed for it. */
  public String command(String line) {
    start.command(line);
    return output();
  }

  /** What the start printed since the last call. */
  public String output() {
    String all = bytes.toString(StandardCharsets.UTF_8);
    String result = all.substring(read);
    read = all.length();
    return result;
  }

  @Override
  public void close() {
    start.close();
  }
}
