// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.messages;

public class Topic<T> {
  private final String myDisplayName;
  private final Class<T> myListenerClass;

  public Topic(String displayName, Class<T> listenerClass) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
    return new Topic<L>(displayName, listenerClass);
  }

  public Class<T> getListenerClass() {
    return myListenerClass;
  }

  public String toString() {
    return myDisplayName;
  }
}
