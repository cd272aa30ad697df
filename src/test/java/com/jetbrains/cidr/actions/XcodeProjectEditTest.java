/*
 * Runs the launcher against a fresh temporary copy of a sample Xcode project and drives registered
 * actions at a node of the project view, passing dialog answers as "Name=Value" arguments. Each
 * test reads the launcher's text output: the dialog contents it printed, lines added or removed
 * from project.pbxproj marked "+ " and "- ", created or deleted files, and the project tree after
 * the project is reopened. setUp always copies HelloApp and points myProject at it; useCalc
 * switches a test to a copy of the Calc data before any action runs. A test may also add a linked
 * project inside the copy.
 */
package com.jetbrains.cidr.actions;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Editing a copy of the sample Xcode project with the registered actions from the launcher, at a
 * node of the project view, with the dialogs' answers on the command line: each change is written
 * to project.pbxproj and shows when the project is opened again.
 */
public class XcodeProjectEditTest {
  /**
   * Launcher configuration from configWithEvaluation, passed to every launcher call.
   */
  private File myConfig;
  /**
   * The .xcodeproj folder inside the temporary copy; each action's output reflects edits to this
   * copy only, never to the samples.
   */
  private File myProject;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
    File copy = Files.createTempDirectory("project").toFile();
    // Copies into a new temporary folder so the edits of one test never reach the sample or the
    // next test.
    copy(new File("samples/HelloApp"), copy);
    myProject = new File(copy, "HelloApp.xcodeproj");
  }

  /**
   * Recursive copy: a directory is created at the target and then filled, a file is copied with
   * Files.copy, which fails if the target already exists. from must be an existing directory,
   * since listFiles is iterated without a null check.
   */
  public static void copy(File from, File to) throws Exception {
    for (File each : from.listFiles()) {
      File target = new File(to, each.getName());
      if (each.isDirectory()) {
        target.mkdir();
        copy(each, target);
      }
      else Files.copy(each.toPath(), target.toPath());
    }
  }

  private String action(String... args) throws Exception {
    // args[0] is the action id, the rest are the view node and the answers; action("OCNewGroup",
    // "HelloApp/HelloApp", "Name=Models") runs action OCNewGroup <project> HelloApp/HelloApp
    // Name=Models.
    List<String> command = new ArrayList<String>(Arrays.asList("action", args[0], myProject.getPath()));
    command.addAll(Arrays.asList(args).subList(1, args.length));
    return LauncherProcess.output(myConfig, command.toArray(new String[0]));
  }

  private static String reopened(String output) {
    // Keeps only the part printed after reopening, so a match cannot come from the diff above it;
    // the output must contain "Reopened:", since substring of index -1 throws.
    return output.substring(output.indexOf("Reopened:"));
  }

  @Test
  public void addedFileIsInTheChosenGroupAndTarget() throws Exception {
    File file = new File(Files.createTempDirectory("outside").toFile(), "Util.m");
    Files.write(file.toPath(), "@implementation Util\n@end\n".getBytes());
    // Adds a file from outside the project to the HelloApp group, choosing the HelloApp target.
    String output = action("OCAddFilesToProject", "HelloApp/HelloApp", "Files=" + file.getPath(), "Targets=HelloApp");
    // The dialog listing shows the chosen group marked with "*" and the target ticked with [x].
    assertTrue(output, output.contains("\n    *   HelloApp\n"));
    assertTrue(output, output.contains("\n      [x] HelloApp\n"));
    assertTrue(output, output.contains("\nCreated: HelloApp/Util.m\n"));
    // A line added to project.pbxproj: a build file entry for Util.m in the Sources phase, with
    // any id after the tabs.
    assertTrue(output, output.matches("(?s).*\\+ \\t+\\w+ /\\* Util.m in Sources \\*/ = \\{isa = PBXBuildFile;.*"));
    assertTrue(output, reopened(output).contains("\n      HelloApp\n        Util.m\n"));
    // a group of a linked project offers the targets of that project
    File tool = new File(myProject.getParentFile(), "Tool");
    tool.mkdir();
    copy(new File("samples/HelloTool"), tool);
    action("OCAddLinkedProject", "HelloApp", "Files=" + new File(tool, "HelloTool.xcodeproj").getPath());
    output = action("OCAddFilesToProject", "HelloApp/HelloApp", "Files=" + file.getPath(), "Group=HelloTool");
    // Only HelloTool's targets are offered, its main one ticked, and HelloApp.xcodeproj is not
    // listed as changed.
    assertTrue(output, output.contains("\n      [x] HelloTool\n      [ ] HelloToolTests\n") && !output.contains("Changed: HelloApp.xcodeproj"));
  }

  @Test
  public void fileOfTheSameNameInTheGroupFolderIsRefused() throws Exception {
    File file = new File(Files.createTempDirectory("outside").toFile(), "main.m");
    Files.write(file.toPath(), "int main() { return 0; }\n".getBytes());
    // main.m already exists in the HelloApp group folder, so adding another main.m there is
    // refused with the full path in the message and no file is changed.
    String output = action("OCAddFilesToProject", "HelloApp/HelloApp", "Files=" + file.getPath());
    assertTrue(output, output.contains("\nMessage: Error: File '" + new File(myProject.getParentFile(), "HelloApp/main.m").getPath() + "' already exists\n"));
    assertFalse(output, output.contains("Changed:"));
  }

  @Test
  public void newGroupAndFolderReferenceAppear() throws Exception {
    String output = action("OCNewGroup", "HelloApp/HelloApp", "Name=Models");
    assertTrue(output, output.contains("\nCreated: HelloApp/Models/\n"));
    // The new group sits in the HelloApp group, listed before Frameworks in the reopened tree.
    assertTrue(output, reopened(output).contains("\n        Models\n      Frameworks\n"));
    // A folder reference is written with lastKnownFileType folder and the folder's path.
    output = action("OCNewFolderReference", "HelloApp/HelloApp", "New Folder=Resources");
    assertTrue(output, output.contains("lastKnownFileType = folder; path = Resources;"));
    assertTrue(reopened(output), reopened(output).contains("\n      HelloApp\n        Resources\n"));
  }

  @Test
  public void existingGroupNameIsRefused() throws Exception {
    // Naming a new group after an existing group of the same parent is refused and nothing is
    // written.
    String output = action("OCNewGroup", "HelloApp", "Name=HelloApp");
    assertTrue(output, output.contains("\nMessage: New Group: 'HelloApp' already exists in the group 'HelloApp'\n"));
    assertFalse(output, output.contains("Changed:"));
  }

  @Test
  public void frameworkJoinsTheFrameworksPhase() throws Exception {
    // Adding a framework writes a build file entry in the Frameworks phase and shows it under the
    // Frameworks group.
    String output = action("OCAddFrameworks", "HelloApp", "Members=CoreGraphics");
    assertTrue(output, output.contains("/* CoreGraphics.framework in Frameworks */ = {isa = PBXBuildFile;"));
    assertTrue(output, reopened(output).contains("\n      Frameworks\n        CoreGraphics.framework\n"));
  }

  @Test
  public void targetMembershipAndExclusionUpdateThePhases() throws Exception {
    // An empty Targets answer unticks every target, so the file's Sources entry is removed.
    String output = action("OCChangeTarget", "HelloApp/HelloApp/AppDelegate.m", "Targets=");
    assertTrue(output, output.contains("\n      [ ] HelloApp\n"));
    assertTrue(output, output.matches("(?s).*\n- \\t+\\w+ /\\* AppDelegate.m in Sources \\*/,\n.*"));
    // Excluding asks for confirmation with the count of selected files, then removes main.m from
    // Sources.
    output = action("OCIncludeExclude", "HelloApp/HelloApp/main.m");
    assertTrue(output, output.contains("Are you sure you want to exclude 1 selected file from the project?"));
    assertTrue(output, output.matches("(?s).*\n- \\t+\\w+ /\\* main.m in Sources \\*/,\n.*"));
    // Only the project view before the "Project view (Files)" section is checked, since the
    // excluded file is still listed there.
    assertFalse(output, reopened(output).substring(0, reopened(output).indexOf("Project view (Files)")).contains("main.m"));
  }

  @Test
  public void linkedProjectIsAddedOnce() throws Exception {
    // A second project made by copying HelloApp's project.pbxproj under Lib, so its name Other
    // differs from HelloApp.
    File other = new File(myProject.getParentFile(), "Lib/Other.xcodeproj");
    other.mkdirs();
    Files.copy(new File(myProject, "project.pbxproj").toPath(), new File(other, "project.pbxproj").toPath());
    String output = action("OCAddLinkedProject", "HelloApp", "Files=" + other.getPath());
    // The reference path is relative to the project's folder: Lib/Other.xcodeproj.
    assertTrue(output, output.contains("/* Other.xcodeproj */ = {isa = PBXFileReference; lastKnownFileType = \"wrapper.pb-project\"; name = Other.xcodeproj; path = Lib/Other.xcodeproj;"));
    // Linking the same project a second time is refused and nothing is written.
    output = action("OCAddLinkedProject", "HelloApp", "Files=" + other.getPath());
    assertTrue(output, output.contains("\nMessage: Error Adding Linked Project: Project \"Other\" is already linked to \"HelloApp\"\n"));
    assertFalse(output, output.contains("Changed:"));
  }

  @Test
  public void deletedGroupIsRemoved() throws Exception {
    // The group is created first so that $Delete has a node to remove.
    action("OCNewGroup", "HelloApp/HelloApp", "Name=Models");
    String output = action("$Delete", "HelloApp/HelloApp/Models");
    assertTrue(output, output.contains("\nDeleted: HelloApp/Models/\n"));
    assertFalse(output, reopened(output).contains("Models"));
  }

  @Test
  public void changedFileEncodingIsWrittenToItsReference() throws Exception {
    // The chosen encoding is written as a fileEncoding attribute on main.m's file reference, shown
    // as a changed reference line.
    String output = action("ChangeFileEncodingAction", "HelloApp/HelloApp/main.m", "File Encoding=UTF-16");
    assertTrue(output, output.contains("\n+ \t\t1D0000000000000000000001 /* main.m */ = {isa = PBXFileReference; fileEncoding = 10; lastKnownFileType"));
  }

  @Test
  public void groupAddedToFavoritesIsFoundAgainFromItsUrl() throws Exception {
    action("AddToFavorites", "HelloApp/HelloApp");
    // The project is opened again in a separate launcher call, so the favorite is found from what
    // was stored, not from memory.
    String output = LauncherProcess.output(myConfig, "open", myProject.getPath());
    assertTrue(output, output.contains("\nFavorites (HelloApp):\n  HelloApp  [url 1D0000000000000000000201]\n    main.m\n"));
  }

  /**
   * Switches the test to a fresh copy of the Calc data; the HelloApp copy made in setUp stays
   * unused.
   */
  private void useCalc() throws Exception {
    File copy = Files.createTempDirectory("calc").toFile();
    copy(new File("src/test/data/xcode/Calc"), copy);
    myProject = new File(copy, "Calc.xcodeproj");
  }

  @Test
  public void filesAddedToANestedGroupAreAllInItRelativeToIt() throws Exception {
    useCalc();
    File outside = Files.createTempDirectory("outside").toFile();
    Files.write(new File(outside, "Mem.c").toPath(), "int mem;\n".getBytes());
    Files.write(new File(outside, "Mem.h").toPath(), "extern int mem;\n".getBytes());
    // Two files given as one comma-separated answer to a group nested two levels deep.
    String output = action("OCAddFilesToProject", "Calc/Sources/Model", "Files=" + outside + "/Mem.c," + outside + "/Mem.h", "Targets=Calc");
    // Both references are relative to their group (sourceTree "<group>") with a file type from
    // their extension.
    assertTrue(output, output.contains("/* Mem.h */ = {isa = PBXFileReference; fileEncoding = 4; lastKnownFileType = sourcecode.c.h; path = Mem.h; sourceTree = \"<group>\"; };"));
    assertTrue(output, output.contains("/* Mem.c */ = {isa = PBXFileReference; fileEncoding = 4; lastKnownFileType = sourcecode.c.c; path = Mem.c; sourceTree = \"<group>\"; };"));
    // The new files are listed in Model before the existing Stack.h.
    assertTrue(output, reopened(output).contains("\n        Model\n          Mem.h\n          Mem.c\n          Stack.h\n"));
  }

  @Test
  public void deletedFileLeavesTheProject() throws Exception {
    useCalc();
    String output = action("$Delete", "Calc/Sources/Model/Stack.m");
    // The deleted path is printed relative to the project folder, and its Sources build file entry
    // is removed.
    assertTrue(output, output.contains("\nDeleted: Sources/Model/Stack.m\n"));
    assertTrue(output, output.matches("(?s).*\n- \\t+\\w+ /\\* Stack.m in Sources \\*/ = \\{isa = PBXBuildFile;.*"));
    assertFalse(output, reopened(output).contains("Stack.m"));
  }
}
