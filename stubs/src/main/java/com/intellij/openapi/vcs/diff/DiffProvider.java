// Stand-in for the host platform's DiffProvider: gives revisions of files under version control.
package com.intellij.openapi.vcs.diff;

public interface DiffProvider {
}
