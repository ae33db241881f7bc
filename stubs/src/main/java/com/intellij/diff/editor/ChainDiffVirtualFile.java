// Stand-in for the host platform's ChainDiffVirtualFile: a virtual file that stands for a diff (a request chain) opened in an editor tab.
package com.intellij.diff.editor;

import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.testFramework.LightVirtualFile;

public class ChainDiffVirtualFile extends LightVirtualFile {
  private final SimpleDiffRequestChain chain;

  public ChainDiffVirtualFile(SimpleDiffRequestChain chain, String name) {
    super(name, "");
    this.chain = chain;
  }

  public SimpleDiffRequestChain getChain() {
    return chain;
  }
}
