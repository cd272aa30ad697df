package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A @selector names the method of its selector: the declaration in the interface, before the
 * implementation's definition of the same method.
 */
public class OCSelectorReferenceTest {
  @Test
  public void aSelectorResolvesToTheMethodItsInterfaceDeclares() throws Exception {
    String output = LauncherProcess.output(LauncherProcess.configWithEvaluation(), "declaration", "src/test/data/objc/selector.m", "134");
    assertEquals("fire: -> selector.m:2: - (void)fire:(id)sender;\n", output);
  }
}
