// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.messages;

public interface MessageBus {
  MessageBusConnection connect();

  <L> L syncPublisher(Topic<L> topic);
}
