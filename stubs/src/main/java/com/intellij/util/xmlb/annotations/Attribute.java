// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Attribute {
  String value() default "";
}
