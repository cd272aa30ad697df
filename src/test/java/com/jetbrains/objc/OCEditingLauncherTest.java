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
    Path source = new File("samples/HelloApp").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Path target = dir.resolve("HelloApp").resolve(testFile);
    Files.copy(new File("src/test/resources/objc/" + testFile).toPath(), target);
    return target.toFile();
  }

  @Test
  public void reformatIndentsABadlyIndentedFile() throws Exception {
    assertEquals("#import \"Messy.h\"\n\n@implementation Messy\n- (int)sum:(int)a with:(int)b\n{\n    int s = a + b;\n" +
                 "    if (s > 10) {\n        return s;\n    }\n    for (int i = 0; i < b; i++) s += i;\n    return s;\n}\n@end\n\n" +
                 "int twice(int x)\n{\n    return x * 2;\n}\n", launch("reformat", inProject("Messy.m").getPath()));
  }

  @Test
  public void navigationFindsClassesSymbolsFilesAndTheRelatedHeader() throws Exception {
    String symbols = launch("goto-symbol", "App", "samples/HelloApp");
    assertTrue(symbols, symbols.contains("AppDelegate AppDelegate.m") && symbols.contains("-application:didFinishLaunchingWithOptions: AppDelegate"));
    assertEquals("main main.m -> main.m:4: int main(int argc, char *argv[]) {\n", launch("goto-symbol", "main", "samples/HelloApp"));
    assertTrue(launch("goto-class", "App", "samples/HelloApp").startsWith("AppDelegate AppDelegate.m"));
    String files = launch("goto-file", "App", "samples/HelloApp");
    assertTrue(files, files.contains("AppDelegate.h -> ") && files.contains("AppDelegate.m -> ") && files.contains("App.xcconfig -> "));
    assertTrue(launch("related", "samples/HelloApp/HelloApp/AppDelegate.m").endsWith("HelloApp/AppDelegate.h\n"));
    assertTrue(launch("related", "samples/HelloApp/HelloApp/AppDelegate.h").endsWith("HelloApp/AppDelegate.m\n"));
  }
}
