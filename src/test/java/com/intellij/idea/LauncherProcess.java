package com.intellij.idea;

import com.intellij.ide.license.impl.LicenseFactoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher run in its own JVM as a user starts it: headless, with its own config folder and the
 * Xcode stand-in folder.
 */
public class LauncherProcess {
  public final int exitCode;
  public final String out;
  public final String err;

  private LauncherProcess(int exitCode, String out, String err) {
    this.exitCode = exitCode;
    this.out = out;
    this.err = err;
  }

  /** A new config folder holding an evaluation accepted now, as the license screen stores it. */
  public static File configWithEvaluation() throws Exception {
    File config = Files.createTempDirectory("config").toFile();
    // Set in this JVM as well, so the factory below writes into the new folder.
    System.setProperty("idea.config.path", config.getPath());
    LicenseFactoryImpl factory = new LicenseFactoryImpl(null);
    assertTrue(factory.storeEvaluationLicense(factory.createEvaluationLicense()));
    return config;
  }

  public static LauncherProcess run(File config, String... args) throws Exception {
    // Headless, with no wrapper command.
    return run(new ArrayList<String>(), Arrays.asList("-Djava.awt.headless=true"), config, args);
  }

  /**
   * The launcher with a display (under xvfb-run where there is none) and the JVM options, e.g.
   * system properties.
   */
  public static LauncherProcess runWithDisplay(File config, List<String> options, String... args) throws Exception {
    // When DISPLAY is unset, xvfb-run supplies one, and -a picks a free server number.
    return run(System.getenv("DISPLAY") == null ? Arrays.asList("xvfb-run", "-a") : new ArrayList<String>(), options, config, args);
  }

  private static LauncherProcess run(List<String> prefix, List<String> options, File config, String... args) throws Exception {
    List<String> command = new ArrayList<String>(prefix);
    // The child runs on the same Java installation as the test.
    command.add(System.getProperty("java.home") + "/bin/java");
    command.addAll(options);
    // A relative xcode.base resolves against the working directory. target/classes is appended to
    // the test class path.
    command.addAll(Arrays.asList("-Didea.config.path=" + config.getPath(),
      "-Dxcode.base=" + System.getProperty("xcode.base", "stubs/xcode/Xcode.app/Contents/Developer"),
      "-cp", System.getProperty("java.class.path") + File.pathSeparator + "target/classes", "com.intellij.idea.Main"));
    command.addAll(Arrays.asList(args));
    // Its output goes to a file, as a user's redirected output does.
    File out = File.createTempFile("launcher", ".out"), err = File.createTempFile("launcher", ".err");
    Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
    // A launcher that runs longer than 60 seconds fails the test. Output is decoded with the
    // platform charset.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return new LauncherProcess(process.exitValue(), new String(Files.readAllBytes(out.toPath())), new String(Files.readAllBytes(err.toPath())));
  }

  /** What the launcher prints for the request; it must end normally. */
  public static String output(File config, String... args) throws Exception {
    LauncherProcess process = run(config, args);
    // Both streams form the failure message, so a non-zero exit shows why.
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }
}
