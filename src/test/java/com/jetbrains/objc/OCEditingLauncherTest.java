package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Editing Objective-C from the launcher (jobs 11-15), behind the license check, as the plug-in
 * descriptor joins the searchers, contributors and the formatter to the stand-in host.
 */
public class OCEditingLauncherTest {
  private static File ourConfig;

  @BeforeClass
  public static void setUp() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
  }

  static String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(ourConfig, args);
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  /** A copy of the sample project holding the test file. */
  static File inProject(String testFile) throws Exception {
    Path dir = Files.createTempDirectory("project");
    Path source = new File("samples/Figures").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Path target = dir.resolve("Shapes").resolve(testFile);
    Files.copy(new File("src/test/resources/objc/" + testFile).toPath(), target);
    return target.toFile();
  }

  @Test
  public void reformatIndentsABadlyIndentedFile() throws Exception {
    assertEquals("#import \"Messy.h\"\n\n@implementation Messy\n- (int)sum:(int)a with:(int)b\n{\n    int s = a + b;\n" +
                 "    if (s > 10) {\n        return s;\n    }\n    for (int i = 0; i < b; i++)\n        s += i;\n    return s;\n}\n@end\n\n" +
                 "int twice(int x)\n{\n    return x * 2;\n}\n", launch("reformat", inProject("Messy.m").getPath()));
  }

  /** Brace placement of classes, methods and statements, member and case indents, spaces around operators and in declarations. */
  @Test
  public void reformatAppliesTheCodeStyleRules() throws Exception {
    assertEquals("#import \"Shape.h\"\n" +
                 "#import \"Circle.h\"\n" +
                 "\n" +
                 "@interface Square : Shape {\n" +
                 "  @private\n" +
                 "    int side;\n" +
                 "}\n" +
                 "@property (nonatomic) double edge;\n" +
                 "\n" +
                 "- (void)grow:(int)by times:(int)n;\n" +
                 "@end\n" +
                 "\n" +
                 "@implementation Square\n" +
                 "- (void)grow:(int)by times:(int)n\n" +
                 "{\n" +
                 "    switch (n) {\n" +
                 "        case 0:\n" +
                 "            return;\n" +
                 "        default:\n" +
                 "            side = side + by * n;\n" +
                 "    }\n" +
                 "    while (side > 100) {\n" +
                 "        side--;\n" +
                 "    }\n" +
                 "    [self setEdge:side];\n" +
                 "}\n" +
                 "@end\n",
                 launch("reformat", inProject("Rules.m").getPath()));
  }

  @Test
  public void navigationFindsClassesSymbolsFilesAndTheRelatedHeader() throws Exception {
    assertEquals("twice Shape.h -> Shape.h:9: double twice(double value);\ntwice Shape.m -> Shape.m:15: double twice(double value) {\n",
                 launch("goto-symbol", "twice", "samples/Figures"));
    String methods = launch("goto-symbol", "area", "samples/Figures");
    assertTrue(methods, methods.contains("-area Circle -> Circle.m:4: - (double)area {\n") && methods.contains("-area Shape -> Shape.h:5: - (double)area;\n"));
    assertEquals("Circle Circle.m -> Circle.m:3: @implementation Circle\n", launch("goto-class", "Cir", "samples/Figures"));
    String files = launch("goto-file", "Sha", "samples/Figures");
    assertTrue(files, files.contains("Shape.h -> ") && files.contains("Shape.m -> ") && !files.contains("Circle"));
    assertTrue(launch("related", "samples/Figures/Shapes/Circle.m").endsWith("Shapes/Circle.h\n"));
    assertTrue(launch("related", "samples/Figures/Shapes/Shape.h").endsWith("Shapes/Shape.m\n"));
  }

  @Test
  public void definitionsOfAClassAndAMethodListTheSubclasses() throws Exception {
    assertEquals("Definitions of Shape:\n  Shape (Shape.m) -> Shape.m:3: @implementation Shape\n" +
                 "  Circle (Circle.m) -> Circle.m:3: @implementation Circle\n",
                 launch("definitions", "samples/Figures/Shapes/Shape.h", "46"));
    String overriding = launch("definitions", "samples/Figures/Shapes/Shape.h", "118");
    assertTrue(overriding, overriding.endsWith("  area (Circle.m) -> Circle.m:4: - (double)area {\n"));
  }

  @Test
  public void usagesOfAMethodListTheMessagesSendingIt() throws Exception {
    String usages = launch("usages", "samples/Figures/Shapes/Shape.h", "118");
    assertTrue(usages, usages.startsWith("Usages of - (double)area;:\n"));
    assertTrue(usages, usages.contains("  Shape.m:10: return [NSString stringWithFormat:@\"%@ of area %f\", self.name, [self area]];\n"));
    assertTrue(usages, usages.contains("  main.m:8: NSLog(@\"%f %@\", [circle area], [circle describe]);\n"));
  }

  @Test
  public void anImageResourceNameResolvesToTheImage() throws Exception {
    assertTrue(launch("declaration", "samples/Figures/Shapes/main.m", "335").matches("@\"star\" -> .*/Shapes/star\\.png\n"));
  }
}
