// Stand-in for the host platform's StringPattern: conditions on a string.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  protected StringPattern() {
    super(String.class);
  }

  public StringPattern startsWith(String prefix) {
    return with(new PatternCondition<String>("startsWith") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.startsWith(prefix);
      }
    });
  }

  public StringPattern endsWith(String suffix) {
    return with(new PatternCondition<String>("endsWith") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.endsWith(suffix);
      }
    });
  }

  public StringPattern contains(String part) {
    return with(new PatternCondition<String>("contains") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.contains(part);
      }
    });
  }

  public StringPattern matches(String regex) {
    return with(new PatternCondition<String>("matches") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.matches(regex);
      }
    });
  }
}
