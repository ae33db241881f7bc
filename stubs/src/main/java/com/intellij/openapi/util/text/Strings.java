// Stand-in for the host platform's Strings: string helpers.
package com.intellij.openapi.util.text;

import java.util.List;

public final class Strings {
  private Strings() {
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  public static boolean isNullOrEmpty(CharSequence s) {
    return isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(CharSequence s) {
    return StringUtilRt.isEmptyOrSpaces(s);
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static String trimEnd(String s, String suffix) {
    return StringUtilRt.trimEnd(s, suffix);
  }

  public static String trimStart(String s, String prefix) {
    return StringUtilRt.trimStart(s, prefix);
  }

  public static String nullize(String s) {
    return nullize(s, false);
  }

  /** Null for an empty string (or, with {@code nullizeSpaces}, a blank one). */
  public static String nullize(String s, boolean nullizeSpaces) {
    boolean empty = nullizeSpaces ? isEmptyOrSpaces(s) : isEmpty(s);
    return empty ? null : s;
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  /** Replaces each occurrence of {@code from.get(i)} with {@code to.get(i)}, scanning the text once from the left. */
  public static String replace(String text, List<String> from, List<String> to) {
    StringBuilder result = null;
    outer:
    for (int i = 0; i < text.length(); i++) {
      for (int j = 0; j < from.size(); j++) {
        String toReplace = from.get(j);
        if (!toReplace.isEmpty() && text.startsWith(toReplace, i)) {
          if (result == null) result = new StringBuilder(text.length()).append(text, 0, i);
          result.append(to.get(j));
          i += toReplace.length() - 1;
          continue outer;
        }
      }
      if (result != null) result.append(text.charAt(i));
    }
    return result == null ? text : result.toString();
  }

  public static String replace(String text, String from, String to) {
    return text.replace(from, to);
  }

  public static int countChars(CharSequence text, char c) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == c) count++;
    }
    return count;
  }

  public static int commonPrefixLength(CharSequence s1, CharSequence s2) {
    int i = 0;
    int max = Math.min(s1.length(), s2.length());
    while (i < max && s1.charAt(i) == s2.charAt(i)) i++;
    return i;
  }

  public static int commonSuffixLength(CharSequence s1, CharSequence s2) {
    int i = 0;
    int max = Math.min(s1.length(), s2.length());
    while (i < max && s1.charAt(s1.length() - 1 - i) == s2.charAt(s2.length() - 1 - i)) i++;
    return i;
  }

  public static String commonPrefix(String s1, String s2) {
    return s1.substring(0, commonPrefixLength(s1, s2));
  }

  public static String commonSuffix(String s1, String s2) {
    return s1.substring(s1.length() - commonSuffixLength(s1, s2));
  }

  public static String capitalize(String s) {
    return StringUtil.capitalize(s);
  }
}
