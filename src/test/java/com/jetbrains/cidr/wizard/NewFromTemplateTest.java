/*
 * Runs the launcher's NewXcodeFile and NewXcodeProject actions and answers each wizard step with a
 * label=value argument; Select=category,template picks an item from each list. It checks the
 * printed dialog lists, the files created and the project view after reopening. setUp gives each
 * test a new config. The last test launches twice on the same config, so the second run sees what
 * the first one remembered.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * New file and new project from the Xcode stand-in's templates, through the registered wizard
 * actions from the launcher: the template is chosen in its platform's category, the details step
 * takes the name, and the files are created with the names filled in.
 */
public class NewFromTemplateTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  /**
   * Returns stdout only, as LauncherProcess.output gives it.
   */
  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  @Test
  public void classTemplateCreatesHeaderAndImplementationInTheProject() throws Exception {
    // Builds a small project copy by hand, with three sources in the HelloApp group plus the
    // pbxproj, so the action edits the copy and not the sample.
    File copy = Files.createTempDirectory("project").toFile();
    File group = new File(copy, "HelloApp");
    group.mkdir();
    for (String each : new String[]{"main.m", "AppDelegate.h", "AppDelegate.m"}) {
      Files.copy(new File("samples/HelloApp/HelloApp", each).toPath(), new File(group, each).toPath());
    }
    new File(copy, "HelloApp.xcodeproj").mkdir();
    Files.copy(new File("samples/HelloApp/HelloApp.xcodeproj/project.pbxproj").toPath(), new File(copy, "HelloApp.xcodeproj/project.pbxproj").toPath());
    String output = launch("action", "NewXcodeFile", new File(copy, "HelloApp.xcodeproj").getPath(), "HelloApp/HelloApp",
                           "Select=Cocoa Touch,Objective-C class", "File name=Greeter");
    // The asterisk marks the chosen item; iOS is an unmarked line in the category list.
    assertTrue(output, output.contains("\n  List:\n      iOS\n    * Cocoa Touch\n  List:\n    * Objective-C class\n"));
    assertTrue(output, output.contains("\n  File name\n  Greeter\n  Location\n"));
    assertTrue(output, output.contains("\nCreated: HelloApp/Greeter.h\n") && output.contains("\n+ @interface Greeter : NSObject\n"));
    assertTrue(output, output.contains("\nCreated: HelloApp/Greeter.m\n") && output.contains("\n+ #import \"Greeter.h\"\n"));
    // The printed changes must add a PBXBuildFile entry for Greeter.m; its object id may be any
    // word.
    assertTrue(output, output.matches("(?s).*\\+ \\t+\\w+ /\\* Greeter.m in Sources \\*/ = \\{isa = PBXBuildFile;.*"));
    // Only the text after Reopened: is searched, so the listing checked is the project view after
    // reopening, with both new files in the group.
    assertTrue(output, output.substring(output.indexOf("Reopened:")).contains("\n      HelloApp\n        Greeter.m\n        Greeter.h\n        main.m\n"));
  }

  @Test
  public void projectFromTemplateOpens() throws Exception {
    // on an Xcode whose templates have two categories, a template of the second one
    File xcode = Files.createTempDirectory("xcode").toFile();
    // A copy of the Xcode under stubs, to which a second template category, Library, is added.
    assertEquals(0, new ProcessBuilder("cp", "-r", "stubs/xcode/Xcode.app", xcode.getPath()).start().waitFor());
    File templates = new File(xcode, "Xcode.app/Contents/Developer/Library/Xcode/Templates/Project Templates");
    File library = new File(templates, "Library/Empty Library.xctemplate");
    assertTrue(library.mkdirs());
    String info = new String(Files.readAllBytes(new File(templates, "Application/Empty Application.xctemplate/TemplateInfo.plist").toPath()));
    // The new template's info is the Application one with its identifier and file name changed, so
    // it creates lib.m instead of main.m.
    Files.write(new File(library, "TemplateInfo.plist").toPath(), info.replace("emptyApplication", "emptyLibrary").replace("main.m", "lib.m").getBytes());
    Files.copy(new File(templates, "Application/Empty Application.xctemplate/main.m").toPath(), new File(library, "lib.m").toPath());
    File location = new File(Files.createTempDirectory("new").toFile(), "Hello2");
    // base keeps the old xcode.base for the finally block; output is assigned inside the try.
    String base = System.getProperty("xcode.base"), output;
    System.setProperty("xcode.base", xcode + "/Xcode.app/Contents/Developer");
    try {
      output = launch("action", "NewXcodeProject", "samples/HelloApp", "Select=Library,Empty Library", "Product Name=Hello2", "Product Files Location=" + location.getPath());
    }
    finally {
      System.setProperty("xcode.base", base);
    }
    // Application is listed unmarked and Library marked, so the second category was the one
    // chosen.
    assertTrue(output, output.contains("\n      Application\n    * Library\n  List:\n    * Empty Library\n"));
    assertTrue(output, output.contains("\nProject: Hello2\nProject view (Project):\n  Hello2.xcodeproj\n    Hello2  (" + location.getPath() + ")\n"));
    assertTrue(output, output.contains("\n      Products\n        Hello2.app\n      Hello2\n        lib.m\n"));
    String pbxproj = new String(Files.readAllBytes(new File(location, "Hello2.xcodeproj/project.pbxproj").toPath()));
    // The regex requires the target's configuration list to name Debug and then Release.
    assertTrue(pbxproj, pbxproj.matches("(?s).*PBXNativeTarget \"Hello2\" \\*/ = \\{\\s+isa = XCConfigurationList;\\s+buildConfigurations = \\(\\s+\\w+ /\\* Debug \\*/,\\s+\\w+ /\\* Release \\*/,.*"));
    String main = new String(Files.readAllBytes(new File(location, "Hello2/lib.m").toPath()));
    // The file header from the template must carry the product name.
    assertTrue(main, main.contains("//  Hello2\n"));
    // No Changed: lines are printed for the new project.
    assertFalse(output, output.contains("Changed:"));
  }

  @Test
  public void theWizardStartsOnTheFirstTemplateAndNextTimeInTheLastBaseFolder() throws Exception {
    File base = Files.createTempDirectory("new").toFile();
    // With no Select argument the wizard stays on the first category and its first template.
    String output = launch("action", "NewXcodeProject", "samples/HelloApp", "Product Name=Hello2", "Product Files Location=" + new File(base, "Hello2").getPath());
    assertTrue(output, output.contains("\n  List:\n      iOS\n    * Application\n  List:\n    * Empty Application\n"));
    // The second run gives no location, so the field shows the first run's base folder joined with
    // the new name, and the project is created there.
    output = launch("action", "NewXcodeProject", "samples/HelloApp", "Product Name=Hello3");
    assertTrue(output, output.contains("\n  Product Files Location\n  ...\n  " + new File(base, "Hello3").getPath() + "\n"));
    assertTrue(new File(base, "Hello3/Hello3.xcodeproj/project.pbxproj").isFile());
  }
}
