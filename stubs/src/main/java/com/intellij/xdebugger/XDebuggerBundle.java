// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The platform's debugger texts this project shows.
package com.intellij.xdebugger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class XDebuggerBundle {
  private static final Map<String, String> ourMessages = new HashMap<String, String>();
  static {
    ourMessages.put("debugger.state.message.connecting", "Connecting");
    ourMessages.put("debugger.state.message.connected", "Connected");
    ourMessages.put("debugger.state.message.disconnected", "Disconnected");
  }

  public static String message(String key, Object... params) {
    String text = ourMessages.get(key);
    return text == null ? key : MessageFormat.format(text, params);
  }
}
