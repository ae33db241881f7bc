// Stand-in for the host platform's SimpleDiffRequest: a diff of two contents.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.Arrays;
import java.util.List;

public class SimpleDiffRequest extends ContentDiffRequest {
  private final String title;
  private final List<DiffContent> contents;
  private final List<String> titles;

  /**
   * The platform class also accepts three contents; this stub takes two.
   */
  public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
    this.title = title;
    this.contents = List.of(content1, content2);
    this.titles = Arrays.asList(title1, title2);
  }

  @Override public String getTitle() { return title; }
  @Override public List<DiffContent> getContents() { return contents; }
  @Override public List<String> getContentTitles() { return titles; }
}
