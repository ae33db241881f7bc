// Stand-in for the host platform's LangDataKeys: data keys of language features (the common ones included).
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformDataKeys {
}
