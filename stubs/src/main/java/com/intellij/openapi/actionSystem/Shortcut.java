// Stand-in for the host platform's Shortcut: a keyboard or mouse shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
