// Stand-in for the host platform's CompletionService: runs completion at an editor's caret through the registered
// contributors (<completion.contributor>), at a tag name also the tag-name providers (in XML text too, without a '<',
// where an enabler allows it) and at a root tag the schema providers' root elements, at an attribute name the tag's
// declared attributes, in the PSI of the language at the caret, and gives back the collected variants in list order.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.javaee.ExternalResourceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.XmlSchemaProvider;
import com.intellij.xml.XmlTagNameProvider;
import com.intellij.xml.util.XmlUtil;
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
    // Completion works in the PSI of the language at the caret (the HTML of a Markdown file too).
    file = file.getViewProvider().getPsi(PsiUtilCore.getLanguageAtOffset(file, offset));
    String text = file.getText();
    String copyText = text.substring(0, offset) + CompletionUtilCore.DUMMY_IDENTIFIER_TRIMMED + text.substring(offset);
    PsiFile copy = copyOf(file, copyText);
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
    if (!collected.isStopped()) addAttributeNames(position, resultSet);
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
    return copyOf(file, tagText).findElementAt(start + 1);
  }

  /**
   * The file's copy with another text, remembering the file as its original; of a file with several PSI trees (Markdown
   * with its HTML), a copy of the whole view, each tree remembering its original.
   */
  private static PsiFile copyOf(PsiFile file, String text) {
    if (file.getViewProvider() instanceof MultiplePsiFilesPerDocumentFileViewProvider view) {
      FileViewProvider copyView = view.createCopy(new LightVirtualFile(file.getName(), file.getFileType(), text));
      for (PsiFile layer : copyView.getAllFiles()) {
        if (layer instanceof PsiFileImpl impl) impl.setOriginalFile(view.getPsi(layer.getLanguage()));
      }
      return copyView.getPsi(file.getLanguage());
    }
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(), text, false, true);
    if (copy instanceof PsiFileImpl impl) impl.setOriginalFile(file);
    return copy;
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
    if (tag.getParentTag() == null) addRootElementNames(tag, names);
    resultSet.addAllElements(inText ? names.stream().map(TagInText::new).toList() : names);
  }

  /**
   * At a root tag, the host's own names besides: the root elements of the schemas of the namespaces that the registered
   * schema providers offer for the file (a schema from a provider, else from the registered resources).
   */
  private static void addRootElementNames(XmlTag tag, List<LookupElement> names) {
    if (!(tag.getContainingFile() instanceof XmlFile file)) return;
    java.util.Set<String> offered = new java.util.HashSet<>();
    for (LookupElement name : names) offered.add(name.getLookupString());
    for (XmlSchemaProvider provider : XmlSchemaProvider.EP_NAME.getExtensionList()) {
      if (!provider.isAvailable(file)) continue;
      for (String namespace : provider.getAvailableNamespaces(file, null)) {
        XmlFile schema = XmlSchemaProvider.findSchema(namespace, null, file);
        if (schema == null) schema = XmlUtil.findXmlFile(file, ExternalResourceManager.getInstance().getResourceLocation(namespace, file.getProject()));
        if (schema == null || !(schema.getDocument().getMetaData() instanceof XmlNSDescriptor ns)) continue;
        for (XmlElementDescriptor root : ns.getRootElementsDescriptors(schema.getDocument())) {
          if (offered.add(root.getName())) names.add(LookupElementBuilder.create(root.getName()).withInsertHandler(XmlTagInsertHandler.INSTANCE));
        }
      }
    }
  }

  /** At the name of an attribute being typed, the host's XML completion: the attributes the tag's descriptor declares that it lacks. */
  private static void addAttributeNames(PsiElement position, CompletionResultSet resultSet) {
    if (!(position.getParent() instanceof XmlAttribute attribute) || attribute.getFirstChild() != position
        || !(attribute.getParent() instanceof XmlTag tag)) return;
    XmlElementDescriptor descriptor = tag.getDescriptor();
    if (descriptor == null) return;
    for (XmlAttributeDescriptor declared : descriptor.getAttributesDescriptors(tag)) {
      if (tag.getAttribute(declared.getName()) == null) resultSet.addElement(LookupElementBuilder.create(declared.getName()).withInsertHandler(ATTRIBUTE_VALUE));
    }
  }

  /** A chosen attribute name gets its value's quotes, the caret between them. */
  private static final InsertHandler<LookupElement> ATTRIBUTE_VALUE = (context, item) -> {
    if (context.getDocument().getText().startsWith("=", context.getTailOffset())) return;
    context.getDocument().insertString(context.getTailOffset(), "=\"\"");
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset() + 2);
  };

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
    com.intellij.lang.Language language = PsiUtilCore.getLanguageAtOffset(file, offset);
    int start = offset - prefix.length();
    editor.getDocument().replaceString(start, offset, item.getLookupString());
    int tail = start + item.getLookupString().length();
    editor.getCaretModel().moveToOffset(tail);
    com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).commitDocument(editor.getDocument());
    item.handleInsert(new InsertionContext(editor, file.getViewProvider().getPsi(language), completionChar, start, tail));
  }
}
