package com.jetbrains.objc.refactoring;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Rename, Optimize Imports and Change Signature from the launcher, as the plug-in descriptor joins
 * them to the stand-in host.
 */
public class OCRenameLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void renameAMethodChangesItsDeclarationDefinitionAndCalls() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "action", "RenameElement", "samples/Shapes/Shape.h", "144", "surface");
    assertTrue(output, output.contains("- (double)surface;\n"));
    assertTrue(output, output.contains("- (double)surface {\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape surface] * 4);\n"));
  }
}
