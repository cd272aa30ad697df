// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Delivers each message synchronously to the handlers subscribed to its topic, in subscription order.
package com.intellij.util.messages.impl;

import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MessageBusImpl implements MessageBus {
  private final List<Object[]> mySubscriptions = new ArrayList<Object[]>();

  public MessageBusConnection connect() {
    return new MessageBusConnection() {
      private final List<Object[]> myOwn = new ArrayList<Object[]>();

      public <L> void subscribe(Topic<L> topic, L handler) {
        Object[] subscription = {topic, handler};
        myOwn.add(subscription);
        synchronized (mySubscriptions) {
          mySubscriptions.add(subscription);
        }
      }

      public void disconnect() {
        synchronized (mySubscriptions) {
          mySubscriptions.removeAll(myOwn);
        }
      }
    };
  }

  /**
   * Only handlers subscribed on this bus get the message, unlike the platform's bus, which also
   * passes it to child buses as the topic's broadcast direction says.
   */
  public <L> L syncPublisher(final Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      List<Object> handlers = new ArrayList<Object>();
      synchronized (mySubscriptions) {
        for (Object[] each : mySubscriptions) {
          if (each[0] == topic) handlers.add(each[1]);
        }
      }
      for (Object handler : handlers) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    }));
  }
}
