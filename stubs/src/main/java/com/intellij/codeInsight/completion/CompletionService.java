// Stand-in for the host platform's CompletionService: runs completion at an editor's caret through the registered
// contributors (<completion.contributor>), at a tag name also the tag-name providers (in XML text too, without a '<',
// where an enabler allows it), and gives back the collected variants in list order, for the start to print.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlTagNameProvider;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

public final class CompletionService {
  private CompletionService() {
  }

  /** What one completion collected. */
  public record Result(CompletionParameters parameters, String prefix, List<LookupElement> items, List<String> advertisements) {
  }

  public static Result complete(Editor editor, PsiFile file, CompletionType type, int invocationCount) {
    int offset = editor.getCaretModel().getOffset();
    String text = file.getText();
    String copyText = text.substring(0, offset) + CompletionUtilCore.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset);
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), copyText, false, true);
    if (copy instanceof PsiFileImpl impl) impl.setOriginalFile(file);
    PsiElement position = copy.findElementAt(offset);
    if (position == null) return new Result(null, "", List.of(), List.of());
    CompletionParameters parameters = new CompletionParameters(position, file, type, offset, invocationCount, editor);
    String prefix = prefixAt(text, offset, position.getTextRange().getStartOffset());
    CompletionResultSet.Collected collected = new CompletionResultSet.Collected();
    CompletionResultSet resultSet = new CompletionResultSet(new PlainPrefixMatcher(prefix), CompletionSorter.emptySorter(), collected);
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.completion.contributor")) {
      if (!InspectionEngine.fitsLanguage(element.attr("language"), file)) continue;
      try {
        if (Extensions.instance(element) instanceof CompletionContributor contributor) {
          contributor.fillCompletionVariants(parameters, resultSet);
        }
      }
      catch (RuntimeException | LinkageError e) {
        Logger.getInstance(CompletionService.class).error("Completion contributor " + element + " failed", e);
      }
      if (collected.isStopped()) break;
    }
    if (!collected.isStopped()) addTagNames(position, prefix, resultSet, false);
    if (!collected.isStopped() && position.getNode().getElementType() == XmlTokenType.XML_DATA_CHARACTERS && htmlInTextEnabled(file)) {
      addTagNames(tagBegunAt(file, text, offset, prefix), prefix, resultSet, true);
    }
    List<CompletionResult> results = new ArrayList<>(collected.getResults());
    results.sort(CompletionService::compare);
    List<LookupElement> items = new ArrayList<>();
    for (CompletionResult result : results) items.add(result.getLookupElement());
    return new Result(parameters, prefix, items, collected.getAdvertisements());
  }

  /** Whether a registered enabler (<htmlInTextCompletionEnabler>) lets text of the file complete tag names without a '<'. */
  private static boolean htmlInTextEnabled(PsiFile file) {
    for (Object o : Extensions.instances("com.intellij.htmlInTextCompletionEnabler")) {
      if (o instanceof HtmlInTextCompletionEnabler enabler && enabler.isEnabledInFile(file)) return true;
    }
    return false;
  }

  /** The name of a tag begun with '<' where the prefix starts, in a copy of the file. */
  private static PsiElement tagBegunAt(PsiFile file, String text, int offset, String prefix) {
    int start = offset - prefix.length();
    String tagText = text.substring(0, start) + "<" + prefix + CompletionUtilCore.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset);
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), tagText, false, true);
    if (copy instanceof PsiFileImpl impl) impl.setOriginalFile(file);
    return copy.findElementAt(start + 1);
  }

  /**
   * At the name of a tag being typed, the host's XML completion: the names the registered tag-name providers offer; a
   * name completed in text is inserted as a tag, its '<' first.
   */
  private static void addTagNames(PsiElement position, String prefix, CompletionResultSet resultSet, boolean inText) {
    PsiElement before = position.getPrevSibling();
    if (!(position.getParent() instanceof XmlTag tag) || before == null || before.getNode() == null
        || before.getNode().getElementType() != XmlTokenType.XML_START_TAG_START) return;
    List<LookupElement> names = new ArrayList<>();
    for (XmlTagNameProvider provider : XmlTagNameProvider.EP_NAME.getExtensionList()) {
      provider.addTagNameVariants(names, tag, prefix);
    }
    resultSet.addAllElements(inText ? names.stream().map(TagInText::new).toList() : names);
  }

  /** A tag name chosen in text: writes the '<' before it, then inserts as the tag-name variant it wraps. */
  private static final class TagInText extends LookupElementDecorator<LookupElement> {
    TagInText(LookupElement delegate) {
      super(delegate);
    }

    @Override
    public void handleInsert(InsertionContext context) {
      context.getDocument().insertString(context.getStartOffset(), "<");
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      super.handleInsert(new InsertionContext(context.getEditor(), context.getFile(), context.getCompletionChar(),
                                              context.getStartOffset() + 1, context.getTailOffset() + 1));
    }
  }

  /** The typed part before the caret: word characters (and path characters) back to the start of the token. */
  private static String prefixAt(String text, int offset, int tokenStart) {
    int start = offset;
    while (start > tokenStart && start > 0) {
      char c = text.charAt(start - 1);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '/' || c == '$')) break;
      start--;
    }
    return text.substring(start, offset);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compare(CompletionResult a, CompletionResult b) {
    int byPriority = Double.compare(priority(b.getLookupElement()), priority(a.getLookupElement()));
    if (byPriority != 0) return byPriority;
    if (a.getSorter() == b.getSorter()) {
      for (LookupElementWeigher weigher : a.getSorter().getWeighers()) {
        Comparable wa = weigher.weigh(a.getLookupElement());
        Comparable wb = weigher.weigh(b.getLookupElement());
        if (wa == null || wb == null) continue;
        int c = wa.compareTo(wb);
        if (c != 0) return c;
      }
    }
    return 0;
  }

  private static double priority(LookupElement element) {
    return element instanceof PrioritizedLookupElement<?> p ? p.getPriority() : 0;
  }

  /** Inserts a chosen variant in place of the typed prefix and lets it finish its insertion. */
  public static void insert(Editor editor, PsiFile file, String prefix, LookupElement item, char completionChar) {
    int offset = editor.getCaretModel().getOffset();
    int start = offset - prefix.length();
    editor.getDocument().replaceString(start, offset, item.getLookupString());
    int tail = start + item.getLookupString().length();
    editor.getCaretModel().moveToOffset(tail);
    com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).commitDocument(editor.getDocument());
    item.handleInsert(new InsertionContext(editor, file, completionChar, start, tail));
  }
}
