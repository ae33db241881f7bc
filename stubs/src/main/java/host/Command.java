// Stand-in for the host's typed user gestures: one command of the start's input ("inspect FILE", "fold FILE" ...).
//
// An owner makes a command available by implementing this interface (in package host or its own) and listing the class in
// stubs/src/main/resources/META-INF/services/host.Command (one class name a line). host.Start finds them with ServiceLoader;
// a command word nobody registered answers "nothing is registered for <word>".
package host;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public interface Command {
  /** The first word of the command line, e.g. "inspect". */
  String name();

  /** Runs the command; {@code args} is the rest of the line after the name; output goes to {@code out}. */
  void run(HostProject project, String args, PrintStream out) throws Exception;

  /** Whether the command runs on the UI thread (true) or on the start's own thread. */
  default boolean onUiThread() {
    return true;
  }

  /** Splits the arguments at blanks into at most {@code count} words; the last word keeps the rest of the line. */
  static List<String> words(String args, int count) {
    List<String> result = new ArrayList<>();
    String rest = args.strip();
    while (!rest.isEmpty() && result.size() < count - 1) {
      int blank = rest.indexOf(' ');
      if (blank < 0) break;
      result.add(rest.substring(0, blank));
      rest = rest.substring(blank + 1).stripLeading();
    }
    if (!rest.isEmpty()) result.add(rest);
    return result;
  }

  /** The file (not a folder) at a path relative to the project's folder; else prints "No such file: PATH" and gives null. */
  static VirtualFile file(HostProject project, String path, PrintStream out) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(project.getFolder().resolve(path.strip()));
    if (file == null || file.isDirectory()) {
      out.println("No such file: " + path.strip());
      return null;
    }
    return file;
  }
}
