// Stand-in for the host platform's DomSupportEnabled: marks a file type whose XML files DOM support covers.
package com.intellij.ide.highlighter;

public interface DomSupportEnabled {
}
