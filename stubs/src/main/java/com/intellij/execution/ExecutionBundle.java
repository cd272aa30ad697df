// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The platform's texts this project shows.
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ExecutionBundle {
  private static final Map<String, String> ourMessages = new HashMap<String, String>();
  static {
    ourMessages.put("run.configuration.unnamed.name.prefix", "Unnamed");
  }

  public static String message(String key, Object... params) {
    String text = ourMessages.get(key);
    return text == null ? key : MessageFormat.format(text, params);
  }
}
