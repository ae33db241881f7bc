// Stand-in for the host platform's FileEditorProviderSuppressor: keeps a provider from making an editor for a file.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditorProviderSuppressor {
  boolean isSuppressed(Project project, VirtualFile file, FileEditorProvider provider);
}
