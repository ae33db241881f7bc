// Stand-in for the bundled Markdown plug-in's code fence injector: a fence's content takes the language its info string
// names: the first registered fence language provider's answer (<org.intellij.markdown.fenceLanguageProvider>), else a
// language whose id is the info string (any case), else the TextMate language of an installed bundle that covers it.
package org.intellij.plugins.markdown.injection;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import host.Extensions;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence;
import org.jetbrains.plugins.textmate.TextMateLanguage;
import org.jetbrains.plugins.textmate.TextMateService;

import java.util.List;

public final class CodeFenceInjector implements MultiHostInjector {
  @Override
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return List.of(MarkdownCodeFence.class);
  }

  @Override
  public void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context) {
    MarkdownCodeFence fence = (MarkdownCodeFence)context;
    String info = fence.getFenceLanguage();
    List<PsiElement> content = MarkdownCodeFence.obtainFenceContent(fence, true);
    if (info == null || info.isEmpty() || content == null) return;
    Language language = null;
    for (Object o : Extensions.instances(CodeFenceLanguageProvider.EP_NAME)) {
      if (language == null && o instanceof CodeFenceLanguageProvider provider) language = provider.getLanguageByInfoString(info);
    }
    for (Language registered : Language.getRegisteredLanguages()) {
      if (language == null && registered.getID().equalsIgnoreCase(info)) language = registered;
    }
    // Else the language of an installed TextMate bundle whose file types name the info string.
    String extension = null;
    if (language == null && TextMateService.getInstance().getLanguageDescriptorByExtension(info) != null) {
      language = TextMateLanguage.LANGUAGE;
      extension = info;
    }
    if (language == null) return;
    int start = fence.getTextRange().getStartOffset();
    TextRange range = new TextRange(content.get(0).getTextRange().getStartOffset() - start,
                                    content.get(content.size() - 1).getTextRange().getEndOffset() - start);
    registrar.startInjecting(language, extension).addPlace(null, null, fence, range).doneInjecting();
  }
}
