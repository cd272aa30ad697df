/*
 * Wraps a native Objective-C device object, reached through the Foundation bridge, and exposes its
 * properties, app installation, debug server control, a lock flag and connection. The wrapper
 * retains the native object when constructed and releases it when finalized, so it can outlive the
 * autorelease pool it came from. Most native calls run inside their own autorelease pool, which is
 * drained before returning, and results are first converted to Java strings or booleans. Failing
 * calls report through a delegate whose error callback stores a retained NSError in a Ref.
 * throwNSError then turns that error into an AMDeviceException and releases it.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.util.Ref;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.jetbrains.cidr.execution.IOSBuildDestination;
import com.sun.jna.Callback;

import org.jetbrains.annotations.NotNull;

public class AMDevice {
  /**
   * Retained native device object. Equality and hashing use this reference, so two wrappers of the
   * same native object are equal.
   */
  private ID myJbDeviceInfo;

  /**
   * Delegate for calls that only report errors; status updates go to a callback that ignores them.
   */
  private static ID createAppInstallationDelegate(final Callback errorCallback) {
    return createAppInstallationDelegate(new Callback() {
      @SuppressWarnings("unused")
      public void callback(ID status, int percentComplete) {
        // do nothing
      }
    }, errorCallback);
  }

  /**
   * Builds the native delegate from the two JNA callbacks. The autorelease ties the delegate's
   * life to the caller's pool, so it must be used before that pool drains.
   */
  private static ID createAppInstallationDelegate(final Callback statusCallback,
                                                  final Callback errorCallback) {
    return Foundation.invoke(
      Foundation.invoke(
        Foundation.invoke(
          Foundation.getObjcClass("AppCodeInstallationDelegate"),
          "alloc"),
        "initWithStatusUpdatedCallback:errorOccuredCallback:",
        statusCallback, errorCallback),
      "autorelease");
  }

  /**
   * Retains the reported error and stores it in the Ref; throwNSError later reads its description
   * and releases that retain.
   */
  private static Callback createErrorCallback(final Ref<ID> nsError) {
    return new Callback() {
      @SuppressWarnings("unused")
      public void callback(ID error) {
        nsError.set(Foundation.invoke(error, "retain"));
      }
    };
  }

  /**
   * Each status update closes the listener's previous stage and opens a new one named after the
   * status string.
   */
  private static Callback createStatusUpdateCallback(final AMDeviceProgressListener listener) {
    final Callback statusCallback = new Callback() {
      @SuppressWarnings("unused")
      public void callback(ID status, int percentComplete) {
        listener.endStage(true, percentComplete / 100);
        listener.beginStage(Foundation.toStringViaUTF8(status));
      }
    };
    return statusCallback;
  }

  /**
   * Only an exact "iPad" type string maps to IPAD; anything else, including null, is treated as
   * IPHONE.
   */
  public IOSBuildDestination.Device.Type getDeviceType() {
    return "iPad".equals(getType())
                           ? IOSBuildDestination.Device.Type.IPAD
                           : IOSBuildDestination.Device.Type.IPHONE;
  }

  /**
   * Takes its own retain so the wrapper stays valid after the pool that supplied jbDeviceInfo is
   * drained; finalize balances it.
   */
  @SuppressWarnings("AssignmentToNull")
  public AMDevice(ID jbDeviceInfo) {
    myJbDeviceInfo = Foundation.invoke(jbDeviceInfo, "retain");
  }

  public String getProductVersion() {
    // The local pool frees objects autoreleased by the call, and the value is converted to a Java
    // string before the drain.
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    final String version = Foundation.toStringViaUTF8(Foundation.invoke(myJbDeviceInfo, "productVersion"));
    pool.drain();
    return version;
  }

  public String getSerialNumber() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    final String serialNumber = Foundation.toStringViaUTF8(Foundation.invoke(myJbDeviceInfo, "serialNumber"));
    pool.drain();
    return serialNumber;
  }

  public String getName() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    final String name = Foundation.toStringViaUTF8(Foundation.invoke(myJbDeviceInfo, "name"));
    pool.drain();
    return name;
  }

  public String getType() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    String s = Foundation.toStringViaUTF8(Foundation.invoke(myJbDeviceInfo, "type"));
    pool.drain();
    return s;
  }

  /**
   * A missing error (null or NIL) yields the generic "Unknown device error" message. Otherwise the
   * message is read before releasing the retain taken by the error callback, because the object
   * may be freed by that release.
   */
  private static void throwNSError(ID errorToThrow) throws AMDeviceException {
    if (errorToThrow == null || ID.NIL.equals(errorToThrow)) {
      throw new AMDeviceException((String)null);
    }
    else {
      AMDeviceException exception = new AMDeviceException(errorToThrow);
      Foundation.invoke(errorToThrow, "release");
      throw exception;
    }
  }

  public void installAppBundle(String packagePath, AMDeviceProgressListener listener) throws AMDeviceException {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      final Ref<ID> nsError = Ref.create(null);
      final Callback statusCallback = createStatusUpdateCallback(listener);
      final Callback errorCallback = createErrorCallback(nsError);
      final ID delegate = createAppInstallationDelegate(statusCallback, errorCallback);
      // The native method returns a BOOL, read here from its low byte; zero means failure.
      final ID ok = Foundation.invoke(myJbDeviceInfo, "installAppBundle:delegate:", Foundation.nsString(packagePath), delegate);

      if (ok.byteValue() == 0) {
        throwNSError(nsError.get());
      }
    }
    finally {
      // Draining in finally also frees the autoreleased delegate when the install throws.
      pool.drain();
    }
  }

  @NotNull
  public String getBundlePathOnDevice(String identifierOfInstalledBundle) throws AMDeviceException {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      final Ref<ID> nsError = Ref.create(null);
      final Callback errorCallback = createErrorCallback(nsError);
      final ID delegate = createAppInstallationDelegate(errorCallback);
      // A NIL path signals failure, and the details are expected in nsError through the error
      // callback.
      final ID devicePath = Foundation.invoke(myJbDeviceInfo, "bundlePathOnDevice:delegate:", Foundation.nsString(identifierOfInstalledBundle), delegate);
      if (devicePath.equals(ID.NIL)) {
        throwNSError(nsError.get());
      }
      return Foundation.toStringViaUTF8(devicePath);
    }
    finally {
      pool.drain();
    }
  }

  @NotNull
  public String startDebugserver() throws AMDeviceException {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      final Ref<ID> nsError = Ref.create(null);
      final Callback errorCallback = createErrorCallback(nsError);
      final ID delegate = createAppInstallationDelegate(errorCallback);
      // On success the result is returned as a string; NIL means failure.
      final ID res = Foundation.invoke(myJbDeviceInfo, "startDebugserverWithDelegate:", delegate);
      if (res.equals(ID.NIL)) {
        throwNSError(nsError.get());
      }
      return Foundation.toStringViaUTF8(res);
    }
    finally {
      pool.drain();
    }
  }

  public void stopDebugserver() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    Foundation.invoke(myJbDeviceInfo, "stopDebugserver");
    pool.drain();
  }

  public boolean isConnected() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    // A nonzero BOOL byte means true.
    final boolean connected = Foundation.invoke(myJbDeviceInfo, "connected").byteValue() != 0;
    pool.drain();
    return connected;
  }

  public boolean isLocked() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    final boolean locked = Foundation.invoke(myJbDeviceInfo, "locked").byteValue() != 0;
    pool.drain();
    return locked;
  }

  public void lock() throws AMDeviceException {
    // An already locked device is reported as busy instead of being locked again.
    if (isLocked()) {
      throw new AMDeviceBusyException(this);
    }

    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    Foundation.invoke(myJbDeviceInfo, "lock");
    pool.drain();
  }

  public void unlock() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    Foundation.invoke(myJbDeviceInfo, "unlock");
    pool.drain();
  }

  @Override
  public String toString() {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    final String description = Foundation.toStringViaUTF8(Foundation.invoke(myJbDeviceInfo, "description"));
    pool.drain();
    // Falls back to "UNKNOWN " plus the native reference when no description string is available.
    return description != null ? description : "UNKNOWN " + myJbDeviceInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AMDevice device = (AMDevice)o;

    if (!myJbDeviceInfo.equals(device.myJbDeviceInfo)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myJbDeviceInfo.hashCode();
  }

  /**
   * Releases the retain taken in the constructor.
   */
  @Override
  protected void finalize() throws Throwable {
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    Foundation.invoke(myJbDeviceInfo, "release");
    pool.drain();
  }

  public void connect() throws AMDeviceException {
    final ID connect = Foundation.invoke(myJbDeviceInfo, "connect");
    // The native connect result is read as an integer status, and any nonzero value is treated as
    // not connected.
    int err = connect.intValue();
    if (err != 0) {
      throw new AMDeviceIsNotConnectedException(this);
    }
  }

  public void disconnect() {
    Foundation.invoke(myJbDeviceInfo, "disconnect");
  }
}
