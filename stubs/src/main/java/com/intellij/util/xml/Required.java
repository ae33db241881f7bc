// Stand-in for the host platform's @Required: the attribute or sub-tag must be present (and not empty) in the XML.
package com.intellij.util.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Required {
  boolean value() default true;

  boolean nonEmpty() default true;
}
