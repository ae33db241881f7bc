// Stand-in for the host platform's @Storage: the file a persisted component is kept in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String value() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;

  boolean deprecated() default false;

  StorageScheme scheme() default StorageScheme.DEFAULT;
}
