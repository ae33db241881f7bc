// Stand-in for the host platform's NewFileActionWithCategory: a "new file" action that names its menu category.
package com.intellij.ide.actions;

public interface NewFileActionWithCategory {
  String getCategory();
}
