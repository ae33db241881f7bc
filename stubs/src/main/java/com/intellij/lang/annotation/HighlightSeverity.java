// Stand-in for the host platform's HighlightSeverity: how severe a highlighted problem is.
package com.intellij.lang.annotation;

/**
 * Equality is identity here, while the host platform's class compares name and value in equals.
 */
public final class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  private final String name;
  private final int value;

  public HighlightSeverity(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compareTo(HighlightSeverity other) {
    return Integer.compare(value, other.value);
  }

  @Override
  public String toString() {
    return name;
  }
}
