// Stand-in for the host platform's CustomCodeStyleSettings: code style options of one language.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
}
