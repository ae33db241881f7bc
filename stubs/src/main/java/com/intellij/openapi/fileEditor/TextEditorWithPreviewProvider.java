// Stand-in for the host platform's TextEditorWithPreviewProvider: the provider of split text-and-preview editors.
package com.intellij.openapi.fileEditor;

public abstract class TextEditorWithPreviewProvider implements FileEditorProvider {
}
