/*
 * Test helper for the inspection jobs: runs `inspect FILE` and `fix FILE OFFSET NAME` through the start as a user would,
 * and checks a reported problem by its inspection, its line:column and its message.
 */
package stardust.project.dom.inspections;

import stardust.StartSession;

import static org.junit.Assert.assertTrue;

public final class Problems {
  private Problems() {
  }

  /** Asserts that the output of `inspect` has a problem of the inspection at line:column with the message. */
  public static void assertProblem(String out, String inspection, String position, String message) {
    for (String line : out.split("\n")) {
      if (line.startsWith(inspection + " ") && line.contains("] " + position + " " + message)) return;
    }
    throw new AssertionError("No " + inspection + " at " + position + " '" + message + "' in:\n" + out);
  }

  /** Applies the fix of the problem at the first occurrence of the marker in the file and returns the new text. */
  public static String fix(StartSession s, String file, String marker, String fixName) {
    int offset = s.text(file).indexOf(marker);
    assertTrue("no " + marker, offset >= 0);
    String out = s.command("fix " + file + " " + offset + " " + fixName);
    assertTrue(out, out.startsWith("Applied: " + fixName));
    return s.text(file);
  }

  /** Applies the fix as {@link #fix} does and asserts that the file then holds the part. */
  public static void assertFixed(StartSession s, String file, String marker, String fixName, String part) {
    String text = fix(s, file, marker, fixName);
    assertTrue("No '" + part + "' after " + fixName + " in:\n" + text, text.contains(part));
  }
}
