/*
 * Application component that loads the native device library and registers Objective-C observer
 * and logger classes whose methods call back into Java. It then initializes the shared native
 * device manager with instances of those classes. Attach and detach notifications are wrapped as
 * AMDevice objects and published synchronously on DEVICE_LISTENER_TOPIC. Queries read the native
 * manager's device array, filter it by connection, type and minimum iOS version, and pick devices
 * by serial number or lock state. myDelegate holds the native manager and stays NIL when the
 * environment is headless or the library fails to load.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.util.messages.Topic;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.IOSBuildDestination;
import com.jetbrains.cidr.execution.ipcUtils.POSIXLibHandle;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AMDeviceManager implements ApplicationComponent {
  private static final Logger LOG = Logger.getInstance(AMDeviceManager.class);

  /**
   * Subscribers receive device attach and detach events on the application message bus.
   */
  public static final Topic<AMDeviceListener> DEVICE_LISTENER_TOPIC = Topic.create("Apple Mobile Devices observation", AMDeviceListener.class);

  private static AMDeviceListener getPublisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(DEVICE_LISTENER_TOPIC);
  }

  /**
   * Looks first in the user library's device support folder, then in Xcode's iPhoneOS platform
   * folder. For example, for "7.0" a missing user copy falls back to the Xcode one. When neither
   * exists, the error names the Xcode path, which was the last one tried.
   */
  @NotNull
  public static File findDeviceSupportDirectory(String iOSVersion) throws AMDeviceException {

    File res = new File(OCPathManager.getUserLibraryDir(), "/Developer/Xcode/iOS DeviceSupport/" + iOSVersion);
    if (!res.exists()) {
      res = new File(Xcode.getBaseFile(), "/Platforms/iPhoneOS.platform/DeviceSupport/" + iOSVersion);
    }

    if (res.exists()) {
      return res;
    }
    else {
      throw new AMDeviceException("Couldn't find device support directory(" + res.getAbsolutePath() + ") for selected device.\n " +
                                  "Please check device with Xcode Organizer.");
    }
  }

  private ID myDelegate = ID.NIL;

  /**
   * The callbacks are static fields so they stay reachable for JNA while native code can invoke
   * them. Their (self, selector, argument) parameters match an Objective-C method implementation.
   */
  private static final Callback DEVICE_ATTACHED = new Callback() {
    @SuppressWarnings("unused")
    public void callback(ID self, Pointer selector, ID deviceInfo) {
      // Each notification creates a new wrapper, which retains the native object. Listeners can
      // match wrappers with equals, because equals compares native references.
      final AMDevice device = new AMDevice(deviceInfo);
      getPublisher().deviceAttached(device);
    }
  };

  private static final Callback DEVICE_DETACHED = new Callback() {
    @SuppressWarnings("unused")
    public void callback(ID self, Pointer selector, ID deviceInfo) {
      final AMDevice device = new AMDevice(deviceInfo);
      getPublisher().deviceDetached(device);
    }
  };

  private static final Callback JB_DEVICE_LOG = new Callback() {

    public void callback(@SuppressWarnings("UnusedParameters") ID self,
                         @SuppressWarnings("UnusedParameters") Pointer selector,
                         ID message) {
      // Native log messages go only to the debug log.
      LOG.debug(Foundation.toStringViaUTF8(message));
    }
  };

  public void initComponent() {
    // Headless mode skips all native setup, so myDelegate stays NIL.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      return;
    }

    final POSIXLibHandle frameworkHandle = new POSIXLibHandle(OCPathManager.getBinFile("libjbdevice.dylib"));

    if (frameworkHandle.load()) {
      // Creates the observer class at runtime with two one-argument void methods ("v@") bound to
      // the Java callbacks; the methods are added before the class pair is registered.
      final ID observerClass = Foundation.allocateObjcClassPair(Foundation.getObjcClass("NSObject"), "JBDeviceManagerObserver");
      Foundation.addMethod(observerClass, Foundation.createSelector("deviceAttached:"), DEVICE_ATTACHED, "v@");
      Foundation.addMethod(observerClass, Foundation.createSelector("deviceDetached:"), DEVICE_DETACHED, "v@");
      Foundation.registerObjcClassPair(observerClass);

      final ID broadcaster = Foundation.invoke(Foundation.invoke(observerClass, "alloc"), "init");

      final ID loggerClass = Foundation.allocateObjcClassPair(Foundation.getObjcClass("NSObject"), "JBDeviceLogger");
      Foundation.addMethod(loggerClass, Foundation.createSelector("jbDeviceLog:"), JB_DEVICE_LOG, "v@");
      Foundation.registerObjcClassPair(loggerClass);

      final ID logger = Foundation.invoke(Foundation.invoke(loggerClass, "alloc"), "init");


      // The shared native manager; all later queries send their messages to it.
      myDelegate = Foundation.invoke("JBDeviceManager", "shared");

      final ID err = Foundation.invoke(myDelegate, "initializeWithXcodebase:observer:logger:",
                                       Foundation.nsString(Xcode.getBasePath()), broadcaster, logger);

      // A nonzero result from initialization is only logged; the component stays in place.
      if (err.intValue() != 0) {
        LOG.error("Couldn't subscribe to device notifications");
      }
    }
    else {
      // dlerror gives the loader's reason why the library failed to load.
      LOG.error(POSIXLibHandle.dlerror());
    }
  }

  public void disposeComponent() {

  }

  @NotNull
  public String getComponentName() {
    return AMDeviceManager.class.getName();
  }

  @NotNull
  public static AMDeviceManager getInstance() {
    return ApplicationManager.getApplication().getComponent(AMDeviceManager.class);
  }

  @Nullable
  public AMDevice getDevice(String serialNumber) {
    for (AMDevice device : getConnectedDevices()) {
      if (device.getSerialNumber().equals(serialNumber)) {
        return device;
      }
    }
    return null;
  }

  @Nullable
  public AMDevice getFirstSuitableDevice(@NotNull IOSBuildDestination.Device.Type type, String deploymentTarget) {
    for (AMDevice device : getConnectedDevices(type, deploymentTarget)) {
      if (!device.isLocked()) {
        return device;
      }
    }
    return null;
  }

  @Nullable
  public String lastNativeError() {
    final Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();

    try {
      ID status = Foundation.invoke(myDelegate, "status");
      if (status.equals(ID.NIL)) {
        return null;
      }

      ID err = new Foundation.NSDictionary(status).get("Error");
      if (err.equals(ID.NIL)) {
        return null;
      }

      return Foundation.toStringViaUTF8(err);
    }
    finally {
      pool.drain();
    }
  }

  public List<AMDevice> getConnectedDevices() {
    return getConnectedDevices(IOSBuildDestination.Device.Type.UNIVERSAL, null);
  }

  /**
   * UNIVERSAL accepts every device type, and a null minVersion skips the version check. Wrappers
   * created inside the pool survive its drain because each AMDevice retains its native object.
   */
  public List<AMDevice> getConnectedDevices(@NotNull IOSBuildDestination.Device.Type type, @Nullable String minVersion) {
    final Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();

    try {
      final List<AMDevice> result = new ArrayList<AMDevice>();

      Foundation.NSArray devices = new Foundation.NSArray(Foundation.invoke(myDelegate, "devices"));
      int count = devices.count();

      for (int i = 0; i < count; i++) {
        final AMDevice device = new AMDevice(devices.at(i));
        if (device.isConnected() && (type == IOSBuildDestination.Device.Type.UNIVERSAL || type == device.getDeviceType())) {
          if (minVersion == null) {
            result.add(device);
          }
          else {
            if (isProductVersionNewer(minVersion, device)) {
              result.add(device);
            }
          }
        }
      }
      return result;
    }
    finally {
      pool.drain();
    }
  }

  /**
   * Returns true when the device version is at least minVersion, equality included, and also when
   * minVersion is null. For minVersion "6.0" and device "7.0.3", compareVersionNumbers returns a
   * negative value, so the result is true. The captured group of the first match is what gets
   * compared; an empty product version matches nothing and gives false.
   */
  public static boolean isProductVersionNewer(String minVersion, AMDevice device) {
    if (minVersion == null) return true;
    final String productVersion = device.getProductVersion();
    final List<String> matches = StringUtil.findMatches(productVersion, Pattern.compile("(.+) *(\\(.+\\))*"));
    if (!matches.isEmpty()) {
      final String productMajorVersion = matches.get(0);
      return StringUtil.compareVersionNumbers(minVersion, productMajorVersion) <= 0;
    }
    return false;
  }
}
