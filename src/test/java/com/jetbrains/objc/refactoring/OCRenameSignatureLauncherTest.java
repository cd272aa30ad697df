package com.jetbrains.objc.refactoring;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rename, Change Signature and Introduce Parameter from the launcher, as the plug-in descriptor joins
 * them to the stand-in host.
 */
public class OCRenameSignatureLauncherTest {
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

  @Test
  public void renameToASelectorInUseIsRefused() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "action", "RenameElement", "samples/Shapes/Shape.h", "144", "unitShape");
    assertTrue(output, output.contains("Dialog: Rename: Selector 'unitShape' is already used"));
    assertFalse(output, output.contains("changed:"));
  }

  @Test
  public void changeSignatureRewritesTheMethodAndItsCalls() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "action", "ChangeSignature", "samples/Shapes/Shape.h", "144", "(double)areaScaledBy:(double)scale=2");
    assertTrue(output, output.contains("- (double)areaScaledBy:(double)scale;\n"));
    assertTrue(output, output.contains("- (double)areaScaledBy:(double)scale {\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape areaScaledBy:2] * 4);\n"));
  }

  @Test
  public void aNewParameterWithoutAValueIsRefused() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "action", "ChangeSignature", "samples/Shapes/Shape.h", "144", "(double)areaBy:(double)scale");
    assertTrue(output, output.contains("Dialog: Change Signature: The new parameter 'scale' needs a value for the calls"));
  }

  @Test
  public void introduceParameterAddsItToTheMethodAndItsCalls() throws Exception {
    String output = LauncherProcess.runOk(myConfig, "action", "OCIntroduceParameter", "samples/Shapes/Shape.m", "183", "unit");
    assertTrue(output, output.contains("- (double)area:(double)unit {\n    return _sides * unit;\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape area:2.5] * 4);\n"));
  }
}
