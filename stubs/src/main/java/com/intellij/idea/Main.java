// Stand-in for the IDE platform's launcher. It reads the plug-in descriptor META-INF/plugin.xml,
// creates the application with the components registered there, runs the product's license check
// as the platform does before its window opens, and only when the check goes on (the start-up
// action's proceed()) carries out the command line's request.
package com.intellij.idea;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class Main {
  private static final String LICENSE_MANAGER = "com.intellij.ide.license.LicenseManager";
  private static final String USAGE = "usage: Main open FILE | register";

  public static void main(final String[] args) throws Exception {
    // Output going to a file is written at its end (O_APPEND on the file description the launcher shares
    // with its caller), so that what the applications it starts append there (the open stand-in's)
    // stays, as through a pipe, and so does what the caller writes there after it.
    for (int fd = 1; fd <= 2; fd++) {
      if (!new File("/proc/self/fd/" + fd).isFile()) continue;
      com.sun.jna.Function fcntl = com.sun.jna.NativeLibrary.getInstance("c").getFunction("fcntl");
      fcntl.invokeInt(new Object[]{fd, 4 /* F_SETFL */, fcntl.invokeInt(new Object[]{fd, 3 /* F_GETFL */}) | 02000 /* O_APPEND */});
    }
    if (args.length == 0 || !(Arrays.asList("open", "register").contains(args[0]) || EditorCommands.accepts(args) || NavigationCommands.accepts(args) || ActionCommand.accepts(args) || RunCommands.accepts(args) || DebugCommand.accepts(args) || ProducerCommand.accepts(args) || SettingsCommand.accepts(args) || ShellCommands.accepts(args)) ||
        (args[0].equals("open") && args.length < 2)) {
      System.err.println(USAGE + EditorCommands.USAGE + NavigationCommands.USAGE + ActionCommand.USAGE + RunCommands.USAGE + DebugCommand.USAGE + ProducerCommand.USAGE + SettingsCommand.USAGE + ShellCommands.USAGE);
      System.exit(2);
    }
    final ApplicationImpl application = createApplication(PluginDescriptor.getInstance());
    ApplicationManager.setApplication(application);
    application.initComponents();
    com.intellij.openapi.keymap.impl.KeymapManagerImpl.getInstance();

    final Class<?> managerClass = Class.forName(LICENSE_MANAGER);
    final Object licenseManager = application.getComponent(managerClass);
    if (licenseManager == null) throw new IllegalStateException("The plug-in descriptor registers no " + LICENSE_MANAGER);
    Class<?> actionClass = Class.forName(LICENSE_MANAGER + "$StartupAction");
    Object action = Proxy.newProxyInstance(Main.class.getClassLoader(), new Class[]{actionClass}, (proxy, method, methodArgs) -> {
      switch (method.getName()) {
        case "proceed":
          runRequest(args, licenseManager);
          SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> application.exit(true, false)));
          return null;
        case "cancel":
          System.err.println("Start cancelled");
          System.exit(1);
          return null;
        case "hashCode":
          return System.identityHashCode(proxy);
        case "equals":
          return proxy == methodArgs[0];
        default:
          return "StartupAction";
      }
    });
    Method startUp = managerClass.getMethod("startUp", actionClass);
    startUp.invoke(licenseManager, action);
  }

  static ApplicationImpl createApplication(PluginDescriptor descriptor) throws Exception {
    ApplicationImpl application = new ApplicationImpl();
    for (Element component : descriptor.getComponents("application-components")) {
      Object implementation = PluginDescriptor.instantiate(PluginDescriptor.text(component, "implementation-class"));
      String interfaceName = PluginDescriptor.text(component, "interface-class");
      application.registerComponent(interfaceName == null ? implementation.getClass() : Class.forName(interfaceName), implementation);
    }
    return application;
  }

  private static void runRequest(String[] args, Object licenseManager) throws Exception {
    if (args[0].equals("register")) {
      licenseManager.getClass().getMethod("register").invoke(licenseManager);
      return;
    }
    if (EditorCommands.accepts(args)) {
      new EditorCommands(System.out).run(args);
      return;
    }
    if (NavigationCommands.accepts(args)) {
      new NavigationCommands(System.out).run(args);
      return;
    }
    if (SettingsCommand.accepts(args)) {
      new SettingsCommand(System.out).run(args);
      return;
    }
    if (ShellCommands.accepts(args)) {
      new ShellCommands(System.out).run(args);
      return;
    }
    if (ActionCommand.accepts(args)) {
      new ActionCommand(System.out).run(args);
      return;
    }
    if (RunCommands.accepts(args)) {
      new RunCommands(System.out).run(args);
      return;
    }
    if (ProducerCommand.accepts(args)) { new ProducerCommand(System.out).run(args); return; }
    if (DebugCommand.accepts(args)) {
      new DebugCommand(System.out).run(args);
      return;
    }
    File file = new File(args[1]);
    if (!file.exists()) {
      System.out.println("No such file: " + file);
      return;
    }
    if (OpenProjectCommand.accepts(file)) {
      new OpenProjectCommand(System.out).run(file);
      return;
    }
    System.out.println("File: " + file.getName());
    System.out.println("Path: " + file.getAbsolutePath());
    com.intellij.openapi.fileTypes.FileType type = com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
    if (!new OpenFileCommand(System.out).run(file)) {
      System.out.println(type == com.intellij.openapi.fileTypes.UnknownFileType.INSTANCE ? "File type: none registered for " + file.getName() : "File type: " + type.getName() + " (" + type.getDescription() + ")");
    }
  }
}
