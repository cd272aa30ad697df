package com.jetbrains.objc.refactoring;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Objective-C refactorings from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host.
 */
public class OCRefactoringLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void introduceVariableDeclaresItBeforeTheStatement() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "174", "area");
    assertTrue(output, output.contains("    [shape scaleBy:2 times:3];\n    id area = [shape area];\n    NSLog(@\"%f\", area * 4);\n"));
  }

  @Test
  public void introduceConstantDeclaresItAtTheTopLevel() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceConstant", "samples/Shapes/Shape.m", "183", "SIDE_AREA");
    assertTrue(output, output.contains("#import \"Shape.h\"\n\nstatic const double SIDE_AREA = 2.5;\n\n@implementation Shape\n"));
    assertTrue(output, output.contains("    return _sides * SIDE_AREA;\n"));
  }

  @Test
  public void aNameThatClashesIsRefused() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "174", "shape");
    assertTrue(output, output.contains("Dialog: Introduce Variable: Duplicate declaration of 'shape'"));
    assertFalse(output, output.contains("changed:"));
  }

  @Test
  public void aPlaceThatIsNoExpressionIsRefused() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "0", "x");
    assertTrue(output, output.contains("Cannot perform refactoring.\nCaret should be at the start of an expression."));
  }

  @Test
  public void introduceInstanceVariableDeclaresItInTheImplementation() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceIvar", "samples/Shapes/Shape.m", "183", "_unit");
    assertTrue(output, output.contains("@implementation Shape {\n    double _unit;\n}\n- (id)init {\n"));
    assertTrue(output, output.contains("    _unit = 2.5;\n    return _sides * _unit;\n"));
  }

  @Test
  public void introducePropertyDeclaresItInTheInterfaceAndUsesSelf() throws Exception {
    String output = LauncherProcess.launch(myConfig, "action", "OCIntroduceProperty", "samples/Shapes/Shape.m", "183", "unit");
    assertTrue(output, output.contains("+ (Shape *)unitShape;\n@property (nonatomic) double unit;\n@end\n"));
    assertTrue(output, output.contains("    self.unit = 2.5;\n    return _sides * self.unit;\n"));
  }
}
