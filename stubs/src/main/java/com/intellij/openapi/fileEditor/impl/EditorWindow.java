// Stand-in for the host platform's EditorWindow: the one window of editor tabs here.
package com.intellij.openapi.fileEditor.impl;

public final class EditorWindow {
}
