/*
 * Drives editor actions and Reformat Code through the launcher and matches the printed text. Each
 * launch fails the test on a non-zero exit code before the output is checked.
 */
package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Extend Selection through the registered word selectioners and filter, and the braces the
 * registered post-format processor adds after Reformat Code, from the launcher.
 */
public class OCSelectWordAndBracesLauncherTest {
  /**
   * Made once for the class in setUp and shared by every test.
   */
  private static File ourConfig;

  @BeforeClass
  public static void setUp() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
  }

  private static String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(ourConfig, args);
    // Standard output and error are joined in the failure message, so a crashed run shows its
    // error instead of a missed substring.
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  /** In "@selector(scaleBy:times:)" the word at the caret grows to the whole selector, then to the expression. */
  @Test
  public void selectWordGrowsFromASelectorPartToTheSelector() throws Exception {
    // Offset 142 falls inside "scaleBy" (137-144). Each growth step is printed as "Selection
    // start-end: text", with line breaks escaped.
    String output = launch("action", "EditorSelectWord", "src/test/resources/objc/Selecting.m", "142");
    assertTrue(output, output.contains("Selection 137-144: scaleBy\nSelection 137-151: scaleBy:times:\nSelection 127-152: @selector(scaleBy:times:)\n"));
    assertTrue(output, output.contains("Selection 0-177: @interface Shape\\n"));
  }

  @Test
  public void reformatBracesTheLoopBodyTheCodeStyleAsksFor() throws Exception {
    // The code-style option is passed as NAME=VALUE after the file.
    String output = launch("reformat", OCEditingLauncherTest.inProject("Messy.m").getPath(), "FOR_BRACE_FORCE=FORCE_BRACES_ALWAYS");
    assertTrue(output, output.contains("    for (int i = 0; i < b; i++) {\n        s += i;\n    }\n    return s;\n"));
  }

  @Test
  public void reformatPutsTheSingleStatementBodyOfAWhileOrDoOnItsOwnLine() throws Exception {
    String output = launch("reformat", "src/test/data/objc/statements.m");
    assertTrue(output, output.contains("    while (n > 5)\n        n--;\n    do\n        n++;\n    while (n < 3);\n"));
  }

  @Test
  public void nextParameterGoesToTheNextArgumentOfAMacroCall() throws Exception {
    // The caret's new place is printed as a <caret> marker in its line.
    assertTrue(launch("action", "NextParameter", "src/test/data/objc/forward.m", "234").endsWith("    return TWICE(_count, <caret>1);\n"));
  }
}
