package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the Objective-C jobs rest on: preprocessor conditions, the unused-code checker's
 * branches, deleting one declarator of several, and when parentheses are needed.
 */
public class OCRulesTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void onlyTheBranchesThePreprocessorTakesAreParsed() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "open", "src/test/data/objc/conditions.c");
    OCLauncherTest.assertContainsAll(output, "IDENTIFIER 'x' (30,31)", "CONDITIONALLY_NOT_COMPILED_COMMENT 'int y;",
                                     "CONDITIONALLY_NOT_COMPILED_COMMENT 'int z;");
    assertFalse(output, output.contains("IDENTIFIER 'y'") || output.contains("IDENTIFIER 'z'"));
  }

  @Test
  public void aMacroUsedInAnotherFileOfTheProjectIsNotReported() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "open", OCLauncherTest.SOURCES + "AppDelegate.h");
    assertTrue(output, output.contains("MACRO_DEFINITION (") && output.contains("Problems:\n\n"));
  }

  @Test
  public void aPropertyUsedThroughSelfIsNotReported() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "open", "src/test/data/objc/box.m");
    assertTrue(output, output.contains("WARNING (85,90) 'depth': Property 'depth' is never used [UnusedProperty]"));
    assertTrue(output, output.contains("WARNING (11,14) 'Box': Interface 'Box' is never used [UnusedClass]"));
    assertFalse(output, output.contains("'width' is never used"));
  }

  @Test
  public void deletingOneDeclaratorKeepsTheOthers() throws Exception {
    File file = File.createTempFile("ivars", ".m");
    java.nio.file.Files.write(file.toPath(), "@interface A {\n  int _used, _unused;\n}\n- (int)f;\n@end\n@implementation A\n- (int)f { return _used; }\n@end\n".getBytes());
    String fixed = LauncherProcess.runOk(myConfig, "fix", file.getPath(), "30", "Safe delete");
    assertTrue(fixed, fixed.contains("  int _used;\n"));
  }

  @Test
  public void parenthesesThatKeepTheGroupingAreNotOffered() throws Exception {
    String needed = LauncherProcess.runOk(myConfig, "fix", "src/test/data/objc/parentheses.c", "57");
    assertFalse(needed, needed.contains("Remove Unnecessary Parentheses"));
    String redundant = LauncherProcess.runOk(myConfig, "fix", "src/test/data/objc/parentheses.c", "68");
    assertTrue(redundant, redundant.contains("Remove Unnecessary Parentheses"));
  }
}
