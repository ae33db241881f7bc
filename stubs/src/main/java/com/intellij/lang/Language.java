// Stand-in for the host platform's Language: a named language (with a base language and MIME types) known by its id.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> registered = new ConcurrentHashMap<>();

  /** The language every other one is a kind of. */
  public static final Language ANY = new Language("") {
  };

  private final Language baseLanguage;
  private final String id;
  private final String[] mimeTypes;

  protected Language(String id) {
    this((Language)null, id);
  }

  protected Language(String id, String... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(Language baseLanguage, String id, String... mimeTypes) {
    this.baseLanguage = baseLanguage;
    this.id = id;
    this.mimeTypes = mimeTypes;
    registered.putIfAbsent(id, this);
  }

  public static Language findLanguageByID(String id) {
    return id == null ? null : registered.get(id);
  }

  public static Collection<Language> getRegisteredLanguages() {
    return new ArrayList<>(registered.values());
  }

  public String getID() {
    return id;
  }

  public String getDisplayName() {
    return id;
  }

  public String[] getMimeTypes() {
    return mimeTypes;
  }

  public Language getBaseLanguage() {
    return baseLanguage;
  }

  /** Whether this language is {@code another} or has it among its base languages. */
  public boolean isKindOf(Language another) {
    if (another == ANY) return true;
    for (Language current = this; current != null; current = current.baseLanguage) {
      if (current.equals(another)) return true;
    }
    return false;
  }

  public boolean isKindOf(String anotherLanguageId) {
    for (Language current = this; current != null; current = current.baseLanguage) {
      if (current.id.equals(anotherLanguageId)) return true;
    }
    return false;
  }

  /** The file type registered for this language (not a secondary one), or null. */
  public LanguageFileType getAssociatedFileType() {
    List<LanguageFileType> types = FileTypeManager.getInstance().getLanguageFileTypes(this);
    return types.isEmpty() ? null : types.get(0);
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
