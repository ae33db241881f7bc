// Stand-in for the bundled Git plug-in's GitRepositoryManager: finds the Git work tree of a file by its .git folder.
package git4idea.repo;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@Service(Service.Level.PROJECT)
public final class GitRepositoryManager {
  private final Project project;

  public GitRepositoryManager(Project project) {
    this.project = project;
  }

  public static GitRepositoryManager getInstance(Project project) {
    return project.getService(GitRepositoryManager.class);
  }

  /** The repository whose work tree holds the file; null when there is none. */
  public GitRepository getRepositoryForFileQuick(VirtualFile file) {
    return getRepositoryForFile(file);
  }

  public GitRepository getRepositoryForFile(VirtualFile file) {
    if (file == null || file.getPath().isEmpty() || !file.isInLocalFileSystem()) return null;
    return findRepository(Path.of(file.getPath()));
  }

  /** The repository of the project folder, if the project is in one. */
  public GitRepository getRepositoryForRoot() {
    String basePath = project.getBasePath();
    return basePath == null ? null : findRepository(Path.of(basePath));
  }

  private static GitRepository findRepository(Path path) {
    for (Path dir = Files.isDirectory(path) ? path : path.getParent(); dir != null; dir = dir.getParent()) {
      Path dotGit = dir.resolve(".git");
      if (Files.isDirectory(dotGit)) return new GitRepository(dir, dotGit);
      if (Files.isRegularFile(dotGit)) {
        // a work tree made by "git worktree add" or a submodule: the file says where the git folder is
        try {
          String content = Files.readString(dotGit, StandardCharsets.UTF_8).trim();
          if (content.startsWith("gitdir:")) return new GitRepository(dir, dir.resolve(content.substring(7).trim()).normalize());
        }
        catch (IOException ignored) {
        }
      }
    }
    return null;
  }
}
