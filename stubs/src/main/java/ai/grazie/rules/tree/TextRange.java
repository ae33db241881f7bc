// Stand-in for the rule engine's text range: start inclusive, end exclusive, in a sentence's text.
package ai.grazie.rules.tree;

public record TextRange(int start, int end) {
  public int length() {
    return end - start;
  }

  public boolean contains(TextRange other) {
    return start <= other.start && other.end <= end;
  }
}
