// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.messages;

public interface MessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
