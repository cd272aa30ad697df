// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.openapi.util.Key;

public class RunContentManagerImpl {
  public static final Key<Boolean> ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY = Key.create("ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY");
}
