// Stand-in for the host platform's SearchRequest: a word to look for where references to a symbol may be.
package com.intellij.model.search;

import com.intellij.psi.search.SearchScope;

public interface SearchRequest {
  String getSearchString();

  default SearchScope getSearchScope() {
    return null;
  }

  static SearchRequest of(String searchString) {
    return () -> searchString;
  }
}
