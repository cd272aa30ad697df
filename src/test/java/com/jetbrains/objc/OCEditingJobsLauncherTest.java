package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The structure view, key-value coding references and the editing actions of Objective-C from the
 * launcher, behind the license check, as the plug-in descriptor joins them to the stand-in host.
 */
public class OCEditingJobsLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  @Test
  public void structureViewShowsMacrosClassesCategoriesAndMembers() throws Exception {
    String output = launch("open", "src/test/data/structure/Shapes.m");
    assertTrue(output, output.contains("Structure view:\n  Shapes.m\n    SIDES\n    AREA(w, h)\n    Color\n"));
    assertTrue(output, output.contains("    Shape\n      _sides\n      area\n    Shape + Naming\n      name\n    Shape\n      area\n      draw\n"));
  }
}
