// Stand-in for the text library's Porter stemmer: reduces an English word to its stem by Porter's suffix-stripping steps.
package ai.grazie.nlp.stemmer;

public class PorterStemmer {

  /** Stems one word; holds no state between calls, so one instance may serve several threads. */
  public String stem(String word) {
    if (word == null || word.length() <= 2) return word;
    for (int i = 0; i < word.length(); i++) {
      char c = word.charAt(i);
      if (c < 'a' || c > 'z') return word; // only lowercase ASCII words are stemmed
    }
    Word w = new Word(word);
    w.step1a();
    w.step1b();
    w.step1c();
    w.step2();
    w.step3();
    w.step4();
    w.step5();
    return w.toString();
  }

  private static final class Word {
    private final StringBuilder b;

    Word(String s) {
      b = new StringBuilder(s);
    }

    @Override
    public String toString() {
      return b.toString();
    }

    private boolean isConsonant(int i) {
      char c = b.charAt(i);
      switch (c) {
        case 'a': case 'e': case 'i': case 'o': case 'u':
          return false;
        case 'y':
          return i == 0 || !isConsonant(i - 1);
        default:
          return true;
      }
    }

    /** m of the first {@code len} letters: the number of vowel-consonant sequences in [C](VC)^m[V]. */
    private int measure(int len) {
      int i = 0;
      while (i < len && isConsonant(i)) i++;
      int m = 0;
      while (i < len) {
        while (i < len && !isConsonant(i)) i++;
        if (i >= len) break;
        while (i < len && isConsonant(i)) i++;
        m++;
      }
      return m;
    }

    private boolean hasVowel(int len) {
      for (int i = 0; i < len; i++) if (!isConsonant(i)) return true;
      return false;
    }

    /** Ends in a double consonant among the first {@code len} letters. */
    private boolean doubleConsonant(int len) {
      return len >= 2 && b.charAt(len - 1) == b.charAt(len - 2) && isConsonant(len - 1);
    }

    /** The first {@code len} letters end consonant-vowel-consonant, the last not w, x or y. */
    private boolean cvc(int len) {
      if (len < 3 || !isConsonant(len - 1) || isConsonant(len - 2) || !isConsonant(len - 3)) return false;
      char c = b.charAt(len - 1);
      return c != 'w' && c != 'x' && c != 'y';
    }

    private boolean endsWith(String suffix) {
      int n = b.length(), k = suffix.length();
      return n >= k && b.substring(n - k).equals(suffix);
    }

    private int stemLength(String suffix) {
      return b.length() - suffix.length();
    }

    private void replaceEnd(String suffix, String replacement) {
      b.setLength(stemLength(suffix));
      b.append(replacement);
    }

    /** Replaces the first suffix of the list that ends the word, when its stem has m > minMeasure. */
    private void replaceIfMeasure(String[][] rules, int minMeasure) {
      for (String[] rule : rules) {
        if (endsWith(rule[0])) {
          if (measure(stemLength(rule[0])) > minMeasure) replaceEnd(rule[0], rule[1]);
          return;
        }
      }
    }

    void step1a() {
      if (endsWith("sses")) replaceEnd("sses", "ss");
      else if (endsWith("ies")) replaceEnd("ies", "i");
      else if (endsWith("ss")) { /* stays */ }
      else if (endsWith("s")) replaceEnd("s", "");
    }

    void step1b() {
      if (endsWith("eed")) {
        if (measure(stemLength("eed")) > 0) replaceEnd("eed", "ee");
        return;
      }
      String removed = null;
      if (endsWith("ed") && hasVowel(stemLength("ed"))) removed = "ed";
      else if (endsWith("ing") && hasVowel(stemLength("ing"))) removed = "ing";
      if (removed == null) return;
      replaceEnd(removed, "");
      if (endsWith("at")) replaceEnd("at", "ate");
      else if (endsWith("bl")) replaceEnd("bl", "ble");
      else if (endsWith("iz")) replaceEnd("iz", "ize");
      else if (doubleConsonant(b.length())) {
        char last = b.charAt(b.length() - 1);
        if (last != 'l' && last != 's' && last != 'z') b.setLength(b.length() - 1);
      }
      else if (measure(b.length()) == 1 && cvc(b.length())) b.append('e');
    }

    void step1c() {
      if (endsWith("y") && hasVowel(stemLength("y"))) replaceEnd("y", "i");
    }

    private static final String[][] STEP2 = {
      {"ational", "ate"}, {"tional", "tion"}, {"enci", "ence"}, {"anci", "ance"}, {"izer", "ize"},
      {"abli", "able"}, {"alli", "al"}, {"entli", "ent"}, {"eli", "e"}, {"ousli", "ous"},
      {"ization", "ize"}, {"ation", "ate"}, {"ator", "ate"}, {"alism", "al"}, {"iveness", "ive"},
      {"fulness", "ful"}, {"ousness", "ous"}, {"aliti", "al"}, {"iviti", "ive"}, {"biliti", "ble"},
    };

    static {
      // the longest matching suffix wins: "ational" before "tional", "ization" before "ation"
      java.util.Arrays.sort(STEP2, (x, y) -> y[0].length() - x[0].length());
    }

    void step2() {
      replaceIfMeasure(STEP2, 0);
    }

    private static final String[][] STEP3 = {
      {"icate", "ic"}, {"ative", ""}, {"alize", "al"}, {"iciti", "ic"}, {"ical", "ic"}, {"ful", ""}, {"ness", ""},
    };

    void step3() {
      replaceIfMeasure(STEP3, 0);
    }

    private static final String[] STEP4 = {
      "ement", "ance", "ence", "able", "ible", "ment", "ant", "ent", "ism", "ate", "iti", "ous", "ive", "ize",
      "ion", "al", "er", "ic", "ou",
    };

    void step4() {
      for (String suffix : STEP4) {
        if (!endsWith(suffix)) continue;
        int len = stemLength(suffix);
        if (measure(len) <= 1) return;
        if (suffix.equals("ion") && !(len > 0 && (b.charAt(len - 1) == 's' || b.charAt(len - 1) == 't'))) return;
        b.setLength(len);
        return;
      }
    }

    void step5() {
      if (endsWith("e")) {
        int len = stemLength("e");
        int m = measure(len);
        if (m > 1 || (m == 1 && !cvc(len))) b.setLength(len);
      }
      if (measure(b.length()) > 1 && doubleConsonant(b.length()) && b.charAt(b.length() - 1) == 'l') {
        b.setLength(b.length() - 1);
      }
    }
  }
}
