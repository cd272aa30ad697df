package com.jetbrains.cidr.actions.generate;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Generate and Implement Methods from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host.
 */
public class OCGenerateLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  private String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(myConfig, args);
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  @Test
  public void implementMethodsWritesTheUndefinedMethodsOfTheInterface() throws Exception {
    String output = launch("action", "ImplementMethods", "samples/Shapes/Shape.m", "25");
    String expected = "--- Shape.m changed:\n#import \"Shape.h\"\n\n@implementation Shape\n- (double)area {\n    return _sides * 2.5;\n}\n" +
                      "- (void)scaleBy:(double)factor times:(int)count {\n}\n\n+ (Shape *)unitShape {\n}\n\n@end\n";
    assertTrue(output, output.contains("    * -scaleBy:times: (Shape)\n    * +unitShape (Shape)\n"));
    assertTrue(output, output.endsWith(expected));
  }
}
