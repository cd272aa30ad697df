// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The platform's project messages.
package com.intellij.openapi.project;

import java.util.HashMap;
import java.util.Map;

public class ProjectBundle {
  private static final Map<String, String> ourMessages = new HashMap<String, String>();

  static {
    ourMessages.put("module.libraries.javadoc.url.button", "Specify Documentation URL...");
  }

  public static String message(String key, Object... params) {
    // Keys other than the one put above come back as the key itself.
    String message = ourMessages.get(key);
    return message != null ? java.text.MessageFormat.format(message, params) : key;
  }
}
