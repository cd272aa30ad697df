/*
 * Runs the launcher with a display, passing -Djbdevice=name,version to choose which device is
 * attached. Every test shares one project copy, built once before any test runs. launch fails the
 * test on a non-zero exit and returns stdout only. assertContains checks each fragment on its own,
 * so a failure names the missing one.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.idea.LauncherProcess;
import com.jetbrains.cidr.execution.BuildRunLauncherTest;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Devices from the launcher with a display, where the device bridge loads: the stand-in
 * bridge attaches the device the jbdevice property names, on a copy of an application project for
 * the device SDK (deployment target 6.0) built once.
 */
public class DeviceLauncherTest {
  /**
   * Both fields are set once by buildTheProject and shared by every test, so no test should change
   * the config or the project.
   */
  private static File ourConfig;
  private static File ourProject;

  @BeforeClass
  public static void buildTheProject() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
    ourProject = BuildRunLauncherTest.copy(Paths.get("src/test/data/device/HelloDevice"));
    assertTrue(LauncherProcess.output(ourConfig, "build", ourProject.getPath(), "HelloDevice").contains("** BUILD SUCCEEDED **"));
  }

  private static String launch(String device, String... args) throws Exception {
    // The device setting goes in the JVM option list, kept apart from the launcher's own
    // arguments.
    LauncherProcess process = LauncherProcess.runWithDisplay(ourConfig, Arrays.asList("-Djbdevice=" + device), args);
    // The failure message joins both streams, so a failing launch shows its errors.
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  private static void assertContains(String output, String... expected) {
    for (String each : expected) assertTrue(each + " in\n" + output, output.contains(each));
  }

  @Test
  public void theAttachedDeviceIsADestinationThatInstallsRunsAndDebugsTheApplication() throws Exception {
    assertContains(launch("Test iPhone,6.1", "configurations", ourProject.getPath()),
                   "HelloDevice  (Application)  destinations: iOS Device, Test iPhone\n");
    assertContains(launch("Test iPhone,6.1", "run", "Run", ourProject.getPath(), "HelloDevice", "Test iPhone"),
                   "Run: HelloDevice on Test iPhone", "HelloDevice started with 0 argument(s)", "Process finished with exit code 3");
    // Besides the stop and the local value, the output must show an install path that ends in the
    // .app bundle's executable.
    assertContains(launch("Test iPhone,6.1", "debug", "--project", ourProject.getPath(), "HelloDevice", "--break", "HelloDevice/main.c:5"),
                   "Stopped at breakpoint main.c:5", "#0 main main.c:5", "shown (int) = 0",
                   "/jbdevice-", "/Applications/HelloDevice.app/HelloDevice\"", "Process finished with exit code 3");
  }

  @Test
  public void aDeviceOlderThanTheDeploymentTargetIsRefused() throws Exception {
    // iOS 5.1 is below the project's 6.0 deployment target, so the run is refused before the
    // application starts, while the launcher itself still exits 0.
    String output = launch("Old iPhone,5.1", "run", "Run", ourProject.getPath(), "HelloDevice", "Old iPhone");
    assertContains(output, "Cannot run an application with the deployment target 6.0 on a device with iOS 5.1.");
    assertFalse(output, output.contains("HelloDevice started"));
  }
}
