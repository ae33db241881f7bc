// Stand-in for the host platform's NonTrivialActionGroup: an action group of the File | New menu (a plain action group here).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class NonTrivialActionGroup extends DefaultActionGroup {
}
