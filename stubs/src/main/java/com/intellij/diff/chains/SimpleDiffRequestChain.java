// Stand-in for the host platform's SimpleDiffRequestChain: a list of diff requests shown one after another, with shared user data.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;

public class SimpleDiffRequestChain extends UserDataHolderBase {
  private final List<DiffRequest> requests;

  public SimpleDiffRequestChain(DiffRequest request) {
    this.requests = List.of(request);
  }

  public SimpleDiffRequestChain(List<? extends DiffRequest> requests) {
    this.requests = List.copyOf(requests);
  }

  public List<DiffRequest> getRequests() {
    return requests;
  }
}
