// Stand-in for the host platform's @SubTagsList: a DOM collection made of several sub-tag names; on an add method, tagName says which to add.
package com.intellij.util.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubTagsList {
  String[] value();

  String tagName() default "";
}
