// Stand-in for the host platform's CodeFoldingOptionsProvider: settings of the code folding page.
package com.intellij.application.options.editor;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface CodeFoldingOptionsProvider extends UnnamedConfigurable {
}
