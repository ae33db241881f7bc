// Stand-in for the host platform's PsiParser: a language's parser, as its parser definition gives it.
package com.intellij.lang;

public interface PsiParser {
}
