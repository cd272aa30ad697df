/*
 * setUp gives each test a fresh config folder. Each test drives the launcher as a separate process
 * and checks what it prints and the files it writes into that config. Tests that need another
 * Xcode change the xcode.base system property for one launch and put it back in finally, so the
 * next test sees the original. The main helper runs other classes' main methods in a child JVM
 * with this classpath. It checks the file type collector and the simulator closing without going
 * through the launcher.
 */
package com.jetbrains.cidr.settings;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Xcode settings page and the product shell from the launcher: the page shows the Xcode at
 * xcode.base; the first start sets the default keymap; the usage collectors list the Xcode version
 * and SDKs in use and the debugger; the VCS root policy maps the project's folders; Show Project
 * Structure with an Xcode 3. And the two main commands on the Xcode stand-in.
 */
public class XcodeSettingsAndShellTest {
  /**
   * The folder is new for every test, so first-start behavior shows in any test that looks for it.
   */
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  /**
   * Fails on a non-zero exit, with stderr as the message. It returns the whole process so a test
   * can check both streams.
   */
  private LauncherProcess launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(myConfig, args);
    assertEquals(process.err, 0, process.exitCode);
    return process;
  }

  @Test
  public void settingsPageShowsTheXcodeAtXcodeBase() throws Exception {
    String output = launch("settings", "XcodeSettings").out;
    // The page must print the path taken from the xcode.base property, followed by the version
    // found there.
    assertTrue(output, output.contains("Dialog: Settings | Xcode\n  Xcode path:\n  " + System.getProperty("xcode.base") + "\n  Version:\n  4.6 (4H127)\n"));
  }

  @Test
  public void theColorPageShowsItsDescriptorsAndItsDemoTextColored() throws Exception {
    assertTrue(launch("settings").out.contains("\nObjective-C  (Colors & Fonts)\n"));
    String output = launch("settings", "Objective-C").out;
    for (String expected : new String[]{"Settings | Colors & Fonts | Objective-C\n  Keyword: OC.KEYWORD\n", "  Struct field: OC.STRUCT_FIELD\n",
      "Demo text:\n#import \"MyDocument.h\"\n\n#define MIN(A, B)", "  (68,75) 'typedef': [OC.KEYWORD]\n", "  (106,110) 'code': [OC.STRUCT_FIELD]\n"}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
  }

  @Test
  public void theRunConfigurationsPageShowsTheContributedOptionsAndOkAppliesThem() throws Exception {
    assertTrue(launch("settings").out.contains("\nRunConfigurations  (Run Configurations)\n"));
    // The label=true argument ticks that checkbox; the page then applies with OK, and the Applied
    // line is printed last.
    String output = launch("settings", "RunConfigurations", "Stop the running simulator session=true").out;
    assertEquals("Dialog: Settings | Run Configurations\n  [x] Stop the running simulator session\n  Buttons: OK | Cancel\nApplied: Run Configurations\n", output);
    // kept in the config folder's options/other.xml for the next start
    assertTrue(launch("settings", "RunConfigurations").out.contains("\n  [x] Stop the running simulator session\n"));
  }

  @Test
  public void xcodeBaseWithoutXcodeIsReported() throws Exception {
    String base = System.getProperty("xcode.base");
    // The config folder holds no Xcode, so it serves as an empty base.
    System.setProperty("xcode.base", myConfig.getPath());
    try {
      LauncherProcess process = launch("settings", "XcodeSettings");
      assertTrue(process.err, process.err.contains("Xcode not found in '" + myConfig.getPath() + "'"));
      // The page still opens and shows unknown for both parts of the version, and the launch still
      // exits 0.
      assertTrue(process.out, process.out.contains("\n  Version:\n  unknown (unknown)\n"));
    }
    finally {
      System.setProperty("xcode.base", base);
    }
  }

  @Test
  public void firstStartSetsTheKeymapAndStatisticsListXcodeAndSdks() throws Exception {
    // The first launch on this config must print the first-start note on stderr and write
    // keymap.xml; the last launch below checks that the note does not come back.
    LauncherProcess process = launch("statistics", "samples/HelloApp");
    assertTrue(process.err, process.err.contains("First start: keymap set to Default (Mac OS X 10.5+)"));
    assertTrue(new String(Files.readAllBytes(new File(myConfig, "options/keymap.xml").toPath())).contains("<active_keymap name=\"Mac OS X 10.5+\" />"));
    assertTrue(process.out, process.out.contains("\n  Xcode:\n    Xcode 4.6 (4H127) = 1\n  SDK:\n    iOS 6.1 = 1\n"));
    assertTrue(process.out, process.out.contains("\n  Debugger:\n    GDB = 1\n"));
    assertFalse(launch("statistics").err.contains("First start"));
  }

  @Test
  public void projectStructureIsShownInXcode3ThroughTheOsascriptStandIn() throws Exception {
    // an Xcode 3: a copy of the stand-in whose version is 3.2.6
    File xcode = Files.createTempDirectory("xcode3").toFile();
    assertEquals(0, new ProcessBuilder("cp", "-r", "stubs/xcode/Xcode.app", xcode.getPath()).start().waitFor());
    File plist = new File(xcode, "Xcode.app/Contents/Info.plist");
    // Only the version string in the copied Info.plist changes, so the copy reports 3.2.6.
    Files.write(plist.toPath(), new String(Files.readAllBytes(plist.toPath())).replace("<string>4.6</string>", "<string>3.2.6</string>").getBytes());
    String base = System.getProperty("xcode.base");
    System.setProperty("xcode.base", xcode + "/Xcode.app/Contents/Developer");
    try {
      String output = launch("action", "ShowXcodeProjectStructure", "samples/HelloApp/HelloApp.xcodeproj").out;
      // The action prints once Xcode is opened, which is why the log is polled afterwards instead
      // of read at once.
      assertTrue(output, output.endsWith("Xcode: opened " + new File("samples/HelloApp/HelloApp.xcodeproj").getAbsolutePath() + "\n"));
    }
    finally {
      System.setProperty("xcode.base", base);
    }
    // then, once Xcode has started, the script clicks its menu
    File log = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "osascript.log");
    String expected = "osascript (stand-in): tell application \"" + xcode + "/Xcode.app\": tell application \"System Events\" to click menu item";
    // Polls up to 50 times, 100 ms apart, about five seconds in all, until the log exists and
    // holds the line. The assert after it reads the file again so that a timeout fails the test.
    for (int i = 0; i < 50 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(expected)); i++) Thread.sleep(100);
    assertTrue(new String(Files.readAllBytes(log.toPath())).contains(expected));
  }

  @Test
  public void vcsRootsAreTheProjectFolders() throws Exception {
    // A temp folder outside the project checks the case with no mapping.
    File outside = Files.createTempDirectory("outside").toFile();
    String output = launch("vcs", "samples/HelloApp", "samples/HelloApp/HelloApp/main.m", outside.getPath()).out;
    String root = new File("samples/HelloApp").getAbsolutePath();
    assertTrue(output, output.contains("Default VCS root mapping (<Project>): All project folders\n"));
    // A file inside the project maps to the project folder itself, which is the one root.
    assertTrue(output, output.contains(root + "/HelloApp/main.m -> " + root + "\n"));
    assertTrue(output, output.contains(outside.getPath() + " -> not under a project root\n"));
  }

  @Test
  public void fileTypesOfTheXcode3FolderAreCollected() throws Exception {
    File output = new File(Files.createTempDirectory("types").toFile(), "FileTypes.xml");
    // The collector runs on its own, without the launcher: it reads the given folder and writes
    // its plist to the output path.
    String printed = main("com.jetbrains.cidr.frameworks.AppleFileTypeManager", "stubs/xcode/Xcode3", output.getPath());
    assertEquals("3 file types written to " + output + "\n", printed);
    String types = new String(Files.readAllBytes(output.toPath()));
    assertTrue(types, types.contains("<key>type 2</key>") && types.contains("<string>wrapper.framework</string>"));
  }

  @Test
  public void simulatorIsClosedThroughTheOsascriptStandIn() throws Exception {
    File tmp = Files.createTempDirectory("simulator").toFile();
    // exec -a renames the sleeping process so its command line starts with iPhone Simulator plus
    // this test's unique folder name. Closing the simulator should end it well before its 60
    // seconds are up.
    Process simulator = new ProcessBuilder("bash", "-c", "exec -a 'iPhone Simulator " + tmp.getName() + "' sleep 60").start();
    try {
      // main turns TMPDIR=... into an environment variable, so the log is written to this test's
      // own folder.
      main("com.jetbrains.cidr.AppleScript", "TMPDIR=" + tmp.getPath());
      // waitFor with a timeout returns false if the process is still alive after 20 seconds.
      assertTrue(simulator.waitFor(20, TimeUnit.SECONDS));
      String log = new String(Files.readAllBytes(new File(tmp, "osascript.log").toPath()));
      assertTrue(log, log.startsWith("osascript (stand-in): killing the processes matching \"iPhone Simulator\": " + simulator.pid()));
    }
    finally {
      // Kills the sleeping process if an assertion failed before it ended.
      simulator.destroy();
    }
  }

  /** Runs the class's main with java -cp on the Xcode stand-in; an argument NAME=VALUE sets an environment variable. */
  private static String main(String className, String... args) throws Exception {
    // Uses this JVM's java binary and classpath plus target/classes, and passes xcode.base on as a
    // -D option.
    List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dxcode.base=" + System.getProperty("xcode.base"),
                                                               "-cp", System.getProperty("java.class.path") + File.pathSeparator + "target/classes", className));
    ProcessBuilder builder = new ProcessBuilder(command);
    // An argument with = becomes an environment entry, split at the first = so the value may hold
    // more = signs; other arguments are added to the command. ProcessBuilder keeps the list it was
    // given rather than a copy, so these later adds still take effect.
    for (String each : args) {
      if (each.contains("=")) builder.environment().put(each.substring(0, each.indexOf('=')), each.substring(each.indexOf('=') + 1));
      else command.add(each);
    }
    // stderr is merged into stdout, so the returned text and the failure message include both. The
    // output is read to its end before waitFor, so the child cannot stall on a full pipe.
    Process process = builder.redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    assertEquals(out, 0, process.exitValue());
    return out;
  }
}
