// Stand-in for the rule engine's parsed sentence: its text and the language support it was parsed with.
package ai.grazie.rules.tree;

import ai.grazie.nlp.langs.Language;

public class Tree {
  private final String text;
  private final TreeSupport support;

  public Tree(String text, Language language) {
    this.text = text;
    this.support = new TreeSupport(language);
  }

  public String getText() {
    return text;
  }

  public TreeSupport treeSupport() {
    return support;
  }

  /** What the rule engine knows about the language of a tree. */
  public static class TreeSupport {
    private final Language grazieLanguage;

    public TreeSupport(Language grazieLanguage) {
      this.grazieLanguage = grazieLanguage;
    }

    public Language getGrazieLanguage() {
      return grazieLanguage;
    }
  }
}
