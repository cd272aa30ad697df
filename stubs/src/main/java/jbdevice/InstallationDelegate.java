// Stand-in for the device bridge's installation delegate class (named with the IDE's prefix followed by
// InstallationDelegate): it holds the two callbacks the IDE gives and calls them with a device's progress and errors.
package jbdevice;

import com.intellij.ui.mac.foundation.Foundation;
import com.sun.jna.Callback;

import java.lang.reflect.Method;

public class InstallationDelegate {
  private Callback myStatusUpdated;
  private Callback myErrorOccured;

  public InstallationDelegate initWithStatusUpdatedCallback(Callback statusUpdated, Callback errorOccured) {
    myStatusUpdated = statusUpdated;
    myErrorOccured = errorOccured;
    return this;
  }

  void statusUpdated(String status, int percentComplete) {
    call(myStatusUpdated, Foundation.nsString(status), percentComplete);
  }

  void errorOccured(String description) {
    call(myErrorOccured, Foundation.invoke(Foundation.invoke(Foundation.getObjcClass("JBDeviceError"), "alloc"),
                                           "initWithDescription:", Foundation.nsString(description)));
  }

  /**
   * Calls the callback's one method, as a native call of its function pointer does.
   */
  private static void call(Callback callback, Object... args) {
    for (Method each : callback.getClass().getDeclaredMethods()) {
      if (each.getName().equals("callback")) {
        try {
          each.setAccessible(true);
          each.invoke(callback, args);
        }
        catch (ReflectiveOperationException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }
}
