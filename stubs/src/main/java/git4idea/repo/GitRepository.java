// Stand-in for the bundled Git plug-in's GitRepository: a Git work tree, read from its .git folder.
package git4idea.repo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class GitRepository {
  private final Path root;
  private final Path gitDir;

  GitRepository(Path root, Path gitDir) {
    this.root = root;
    this.gitDir = gitDir;
  }

  /** The work tree folder. */
  public Path getRootPath() {
    return root;
  }

  public String getPresentableUrl() {
    return root.toString();
  }

  /** The branch HEAD points at; null when HEAD is detached or cannot be read. */
  public String getCurrentBranchName() {
    String head = readHead();
    if (head == null || !head.startsWith("ref:")) return null;
    String ref = head.substring(4).trim();
    return ref.startsWith("refs/heads/") ? ref.substring("refs/heads/".length()) : ref;
  }

  /** The commit HEAD is at, as a hash; null when it cannot be read (as in a new repository). */
  public String getCurrentRevision() {
    String head = readHead();
    if (head == null) return null;
    if (!head.startsWith("ref:")) return head;
    String ref = head.substring(4).trim();
    try {
      Path refFile = gitDir.resolve(ref);
      if (Files.isRegularFile(refFile)) return Files.readString(refFile, StandardCharsets.UTF_8).trim();
      Path packed = gitDir.resolve("packed-refs");
      if (Files.isRegularFile(packed)) {
        for (String line : Files.readAllLines(packed, StandardCharsets.UTF_8)) {
          if (line.endsWith(" " + ref)) return line.substring(0, line.indexOf(' '));
        }
      }
    }
    catch (IOException ignored) {
    }
    return null;
  }

  private String readHead() {
    try {
      return Files.readString(gitDir.resolve("HEAD"), StandardCharsets.UTF_8).trim();
    }
    catch (IOException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return "GitRepository(" + root + ")";
  }
}
