/*
 * Adds a commit check that compares the versions recorded in selected watched files against the
 * current Git branch name, and asks the user whether to commit anyway. For current.help.version,
 * the trimmed contents of that file at the solution root must equal the branch. For the two
 * descriptor files, the version attributes of the module descriptor's images and then its products
 * are compared. A single flag carries the user's answers, so once the user says No, every later
 * check is skipped and the commit is cancelled.
 */
package stardust.project.dom.inspections;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.changes.CommitExecutor;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PairConsumer;

import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.util.StardustBundle;

public class PreCommitInspectionFactory extends CheckinHandlerFactory {

  @Override
  public @NotNull CheckinHandler createHandler(@NotNull CheckinProjectPanel panel, @NotNull CommitContext commitContext) {

    return new CheckinHandler() {

      @Override
      public ReturnResult beforeCheckin(@Nullable CommitExecutor executor, PairConsumer<Object, Object> additionalDataConsumer) {
        HelpSolution solution = HelpSolution.getInstance(panel.getProject());
        // The flag is shared by every file and check; each check runs only while it is still true.
        boolean commit = true;
        for (VirtualFile virtualFile : panel.getVirtualFiles()) {
          // Only files whose names are in WATCHED_FILES are checked, and a file outside any Git
          // repository is skipped.
          if (HelpModule.WATCHED_FILES.contains(virtualFile.getName())) {
            GitRepository repository = GitRepositoryManager.getInstance(panel.getProject()).getRepositoryForFileQuick(virtualFile);
            if (repository != null) {
              String currentBranch = repository.getCurrentBranchName();
              switch (virtualFile.getName()) {
                case "current.help.version":
                  if (commit) {
                    // The version is read from the solution root and trimmed, so contents "2.3"
                    // followed by a newline on branch "2.3" pass without a dialog, while branch
                    // "main" asks.
                    String currentHelpVersion = getCurrentHelpVersion(solution);
                    if (!currentHelpVersion.equals(currentBranch)) {
                      String message = StardustBundle.message("commit.warning.version.mismatch", currentHelpVersion, currentBranch);
                      commit = Messages.showYesNoDialog(solution.getBaseComponent(), message, "Version Mismatch", AllIcons.General.QuestionDialog) == Messages.YES;
                    }
                  }
                  break;
                case "writerside.cfg":
                case "project.ihp":
                  if (commit) {
                    // The module comes from the PSI of the committed file; with no module or
                    // descriptor, this file is not checked.
                    HelpModule module = HelpSolution.moduleForPsiElement(PsiManager.getInstance(panel.getProject()).findFile(virtualFile));
                    if (module != null) {
                      Ihp moduleDescriptor = module.getDescriptor();
                      if (moduleDescriptor != null) {
                        // Blank image versions are ignored; with versions "2.3", "" and "2.2" on
                        // branch "2.3", only "2.2" is reported.
                        List<String> mismatchingImagesVersions = moduleDescriptor.getImages().stream()
                          .map(r -> r.getVersion().getStringValue())
                          .filter(StringUtils::isNotBlank)
                          .filter(r -> !r.equals(currentBranch))
                          .toList();
                        if (!mismatchingImagesVersions.isEmpty()) {
                          String currentVersion = String.join(",", mismatchingImagesVersions);
                          // All mismatched image versions are shown in one dialog.
                          commit = Messages.showYesNoDialog(
                            solution.getBaseComponent(),
                            StardustBundle.message("commit.warning.version.mismatch.images", currentVersion, currentBranch),
                            StardustBundle.message("commit.warning.version.mismatch.title"),
                            AllIcons.General.QuestionDialog
                          ) == Messages.YES;
                        }
                        if (commit) {
                          // Each product with a mismatched, non-blank version gets its own dialog,
                          // and the loop stops at the first No.
                          for (ProductsSource product : moduleDescriptor.getProducts()) {
                            String currentVersion = product.getVersion().getStringValue();
                            if (StringUtils.isNotBlank(currentVersion) && !currentVersion.equals(currentBranch)) {
                              commit = Messages.showYesNoDialog(
                                solution.getBaseComponent(),
                                StardustBundle.message("commit.warning.version.mismatch.product", currentVersion, currentBranch, product.getSrc().getStringValue()),
                                StardustBundle.message("commit.warning.version.mismatch.title"),
                                AllIcons.General.QuestionDialog
                              ) == Messages.YES;
                            }
                            if (!commit) break;
                          }
                        }
                      }
                    }
                  }
                  break;
              }
            }
          }
        }
        // The commit goes ahead only if the user answered Yes to every dialog that was shown.
        return commit ? ReturnResult.COMMIT : ReturnResult.CANCEL;
      }

      private @NotNull String getCurrentHelpVersion(HelpSolution solution) {
        VirtualFile virtualFile = solution.getRoot().findChild("current.help.version");
        // A missing file and a read failure both yield an empty string, which then goes through
        // the same comparison with the branch.
        if (virtualFile == null) return "";
        try {
          return new String(virtualFile.contentsToByteArray(), StandardCharsets.UTF_8).trim();
        }
        catch (IOException e) {
          return "";
        }
      }
    };
  }
}
