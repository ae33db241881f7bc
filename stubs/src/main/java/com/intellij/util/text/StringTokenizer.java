// Stand-in for the host platform's StringTokenizer: splits a string at delimiter characters, optionally returning them.
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(String str) {
    super(str);
  }

  public StringTokenizer(String str, String delim) {
    super(str, delim);
  }

  public StringTokenizer(String str, String delim, boolean returnDelims) {
    super(str, delim, returnDelims);
  }
}
