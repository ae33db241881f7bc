// Stand-in for the host platform's BundledDictionaryProvider: names dictionary files the spell checker loads.
package com.intellij.spellchecker;

public interface BundledDictionaryProvider {
  String[] getBundledDictionaries();
}
