// Stand-in for the device bridge (the native library libjbdevice.dylib in the IDE's bin) and its manager class
// JBDeviceManager, reached through Foundation's messages where there is no Objective-C runtime. There is no USB here:
// initializeWithXcodebase:observer:logger: attaches one stand-in device (JBDevice) through the observer when the
// system property jbdevice names it with its iOS version, as NAME,VERSION (e.g. -Djbdevice=iPhone,6.1).
package jbdevice;

import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JBDeviceManager {
  private static final JBDeviceManager ourShared = new JBDeviceManager();

  private final List<JBDevice> myDevices = new ArrayList<JBDevice>();

  /**
   * The bridge's Objective-C class of the name, or null: the manager, the device's error and the installation
   * delegate, whose name is the IDE's prefix followed by InstallationDelegate.
   */
  public static Class<?> classNamed(String name) {
    if (name.equals("JBDeviceManager")) return JBDeviceManager.class;
    if (name.equals("JBDeviceError")) return JBDevice.Error.class;
    if (name.endsWith("InstallationDelegate")) return InstallationDelegate.class;
    return null;
  }

  public static JBDeviceManager shared() {
    return ourShared;
  }

  /**
   * 0: the device notifications are subscribed to.
   */
  public synchronized int initializeWithXcodebase(String xcodeBase, ID observer, ID logger) {
    String setting = System.getProperty("jbdevice");
    if (setting != null) {
      String[] nameAndVersion = setting.split(",");
      JBDevice device = new JBDevice(nameAndVersion[0], nameAndVersion[1], new File(xcodeBase));
      myDevices.add(device);
      Foundation.invoke(logger, "jbDeviceLog:", Foundation.nsString("Attached " + device.description()));
      Foundation.invoke(observer, "deviceAttached:", device);
    }
    return 0;
  }

  public synchronized List<JBDevice> devices() {
    return new ArrayList<JBDevice>(myDevices);
  }
}
