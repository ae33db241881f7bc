// Stand-in for the bundled Git plug-in's GitVcs: Git as the project's version control, asking the git program about revisions.
package git4idea;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.diff.DiffMixin;
import com.intellij.openapi.vcs.diff.DiffProvider;
import com.intellij.openapi.vcs.history.VcsRevisionDescription;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Reads a file's last revision by running git log -1 in its repository's root, with a 60-second
 * limit. The output's NUL-separated fields are the hash, the commit time in seconds, the author
 * and the message. No repository, a failed start, a nonzero exit or fewer than four fields gives
 * null.
 */
@Service(Service.Level.PROJECT)
public final class GitVcs extends AbstractVcs {
  public static final String NAME = "Git";

  private final GitDiffProvider diffProvider = new GitDiffProvider();

  public GitVcs(Project project) {
    super(project, NAME);
  }

  public static GitVcs getInstance(Project project) {
    return project.getService(GitVcs.class);
  }

  @Override
  public DiffProvider getDiffProvider() {
    return diffProvider;
  }

  /** Reads revisions with "git log" in the file's work tree. */
  private final class GitDiffProvider implements DiffProvider, DiffMixin {
    @Override
    public VcsRevisionDescription getCurrentRevisionDescription(VirtualFile file) {
      GitRepository repository = GitRepositoryManager.getInstance(getProject()).getRepositoryForFileQuick(file);
      if (repository == null) return null;
      GeneralCommandLine commandLine = new GeneralCommandLine("git", "log", "-1", "--format=%H%x00%ct%x00%an%x00%B", "--", file.getPath())
        .withWorkDirectory(repository.getRootPath().toFile())
        .withCharset(StandardCharsets.UTF_8);
      ProcessOutput output;
      try {
        output = new CapturingProcessHandler(commandLine).runProcess(60_000);
      }
      catch (ExecutionException e) {
        return null;
      }
      if (output.getExitCode() != 0) return null;
      String[] parts = output.getStdout().split("\0", 4);
      if (parts.length < 4) return null;
      String hash = parts[0].trim();
      Date date = new Date(Long.parseLong(parts[1].trim()) * 1000);
      String author = parts[2];
      String message = parts[3].trim();
      return new VcsRevisionDescription() {
        @Override
        public String getRevisionNumber() {
          return hash;
        }

        @Override
        public Date getRevisionDate() {
          return date;
        }

        @Override
        public String getAuthor() {
          return author;
        }

        @Override
        public String getCommitMessage() {
          return message;
        }
      };
    }
  }
}
