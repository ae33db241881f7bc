// Stand-in for the host platform's SearchContext: the kinds of text a word search looks in.
package com.intellij.model.search;

public enum SearchContext {
  IN_CODE, IN_CODE_HOSTS, IN_COMMENTS, IN_STRINGS, IN_PLAIN_TEXT
}
