// Stand-in for the host platform's DnDNativeTarget: marks a drop target that also takes drags from outside the application.
package com.intellij.ide.dnd;

public interface DnDNativeTarget {
}
