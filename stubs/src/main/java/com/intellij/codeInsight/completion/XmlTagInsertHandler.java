// Stand-in for the host platform's XmlTagInsertHandler: completes an inserted tag name into a tag (closing it).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class XmlTagInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlTagInsertHandler INSTANCE = new XmlTagInsertHandler();

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    int offset = context.getTailOffset();
    String name = item.getLookupString();
    context.getDocument().insertString(offset, "></" + name + ">");
    context.getEditor().getCaretModel().moveToOffset(offset + 1);
  }
}
