// Stand-in for the host platform's @Service: marks a light service, created on first request at the given level(s).
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  /** No level means an application-level service. */
  Level[] value() default {};

  enum Level { APP, PROJECT }
}
