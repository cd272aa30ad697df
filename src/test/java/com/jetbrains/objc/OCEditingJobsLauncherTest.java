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

  @Test
  public void keyValueCodingKeysResolveToTheReceiversProperties() throws Exception {
    String key = launch("declaration", "src/test/data/kvc/Person.m", "282");
    assertTrue(key, key.contains("age -> Person.m:12: @property int age;"));
    // A key path: each segment against the class of the one before it.
    String path = launch("declaration", "src/test/data/kvc/Person.m", "327");
    assertTrue(path, path.contains("zip -> Person.m:7: @property int zip;"));
  }

  @Test
  public void declareMembersDeclaresTheChosenMethodsInTheInterface() throws Exception {
    String output = launch("action", "OCDeclareMembers", "src/test/data/generate/Counter.m", "100", "twice:");
    assertTrue(output, output.contains("      -reset (Counter)\n    * -twice: (Counter)\n"));
    assertTrue(output, output.contains("@interface Counter\n- (int)count;\n- (int)twice:(int)value;\n@end\n"));
  }
}
