// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Storage {
  String file();

  StorageScheme scheme() default StorageScheme.DEFAULT;
}
