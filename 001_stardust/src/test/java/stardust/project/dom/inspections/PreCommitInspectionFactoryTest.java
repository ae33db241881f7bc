/*
 * Turns the starter folder into a git repository on branch 2.3 and checks what the "commit"
 * command does when a help version differs from the branch. A matching current.help.version goes
 * ahead. A different one opens a dialog, and answering No cancels. A version added to the images
 * entry of writerside.cfg opens another dialog, where Yes lets the commit go ahead.
 */
package stardust.project.dom.inspections;

import org.junit.Test;
import stardust.StartSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PreCommitInspectionFactoryTest {
  @Test
  public void aHelpVersionOtherThanTheGitBranchAsksBeforeTheCommit() throws Exception {
    try (StartSession session = StartSession.open("starter")) {
      Path root = session.folder();
      // "-b 2.3" names the initial branch, which is the value the versions are compared with.
      git(root, "init", "-q", "-b", "2.3");
      Files.writeString(root.resolve("current.help.version"), "2.3\n");
      String same = session.command("commit current.help.version");
      assertTrue(same, same.contains("The commit goes ahead."));

      Files.writeString(root.resolve("current.help.version"), "2.2\n");
      String asked = session.command("commit current.help.version");
      assertTrue(asked, asked.contains("Dialog 'Version Mismatch' [Yes] [No] is open."));
      String answered = session.command("press No");
      assertTrue(answered, answered.contains("The commit is stopped (CANCEL)."));

      // the module descriptor: a version of the images other than the branch asks too; Yes lets the commit go ahead
      Path cfg = root.resolve("Writerside/writerside.cfg");
      // String.replace leaves the file unchanged if the web-path text is absent, and then no
      // dialog would be expected to open.
      Files.writeString(cfg, Files.readString(cfg).replace("web-path=\"images\"", "web-path=\"images\" version=\"2.1\""));
      String images = session.command("commit Writerside/writerside.cfg");
      assertTrue(images, images.contains("Dialog 'Documentation version does not match the branch' [Yes] [No] is open."));
      assertTrue(session.command("press Yes").contains("The commit goes ahead."));
    }
  }

  /**
   * Runs git in the folder with "git" put before the given arguments. inheritIO sends git's output
   * to the test console, waitFor blocks until git exits, and a nonzero exit code fails the test.
   */
  private static void git(Path folder, String... args) throws IOException, InterruptedException {
    String[] command = new String[args.length + 1];
    command[0] = "git";
    System.arraycopy(args, 0, command, 1, args.length);
    assertEquals(0, new ProcessBuilder(command).directory(folder.toFile()).inheritIO().start().waitFor());
  }
}
