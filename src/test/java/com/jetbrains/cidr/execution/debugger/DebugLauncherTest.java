/*
 * Debugs small C and C++ programs and a built Xcode project through the launcher with gdb,
 * checking the printed stops, frames, variables and evaluations. setUp compiles the four programs
 * once into a shared temporary directory, with debug info and no optimization, so lines and locals
 * match the sources. Each test names a binary or a project along with breakpoints, expressions and
 * a comma-separated list of actions under "--do"; the output is matched with contains or with
 * regexes where addresses and numbers vary.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.idea.LauncherProcess;
import com.jetbrains.cidr.execution.BuildRunLauncherTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Debugging a C program from the launcher, behind the license check, through gdb: the registered
 * action starts the session, the breakpoint and watchpoint types stop the program, the frames,
 * the variables through their renderers and an evaluated expression are printed at each stop.
 */
public class DebugLauncherTest {
  private static File ourConfig;
  private static File ourDir;

  @BeforeClass
  public static void setUp() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
    // Holds the compiled programs for all tests, each named after its source without the
    // extension.
    ourDir = Files.createTempDirectory("debug").toFile();
    compile("cc", "points.c");
    compile("cc", "ticker.c");
    compile("c++", "thrower.cpp");
    compile("cc", "classes.c");
  }

  private static void compile(String compiler, String source) throws Exception {
    // The name stops at the first dot, so "points.c" becomes "points".
    String name = source.substring(0, source.indexOf('.'));
    // -O0 keeps every local alive at its line, which the printed variables rely on; inheritIO
    // shows compiler errors in the test output.
    Process cc = new ProcessBuilder(compiler, "-g", "-O0", "-o", new File(ourDir, name).getPath(), "src/test/data/debug/" + source).inheritIO().start();
    assertEquals(0, cc.waitFor());
  }

  private static String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(ourConfig, args);
    // On a nonzero exit code the message shows only standard error.
    assertEquals(process.err, 0, process.exitCode);
    return process.out;
  }

  @Test
  public void breakpointsStepsAndWatchpointOnACProgram() throws Exception {
    String source = new File("src/test/data/debug/points.c").getAbsolutePath();
    String out = launch("debug", new File(ourDir, "points").getPath(), "--break", source + ":16", "--break", source + ":2",
                        "--eval", "p.x + arr[2]", "--watch", "total", "--do", "step,next,continue");
    assertTrue(out, out.contains("Breakpoint points.c:2: No code at this line"));
    assertTrue(out, out.contains("Stopped at breakpoint points.c:16\nFrames:\n  #0 main points.c:16  (" + source + ":16)\n"));
    assertTrue(out, out.contains("  p (struct Point) = \n    x (int) = 1\n    y (int) = 2\n"));
    assertTrue(out, out.contains("  arr (int [3]) = \n    [0] (int) = 4\n    [1] (int) = 5\n    [2] (int) = 6\n"));
    // p.x is 1 and arr[2] is 6, so the expression prints 7.
    assertTrue(out, out.contains("Evaluate:\n  p.x + arr[2] (int) = 7\n-> step\n"));
    assertTrue(out, out.contains("  #0 sum points.c:6  (" + source + ":6)\n  #1 main points.c:16  (" + source + ":16)\n"));
    // The pointer's renderer shows its address and what it points to, as the first of an array.
    assertTrue(out, out.contains("  values (int * | 0x"));
    assertTrue(out, out.contains("    [0] (int) = 4\n    ...\n  n (int) = 3\n"));
    // The watchpoint number varies between runs, so it is matched with a regex.
    assertTrue(out, out.matches("(?s).*\nWatchpoint \\d+: total\n.*"));
    assertTrue(out, out.contains("Stopped at Watch total\nFrames:\n  #0 sum points.c:7"));
    assertTrue(out, out.contains("  total (int) = 4\n"));
    // total moves from 4 to 15, the sum of 4, 5 and 6.
    assertTrue(out, out.contains("  total (int) = 15\n"));
    // When sum returns, the watchpoint goes with its frame and the program runs to exit code 3.
    assertTrue(out, out.matches("(?s).*Watchpoint \\d+ deleted: its frame has ended\nsum 16\nProcess finished with exit code 3\n.*"));
  }

  @Test
  public void consoleRunsAndCompletesDebuggerCommands() throws Exception {
    String out = launch("debug", new File(ourDir, "points").getPath(), "--break", "src/test/data/debug/points.c:16",
                        "--console", "info locals", "--console-complete", "info b");
    assertTrue(out, out.contains("Console (GDB): info locals\n  p = {x = 1, y = 2}\n  arr = {4, 5, 6}\n  r = 0\n"));
    // Completion lists any number of "info" commands, with info breakpoints among them.
    assertTrue(out, out.matches("(?s).*Console \\(GDB\\) completion of info b:\n(  info .*\n)*  info breakpoints\n.*"));
  }

  @Test
  public void copyAddressPutsThePointerOnTheClipboard() throws Exception {
    String out = launch("debug", new File(ourDir, "points").getPath(), "--break", "src/test/data/debug/points.c:6", "--copy-address", "values");
    // The backreference requires the copied text to equal the address the variable shows.
    assertTrue(out, out.matches("(?s).*  values \\(int \\* \\| (0x\\w+)\\) = .*\nCopied values: \\1\n.*"));
  }

  @Test
  public void valueRenderersToggleOffForTheNextStop() throws Exception {
    // The toggle runs before next, so the first stop shows renderers on and the next one shows
    // them off.
    String out = launch("debug", new File(ourDir, "classes").getPath(), "--break", "src/test/data/debug/classes.c:10", "--do", "OCEnableValueRenderers,next");
    // The class renderer asks the runtime for the class's name; without renderers the pointer shows its target.
    assertTrue(out, out.matches("(?s).*  cls \\(Class \\| 0x\\w+\\) = \"Root\"\n.*"));
    // With renderers off the value is its own address, and the pointer expands to the struct it
    // points at.
    assertTrue(out, out.matches("(?s).*-> OCEnableValueRenderers: off\n-> next\n.*  cls \\(Class \\| (0x\\w+)\\) = \\1\n    \\[0\\] \\(struct objc_class\\) = \n.*"));
    // kept in options/debugger.xml at exit: the next start shows them off, and the toggle turns them on again
    out = launch("debug", new File(ourDir, "classes").getPath(), "--break", "src/test/data/debug/classes.c:10", "--do", "OCEnableValueRenderers");
    // The setting persists across launches, so this start shows the raw address before the toggle
    // prints on.
    assertTrue(out, out.matches("(?s).*  cls \\(Class \\| (0x\\w+)\\) = \\1\n.*-> OCEnableValueRenderers: on\n.*"));
  }

  @Test
  public void attachStopsARunningProcessAndPrintsItsFrames() throws Exception {
    Process ticker = new ProcessBuilder(new File(ourDir, "ticker").getPath()).start();
    try {
      // Gives the program time to reach its loop, so ticks is past zero when the launcher
      // attaches.
      Thread.sleep(300);
      String out = launch("debug", "--attach", String.valueOf(ticker.pid()), "--eval", "ticks > 0");
      assertTrue(out, out.contains("Attached to process " + ticker.pid()));
      assertTrue(out, out.contains("  SIGINT = Interrupt\n"));
      // The frame numbers vary with where the process was interrupted, so only their order and
      // lines are matched.
      assertTrue(out, out.matches("(?s).*  #\\d tick ticker\\.c:7  \\(.*ticker\\.c:7\\)\n  #\\d main ticker\\.c:11.*"));
      assertTrue(out, out.contains("  ticks > 0 (int) = 1\n"));
      // Detached, the process goes on.
      assertFalse(ticker.waitFor(200, TimeUnit.MILLISECONDS));
    }
    finally {
      // Kills the program even when an assertion fails.
      ticker.destroy();
    }
  }

  @Test
  public void exceptionBreakpointStopsWhereTheExceptionIsThrown() throws Exception {
    // With no breakpoints, only the exception breakpoint can stop the program.
    String out = launch("debug", new File(ourDir, "thrower").getPath(), "--break-on-exceptions");
    assertTrue(out, out.contains("Stopped at When exception is thrown\nFrames:\n  #0 __cxa_throw"));
    assertTrue(out, out.contains("  #1 check thrower.cpp:4"));
    assertTrue(out, out.contains("  value (int) = 3\n"));
    assertTrue(out, out.contains("Process finished with exit code 1\n"));
  }

  @Test
  public void debugsARunConfigurationOfAProjectThroughItsRunner() throws Exception {
    // Uses its own built copy, since the project test's build belongs to BuildRunLauncherTest.
    File project = BuildRunLauncherTest.copy(Paths.get("samples/HelloTool"));
    assertTrue(launch("build", project.getPath(), "HelloTool").contains("** BUILD SUCCEEDED **"));
    // The second expression is incomplete, to show how a parse error is reported.
    String out = launch("debug", "--project", project.getPath(), "HelloTool", "--break", "HelloTool/main.c:6", "--eval", "argc + 1", "--eval", "argc +");
    assertTrue(out, out.contains("Debug: HelloTool on x86_64\n"));
    assertTrue(out, out.contains("Stopped at breakpoint main.c:6\nFrames:\n  #0 main main.c:6  (" + project.getPath() + "/HelloTool/main.c:6)\n"));
    // With no arguments, argc is 1, so argc + 1 prints 2.
    assertTrue(out, out.contains("Evaluate:\n  argc + 1 (int) = 2\n"));
    // The evaluate editor the debug process provides reads its text as one expression at the stop.
    assertTrue(out, out.contains("Evaluate:\n  argc +: marked Expression expected\n"));
    assertTrue(out, out.contains("-> continue\nHello, world!\nProcess finished with exit code 3\n"));
    // The program's exit code, once: not the debugger's after it.
    assertFalse(out, out.contains("exit code 0"));
  }
}
