/*
 * Builds, cleans, runs, profiles and lists run configurations of an Xcode sample through the
 * launcher, checking the printed output. buildTheSample copies HelloTool once and builds its three
 * targets, so the tests that only run or list share that built copy. Tests that edit sources or
 * the project file take their own copy of it through copy first. launch fails the test on any
 * nonzero launcher exit code and returns only standard output, so build and run failures show up
 * as printed text.
 */
package com.jetbrains.cidr.execution;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Build, run configurations, schemes, the simulator, devices, unit tests and Instruments from the
 * launcher, behind the license check, on a copy of the HelloTool sample built once through the
 * xcodebuild stand-in.
 */
public class BuildRunLauncherTest {
  /**
   * Made once for the class and passed to every launch.
   */
  private static File ourConfig;
  /**
   * Built copy shared by all tests; tests that change files copy it again rather than editing it.
   */
  private static File ourProject;

  @BeforeClass
  public static void buildTheSample() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
    ourProject = copy(Paths.get("samples/HelloTool"));
    // All three targets are built before any test, so run, test and profile calls find their
    // products already present.
    for (String target : new String[]{"HelloTool", "HelloToolTests", "HelloPhone"}) {
      assertTrue(launch("build", ourProject.getPath(), target).contains("** BUILD SUCCEEDED **"));
    }
  }

  /**
   * Files.walk visits a directory before its contents, so Files.copy creates each directory
   * (empty) before its files land in it; the root is skipped because the temporary directory
   * already exists.
   */
  public static File copy(Path from) throws Exception {
    Path to = Files.createTempDirectory("HelloTool");
    try (Stream<Path> files = Files.walk(from)) {
      for (Path each : (Iterable<Path>)files::iterator) {
        if (!each.equals(from)) Files.copy(each, to.resolve(from.relativize(each).toString()));
      }
    }
    return to.toFile();
  }

  /**
   * The assertion message joins standard output and error; only standard output is returned.
   */
  private static String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(ourConfig, args);
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  /**
   * Checks each piece separately, so their order in the output is not fixed.
   */
  private static void assertContains(String output, String... expected) {
    for (String each : expected) assertTrue(each + " in\n" + output, output.contains(each));
  }

  @Test
  public void buildReportsCompilerErrorsAtTheirLineAndCleanRemovesTheProduct() throws Exception {
    // A second copy keeps the shared project compiling for the other tests.
    File project = copy(ourProject.toPath());
    File main = new File(project, "HelloTool/main.c");
    Files.write(main.toPath(), new String(Files.readAllBytes(main.toPath())).replace("3;", "3").getBytes());
    assertContains(launch("build", project.getPath(), "HelloTool"),
                   "Build target HelloTool of project HelloTool with configuration Debug",
                   "error: " + main.getPath() + ":8:26: expected", "error: Build failed with exit code 65");

    // Restores the semicolon so the same copy builds again.
    Files.write(main.toPath(), new String(Files.readAllBytes(main.toPath())).replace("? 0 : 3", "? 0 : 3;").getBytes());
    String built = launch("build", project.getPath(), "HelloTool");
    // The greedy (?s).* picks the last "Ld" line's path; if no line matches, the whole output is
    // returned and canExecute fails the test.
    String product = built.replaceAll("(?s).*\nLd (\\S+) normal.*", "$1");
    assertTrue(built, new File(product).canExecute());
    assertContains(launch("clean", project.getPath(), "HelloTool"), "** CLEAN SUCCEEDED **", "Build finished: Clean");
    // After clean the linked product no longer exists.
    assertFalse(new File(product).exists());
  }

  @Test
  public void runStartsTheToolAndPrintsItsOutputAndExitCode() throws Exception {
    // The tool prints its greeting and exits with 3, which the launcher reports as the exit code.
    assertContains(launch("run", "Run", ourProject.getPath(), "HelloTool"), "Run: HelloTool on x86_64", "Hello, world!",
                   "Process finished with exit code 3");
  }

  @Test
  public void theSchemesGiveOneConfigurationEachWithTheirDestinations() throws Exception {
    // Exact equality: one line per scheme, with the simulator destinations only for HelloPhone.
    assertEquals("HelloPhone  (Application)  destinations: iPhone 6.1 Simulator, iPad 6.1 Simulator\n" +
                 "HelloTool  (Application)  destinations: x86_64\n" +
                 "HelloToolTests  (OCUnit)  destinations: x86_64\n",
                 launch("configurations", ourProject.getPath()));
  }

  @Test
  public void anApplicationForTheSimulatorRunsThroughTheSimulatorLauncher() throws Exception {
    // The last argument picks the destination by name among those the configurations listing
    // shows.
    assertContains(launch("run", "Run", ourProject.getPath(), "HelloPhone", "iPad 6.1 Simulator"),
                   "Run: HelloPhone on iPad 6.1 Simulator", "Simulator session started with process ", "HelloPhone started with 0 argument(s)",
                   "Process finished with exit code 0");
  }

  @Test
  public void aDeviceApplicationIsOfferedTheDeviceDestination() throws Exception {
    // A separate sample, never built, offers only the device destination.
    File project = copy(Paths.get("samples/HelloApp"));
    assertEquals("HelloApp  (Application)  destinations: iOS Device\n", launch("configurations", project.getPath()));
  }

  @Test
  public void theUnitTestConfigurationPrintsEachTestsResult() throws Exception {
    // One passing and one failing test give the run an exit code of 1.
    assertContains(launch("run", "Run", ourProject.getPath(), "HelloToolTests"),
                   "Test Case '-[HelloToolTests testGreetsByName]' passed", "Test Case '-[HelloToolTests testGreetsTheWorld]' failed",
                   "Executed 2 tests, with 1 failure", "Process finished with exit code 1");
  }

  /** The bundle built, the project's test file then an Objective-C test class of the bundle's name: each test's place is found. */
  @Test
  public void theUnitTestRunPrintsEachTestsSourcePlace() throws Exception {
    File project = copy(ourProject.toPath());
    assertContains(launch("build", project.getPath(), "HelloToolTests"), "** BUILD SUCCEEDED **");
    // The Objective-C test file replaces the project's test source after the bundle is built, so
    // the places come from this file.
    Files.copy(Paths.get("src/test/data/ocunit/HelloToolTests.m"), project.toPath().resolve("HelloToolTests/HelloToolTests.m"));
    Path pbxproj = project.toPath().resolve("HelloTool.xcodeproj/project.pbxproj");
    // Points the project's file reference at the new file so the test class is found by the
    // bundle's name.
    Files.write(pbxproj, new String(Files.readAllBytes(pbxproj)).replace("path = GreetTests.c;", "path = HelloToolTests.m;").getBytes());
    assertContains(launch("run", "Run", project.getPath(), "HelloToolTests"),
                   "  -[HelloToolTests testGreetsByName] at HelloToolTests.m:8: - (void)testGreetsByName {\n",
                   "  -[HelloToolTests testGreetsTheWorld] at HelloToolTests.m:11: - (void)testGreetsTheWorld {\n");
  }

  @Test
  public void profilingRunsTheProductUnderTheChosenTemplate() throws Exception {
    // "--choose Leaks" answers the template chooser, whose options are printed first.
    assertContains(launch("run", "--choose", "Leaks", "Instruments", ourProject.getPath(), "HelloTool"),
                   "Instruments: Time Profiler, Leaks", "/Debug/HelloTool with the template Leaks", "Hello, world!",
                   "Instruments: trace recorded: arch exited with code 3");
  }

  @Test
  public void aConfigurationWhoseTargetIsGoneIsRefused() throws Exception {
    File project = copy(ourProject.toPath());
    File pbxproj = new File(project, "HelloTool.xcodeproj/project.pbxproj");
    // Renaming the target leaves the HelloTool configuration pointing at a target that no longer
    // exists, so the run is refused.
    Files.write(pbxproj.toPath(), new String(Files.readAllBytes(pbxproj.toPath())).replace("name = HelloTool;", "name = HelloCmd;").getBytes());
    assertContains(launch("run", "Run", project.getPath(), "HelloTool"), "Cannot run HelloTool: Invalid configuration",
                   "Target: 'HelloTool | HelloTool' not found");
  }

  @Test
  public void warningsAndTheirIncludeChainAreParsedFromTheCompilersOutput() throws Exception {
    File project = copy(ourProject.toPath());
    File header = new File(project, "HelloTool/greet.h");
    Files.write(header.toPath(), "#warning greeting changed\nconst char *greeting(const char *name);\n".getBytes());
    String output = launch("build", project.getPath(), "HelloTool");
    // The message view prints from the build's own thread, so its lines may come between the compiler's.
    assertContains(output, header.getPath() + ": Included from\n", "\n  " + new File(project, "HelloTool/main.c").getPath() + ":2",
                   "warning: " + header.getPath() + ":1:2: #warning greeting changed", "** BUILD SUCCEEDED **");
  }

  @Test
  public void theProducerMakesAnOCUnitConfigurationForTheTestMethodOrClassAtTheCaret() throws Exception {
    // An unbuilt copy is enough, since configuration-at needs no product.
    File project = copy(Paths.get("samples/HelloTool"));
    Path pbxproj = project.toPath().resolve("HelloTool.xcodeproj/project.pbxproj");
    // Both the file name and its type change to Objective-C so the producer treats the file as an
    // OCUnit source.
    Files.write(pbxproj, new String(Files.readAllBytes(pbxproj)).replace("GreetTests.c", "GreetTests.m")
      .replace("sourcecode.c.c; path = GreetTests.m", "sourcecode.c.objc; path = GreetTests.m").getBytes());
    Path test = project.toPath().resolve("HelloToolTests/GreetTests.m");
    Files.delete(project.toPath().resolve("HelloToolTests/GreetTests.c"));
    Files.copy(Paths.get("src/test/data/ocunit/GreetTests.m"), test);
    String text = new String(Files.readAllBytes(test));
    // The offset of the method body gives a configuration for one test method; the offset of the
    // interface below gives one for the whole class.
    assertEquals("-[GreetTests testGreeting]  (OCUnit)  for testGreeting\n",
                 launch("configuration-at", project.getPath(), test.toString(), String.valueOf(text.indexOf("testGreeting {"))));
    assertEquals("All Tests in GreetTests  (OCUnit)  for GreetTests\n",
                 launch("configuration-at", project.getPath(), test.toString(), String.valueOf(text.indexOf("GreetTests : "))));
  }
}
