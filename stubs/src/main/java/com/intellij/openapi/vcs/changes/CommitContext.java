// Stand-in for the host platform's CommitContext: data that check-in handlers of one commit share.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.UserDataHolderBase;

public class CommitContext extends UserDataHolderBase {
}
