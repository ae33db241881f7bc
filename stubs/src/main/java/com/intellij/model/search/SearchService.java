// Stand-in for the host platform's SearchService: starts word searches and merges queries.
package com.intellij.model.search;

import com.intellij.openapi.project.Project;
import com.intellij.util.Query;

import java.util.List;
import java.util.Set;

public final class SearchService {
  private static final SearchService INSTANCE = new SearchService();

  public static SearchService getInstance() {
    return INSTANCE;
  }

  public SearchWordQueryBuilder searchWord(Project project, String word) {
    return new SearchWordQueryBuilder(project, word, true, Set.of(SearchContext.values()), null);
  }

  /** One query that runs the given queries one after another. */
  public <T> Query<T> merge(List<? extends Query<? extends T>> queries) {
    return consumer -> {
      for (Query<? extends T> query : queries) {
        if (!query.forEach((com.intellij.util.Processor<T>)consumer::process)) return false;
      }
      return true;
    };
  }
}
