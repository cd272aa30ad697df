/*
 * Runs the launcher as a separate process on a fresh config folder and checks fragments of what it
 * prints. In each test the settings command first sets the Objective-C debugger option to LLDB.
 * Only then does the debug command run a points.c binary that the test itself builds with cc. That
 * order matters because both commands share the config folder the choice is written to. The first
 * test sets two breakpoints, an evaluation, a watch and two steps; the second sends commands to
 * the LLDB console and asks it for a completion.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Debugging with LLDB from the launcher: the debugger settings page chooses it, and the session
 * then goes through the LLDB driver and the front end stand-in on this machine's LLDB.
 */
public class LLDBLauncherTest {
  @Test
  public void theSettingsChooseLLDBWhichStopsStepsAndWatches() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    File dir = Files.createTempDirectory("lldb").toFile();
    File program = new File(dir, "points");
    assertEquals(0, new ProcessBuilder("cc", "-g", "-O0", "-o", program.getPath(), "src/test/data/debug/points.c").inheritIO().start().waitFor());
    String page = LauncherProcess.output(config, "settings", "Debugger.ObjectiveC", "LLDB=true");
    assertTrue(page, page.contains("Dialog: Settings | Objective-C\n") && page.contains("  [x] LLDB\n"));
    // The choice must also reach the config's options file, not only the page.
    assertTrue(new String(Files.readAllBytes(new File(config, "options/debugger.xml").toPath())).contains("<option name=\"debugger\" value=\"LLDB\"/>"));

    String source = new File("src/test/data/debug/points.c").getAbsolutePath();
    String out = LauncherProcess.output(config, "debug", program.getPath(), "--break", source + ":16", "--break", source + ":2",
                                        "--eval", "p.x + arr[2]", "--watch", "total", "--do", "step,next");
    assertTrue(out, out.contains("Breakpoint points.c:2: No code at this line"));
    assertTrue(out, out.contains("Stopped at breakpoint points.c:16\nFrames:\n  #0 main points.c:16  (" + source + ":16)\n"));
    // LLDB's own type names, and the array's display string that the LLDB renderers show.
    assertTrue(out, out.contains("  p (Point) = \n    x (int) = 1\n    y (int) = 2\n  arr (int[3]) = [3]\n    [0] (int) = 4\n"));
    // The evaluation runs at the line-16 stop, before the first step. Since p.x is 1, the result 7
    // means arr[2] holds 6.
    assertTrue(out, out.contains("Evaluate:\n  p.x + arr[2] (int) = 7\n-> step\n"));
    assertTrue(out, out.contains("  #0 sum points.c:6  (" + source + ":6)\n  #1 main points.c:16  (" + source + ":16)\n"));
    // The watchpoint stops where the value changes, and goes with its frame.
    assertTrue(out, out.contains("Stopped at Watch total\nFrames:\n  #0 sum points.c:7"));
    assertTrue(out, out.contains("  total (int) = 4\n") && out.contains("  total (int) = 15\n"));
    // (?s) lets .* cross newlines, and \\d+ accepts whatever number the watchpoint was given.
    assertTrue(out, out.matches("(?s).*Watchpoint \\d+ deleted: its frame has ended\nsum 16\nProcess finished with exit code 3\n.*"));
  }

  @Test
  public void theConsoleIsLLDBs() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    File program = new File(Files.createTempDirectory("lldb").toFile(), "points");
    assertEquals(0, new ProcessBuilder("cc", "-g", "-O0", "-o", program.getPath(), "src/test/data/debug/points.c").inheritIO().start().waitFor());
    LauncherProcess.output(config, "settings", "Debugger.ObjectiveC", "LLDB=true");
    String out = LauncherProcess.output(config, "debug", program.getPath(), "--break", "src/test/data/debug/points.c:16",
                                        "--console", "frame variable r", "--console-complete", "frame v");
    assertTrue(out, out.contains("Console (LLDB): frame variable r\n  (int) r = 0\n"));
    assertTrue(out, out.contains("Console (LLDB) completion of frame v:\n  frame variable\n"));
  }
}
