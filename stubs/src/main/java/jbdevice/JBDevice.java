// Stand-in for one device of the device bridge (the device-info object libjbdevice.dylib hands to the IDE's
// observer), answering each message the IDE's AMDevice sends with real work on this machine. A folder stands for the
// device's storage, ${java.io.tmpdir}/jbdevice-SERIAL: an app bundle is installed by copying it into its Applications
// folder, and the copy's path is the bundle's path on the device. Before its debug server starts, the device mounts
// the developer disk image of its iOS version from Xcode (here: it must be there). The debug server is this
// machine's gdbserver, on a port of localhost, which runs the installed program when gdb asks (the Xcode stand-in's
// gdb-arm-apple-darwin takes "target remote-mobile" as "target extended-remote"); stopDebugserver ends it.
package jbdevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

public class JBDevice {
  private final String myName;
  private final String myVersion;
  private final String mySerialNumber;
  private final File myXcodeBase;
  private final File myApplications;
  private boolean myLocked;
  private Process myDebugserver;

  JBDevice(String name, String version, File xcodeBase) {
    myName = name;
    myVersion = version;
    mySerialNumber = UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "");
    myXcodeBase = xcodeBase;
    myApplications = new File(System.getProperty("java.io.tmpdir"), "jbdevice-" + mySerialNumber + "/Applications");
  }

  public String productVersion() {
    return myVersion;
  }

  public String serialNumber() {
    return mySerialNumber;
  }

  public String name() {
    return myName;
  }

  public String type() {
    return "iPhone";
  }

  public String description() {
    return myName + " (iOS " + myVersion + ", " + mySerialNumber + ")";
  }

  public boolean connected() {
    return true;
  }

  public synchronized boolean locked() {
    return myLocked;
  }

  public synchronized void lock() {
    myLocked = true;
  }

  public synchronized void unlock() {
    myLocked = false;
  }

  public int connect() {
    return 0;
  }

  public void disconnect() {
  }

  /**
   * The bundle of the path (the IDE's own copy, which also identifies the installed one) on the device.
   */
  private File installedBundle(String bundlePath) {
    return new File(myApplications, new File(bundlePath).getName());
  }

  public boolean installAppBundle(String bundlePath, InstallationDelegate delegate) {
    Path from = new File(bundlePath).toPath();
    Path to = installedBundle(bundlePath).toPath();
    try {
      delegate.statusUpdated("Copying " + from.getFileName(), 0);
      if (Files.exists(to)) {
        try (Stream<Path> old = Files.walk(to)) {
          for (Path each : (Iterable<Path>)old.sorted(Comparator.reverseOrder())::iterator) Files.delete(each);
        }
      }
      try (Stream<Path> files = Files.walk(from)) {
        for (Path each : (Iterable<Path>)files::iterator) {
          Files.createDirectories(to.resolve(from.relativize(each)).getParent());
          Files.copy(each, to.resolve(from.relativize(each)), StandardCopyOption.COPY_ATTRIBUTES);
        }
      }
      delegate.statusUpdated("Installed " + from.getFileName(), 100);
      return true;
    }
    catch (IOException e) {
      delegate.errorOccured("Cannot install " + bundlePath + ": " + e.getMessage());
      return false;
    }
  }

  public String bundlePathOnDevice(String bundlePath, InstallationDelegate delegate) {
    File installed = installedBundle(bundlePath);
    if (installed.isDirectory()) return installed.getPath();
    delegate.errorOccured(new File(bundlePath).getName() + " is not installed on " + myName);
    return null;
  }

  /**
   * The debug server's socket, HOST:PORT; null (the error told to the delegate) when it cannot start.
   */
  public synchronized String startDebugserverWithDelegate(InstallationDelegate delegate) {
    File image = new File(myXcodeBase, "Platforms/iPhoneOS.platform/DeviceSupport/" + myVersion + "/DeveloperDiskImage.dmg");
    if (!image.isFile()) {
      delegate.errorOccured("No developer disk image for iOS " + myVersion + ": " + image);
      return null;
    }
    try {
      // gdbserver hands the program's arguments to the shell escaped; the device starts its programs through a shell
      // that reads them again, so that the "1> FILE 2> FILE" the IDE adds sends the output to the IDE's files.
      myDebugserver = new ProcessBuilder("gdbserver", "--multi", "--once", "--wrapper", "/bin/sh", "-c", "'eval exec \"$@\"'", "sh", "--",
                                         "localhost:0").redirectErrorStream(true).start();
      BufferedReader output = new BufferedReader(new InputStreamReader(myDebugserver.getInputStream()));
      for (String line; (line = output.readLine()) != null; ) {
        if (line.startsWith("Listening on port ")) {
          Thread drain = new Thread(() -> {
            try {
              while (output.readLine() != null) ;
            }
            catch (IOException ended) {
            }
          }, "debugserver output");
          drain.setDaemon(true);
          drain.start();
          return "localhost:" + line.substring("Listening on port ".length());
        }
      }
      delegate.errorOccured("The debug server ended: exit code " + myDebugserver.waitFor());
    }
    catch (IOException | InterruptedException e) {
      delegate.errorOccured("Cannot start the debug server: " + e.getMessage());
    }
    return null;
  }

  public synchronized void stopDebugserver() {
    if (myDebugserver != null) myDebugserver.destroy();
    myDebugserver = null;
  }

  /**
   * The NSError the device's delegate gets.
   */
  public static class Error {
    private String myDescription;

    public Error initWithDescription(String description) {
      myDescription = description;
      return this;
    }

    public String localizedDescription() {
      return myDescription;
    }
  }
}
