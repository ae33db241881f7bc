// Stand-in for the text library's language list: the natural languages a text can be in.
package ai.grazie.nlp.langs;

public enum Language {
  ENGLISH("en"), GERMAN("de"), FRENCH("fr"), SPANISH("es"), ITALIAN("it"), PORTUGUESE("pt"), RUSSIAN("ru"),
  CHINESE("zh"), JAPANESE("ja"), UNKNOWN("");

  private final String iso;

  Language(String iso) {
    this.iso = iso;
  }

  public String getIso() {
    return iso;
  }
}
