/*
 * Loads the HelloApp sample into myFile before each test and drives PBXProjectFileManipulator
 * through write actions. The in-memory model is then checked directly, without writing it out.
 * reference() and sources() read the app group and the first target's sources phase, the two
 * places where the edits show. Because setUp rebuilds the model, removals made by one test never
 * reach the next.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The manipulator's rules that editing the project rests on: target membership puts a file into a
 * target's phase and takes it out, a group with a folder has a path and one without only a name,
 * and removing a group removes what it holds.
 */
public class ProjectEditRulesTest {
  /**
   * setUp replaces this before each test, so edits never carry over.
   */
  private PBXProjectFile myFile;

  @Before
  public void setUp() throws Exception {
    System.setProperty("xcode.base", new File("stubs/xcode/Xcode.app/Contents/Developer").getAbsolutePath());
    if (ApplicationManager.getApplication() == null) {
      ApplicationImpl application = new ApplicationImpl();
      application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
      ApplicationManager.setApplication(application);
    }
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(new File("samples/HelloApp"));
    Project project = PlatformProjectOpenProcessor.getInstance().doOpenProject(root, null, false);
    myFile = new PBXProjectFile(project, root, root.findFileByRelativePath("HelloApp.xcodeproj/project.pbxproj"));
    myFile.load();
  }

  /**
   * Every manipulator call goes through here, because the model refuses changes outside a write
   * action.
   */
  private void write(Runnable change) {
    ApplicationManager.getApplication().runWriteAction(change);
  }

  private PBXGroup appGroup() {
    return (PBXGroup)myFile.getProjectObject().getMainGroup().getChildren().get(0);
  }

  /**
   * Finds a direct child of the app group by display name and casts it. A missing name fails the
   * test with the name as the message, and a child of another reference type fails the cast.
   */
  private PBXFileReference reference(String name) {
    for (PBXReference each : appGroup().getChildren()) {
      if (name.equals(each.getDisplayName())) return (PBXFileReference)each;
    }
    throw new AssertionError(name);
  }

  private List<String> sources() {
    List<String> result = new ArrayList<String>();
    // Reads the sources phase of the first target, so every check below follows that one target.
    PBXBuildPhase phase = myFile.getProjectObject().getTargets(null).get(0).getBuildPhase(PBXBuildPhase.Type.SOURCES);
    for (PBXBuildFile each : phase.getFiles()) result.add(each.getFileRef().getDisplayName());
    return result;
  }

  @Test
  public void targetMembershipMovesAFileInAndOutOfThePhase() throws Exception {
    final PBXFileReference delegate = reference("AppDelegate.m");
    final List<PBXTarget> targets = myFile.getProjectObject().getTargets(null);
    write(new Runnable() {
      public void run() {
        // Taking AppDelegate.m out of all targets leaves main.m alone in the phase, with no target
        // and no build file still pointing at the reference. Adding it back puts it at the end of
        // the phase, which is also where it was at first.
        myFile.getManipulator().removeTargetsForReference(delegate, targets);
      }
    });
    assertEquals(Arrays.asList("main.m"), sources());
    assertEquals(Collections.emptyList(), PBXProject.getTargetsForFileReference(delegate, null));
    assertEquals(Collections.emptyList(), PBXBuildFile.findByReference(delegate));
    write(new Runnable() {
      public void run() {
        myFile.getManipulator().addTargetsForReference(delegate, targets);
      }
    });
    assertEquals(Arrays.asList("main.m", "AppDelegate.m"), sources());
  }

  @Test
  public void groupWithAFolderHasAPathAndOneWithoutOnlyAName() throws Exception {
    final PBXGroup[] groups = new PBXGroup[2];
    write(new Runnable() {
      public void run() {
        // addGroup takes a source tree, a name, a path and a parent. A group given only a path is
        // physical and resolves to a folder; a group given only a name is logical and shows that
        // name.
        groups[0] = myFile.getManipulator().addGroup(appGroup().getSourceTree(), null, "en.lproj", appGroup());
        groups[1] = myFile.getManipulator().addGroup(appGroup().getSourceTree(), "Logical", null, appGroup());
      }
    });
    assertTrue(groups[0].isPhysical());
    // The folder resolves under the app group's folder, samples/HelloApp/HelloApp, so the path is
    // taken relative to the parent group.
    assertEquals(new File("samples/HelloApp/HelloApp/en.lproj").getAbsolutePath(), groups[0].findFile().getPath());
    assertFalse(groups[1].isPhysical());
    assertEquals("Logical", groups[1].getDisplayName());
  }

  @Test
  public void removedGroupTakesItsFilesOutOfTheProject() throws Exception {
    final PBXGroup group = appGroup();
    write(new Runnable() {
      public void run() {
        // Removing the app group takes it out of the main group, empties the sources phase and
        // leaves no reference for main.m. Removal therefore also clears the build files of
        // everything the group held.
        myFile.getManipulator().removeGroupAndItsChildren(group);
      }
    });
    assertFalse(myFile.getProjectObject().getMainGroup().getChildren().contains(group));
    assertEquals(Collections.emptyList(), sources());
    assertNull(myFile.findReference(LocalFileSystem.getInstance().findFileByIoFile(new File("samples/HelloApp/HelloApp/main.m"))));
  }
}
