// Stand-in for the host platform's DiffUserDataKeysEx: keys of the diff options and extras kept in the user data of requests, chains and contexts.
package com.intellij.diff.util;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Key;

import java.util.List;

public interface DiffUserDataKeysEx {
  Key<ActionToolbar> LEFT_TOOLBAR = Key.create("Diff.LeftToolbar");
  Key<List<AnAction>> CONTEXT_ACTIONS = Key.create("Diff.ContextActions");
  Key<Boolean> DIFF_NEW_TOOLBAR = Key.create("Diff.NewToolbar");
  Key<Boolean> DISABLE_CONTENTS_EQUALS_NOTIFICATION = Key.create("Diff.DisableContentsEqualsNotification");
  Key<ScrollToPolicy> SCROLL_TO_CHANGE = Key.create("Diff.ScrollToChange");

  enum ScrollToPolicy { FIRST_CHANGE, LAST_CHANGE }
}
