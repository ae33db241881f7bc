// Stand-in for the host platform's Side: the left or right side of a two-sided diff.
package com.intellij.diff.util;

public enum Side {
  LEFT, RIGHT;

  public <T> T select(T left, T right) {
    return this == LEFT ? left : right;
  }

  public Side other() {
    return this == LEFT ? RIGHT : LEFT;
  }
}
