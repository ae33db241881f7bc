// Stand-in for the host platform's UniqueNameGenerator: makes a name unique among existing ones by adding a number.
package com.intellij.util.text;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class UniqueNameGenerator {
  private final Set<String> existingNames = new HashSet<>();

  public void addExistingName(String name) {
    existingNames.add(name);
  }

  public boolean isUnique(String name) {
    return !existingNames.contains(name);
  }

  /** A unique name made from {@code original}; it is then counted as existing. */
  public String generateUniqueName(String original) {
    String result = generateUniqueName(original, this::isUnique);
    existingNames.add(result);
    return result;
  }

  public String generateUniqueName(String original, String prefix, String suffix) {
    String result = generateUniqueName(prefix + original + suffix, this::isUnique);
    existingNames.add(result);
    return result;
  }

  /** {@code prefix + original + suffix}, or with {@code beforeNumber + N + afterNumber} (N = 1, 2, ...) after the original while that is taken; the result is then counted as existing. */
  public String generateUniqueName(String original, String prefix, String suffix, String beforeNumber, String afterNumber) {
    String result = prefix + original + suffix;
    for (int i = 1; !isUnique(result); i++) result = prefix + original + beforeNumber + i + afterNumber + suffix;
    existingNames.add(result);
    return result;
  }

  public static String generateUniqueName(String defaultName, Collection<String> existingNames) {
    return generateUniqueName(defaultName, name -> !existingNames.contains(name));
  }

  /** {@code defaultName} when it is unique, else {@code defaultName1}, {@code defaultName2}, ... */
  public static String generateUniqueName(String defaultName, Predicate<? super String> validator) {
    if (validator.test(defaultName)) return defaultName;
    for (int i = 1; ; i++) {
      String candidate = defaultName + i;
      if (validator.test(candidate)) return candidate;
    }
  }

  public static String generateUniqueName(String defaultName, String prefix, String suffix, Collection<String> existingNames) {
    return generateUniqueName(prefix + defaultName + suffix, existingNames);
  }
}
