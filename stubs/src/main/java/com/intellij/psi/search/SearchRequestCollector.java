// Stand-in for the host platform's SearchRequestCollector: the word searches a references searcher asks for, run over files afterwards.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  private record WordRequest(String word, SearchScope scope, boolean caseSensitive, RequestResultProcessor processor) {
  }

  private final List<WordRequest> requests = new ArrayList<>();

  /** Asks for the occurrences of {@code word} in {@code searchScope} to be handed to {@code processor}. */
  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitively,
                         PsiElement searchTarget, RequestResultProcessor processor) {
    requests.add(new WordRequest(word, searchScope, caseSensitively, processor));
  }

  /**
   * Runs the recorded word searches over one file: every whole-word occurrence goes to the request's processor with the
   * leaf at it and then each parent up to the file, with the offset of the occurrence in that element.
   */
  public boolean processFile(PsiFile file, Processor<? super PsiReference> consumer) {
    String text = file.getText();
    if (text == null) return true;
    for (WordRequest request : requests) {
      if (request.scope() instanceof GlobalSearchScope scope && file.getVirtualFile() != null && !scope.contains(file.getVirtualFile())) continue;
      String haystack = request.caseSensitive() ? text : text.toLowerCase();
      String word = request.caseSensitive() ? request.word() : request.word().toLowerCase();
      if (word.isEmpty()) continue;
      for (int at = haystack.indexOf(word); at >= 0; at = haystack.indexOf(word, at + 1)) {
        boolean startsWord = at == 0 || !Character.isLetterOrDigit(haystack.charAt(at - 1));
        int end = at + word.length();
        boolean endsWord = end >= haystack.length() || !Character.isLetterOrDigit(haystack.charAt(end));
        if (!startsWord || !endsWord) continue;
        for (PsiElement element = file.findElementAt(at); element != null; element = element.getParent()) {
          int offsetInElement = at - element.getTextRange().getStartOffset();
          if (!request.processor().processTextOccurrence(element, offsetInElement, consumer)) return false;
          if (element == file) break;
        }
      }
    }
    return true;
  }
}
