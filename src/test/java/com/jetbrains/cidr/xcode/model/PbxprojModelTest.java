/*
 * Builds a PBXProjectFile from the HelloApp sample's project.pbxproj and checks what the reader
 * makes of it. It also checks that buildFileText writes the file back byte for byte, how the
 * manipulator adds files and picks build phases, and the messages for broken or old input. Tests
 * get a model either from disk through load() or from text through parse(); both use the same
 * project, root folder and pbxproj file. Edits run inside runWriteAction, since the manipulator
 * refuses changes outside one.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.SpecParsingException;
import com.jetbrains.cidr.xcode.StringsParser;
import com.jetbrains.cidr.xcode.XCConfigParser;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The sample project's model: what the reader makes of project.pbxproj, the writer's round trip,
 * the manipulator's rules, the .xcconfig and .strings readers, and the errors of broken files.
 */
public class PbxprojModelTest {
  private Project myProject;
  private VirtualFile myRoot;
  /**
   * The real pbxproj is passed even by parse(), so a model built from text is tied to the same
   * file as one loaded from disk.
   */
  private VirtualFile myPbxproj;

  @Before
  public void setUp() {
    // setUp sets xcode.base to the stub Developer folder before any model object is built, and the
    // build phase choice tested below depends on the specs found there.
    System.setProperty("xcode.base", new File("stubs/xcode/Xcode.app/Contents/Developer").getAbsolutePath());
    // The application is process-wide, so it is created and registered only when none exists, and
    // later tests reuse it. The AMDeviceManager component is registered before the application is
    // published through setApplication.
    if (ApplicationManager.getApplication() == null) {
      ApplicationImpl application = new ApplicationImpl();
      application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
      ApplicationManager.setApplication(application);
    }
    myRoot = LocalFileSystem.getInstance().findFileByIoFile(new File("samples/HelloApp"));
    myPbxproj = myRoot.findFileByRelativePath("HelloApp.xcodeproj/project.pbxproj");
    // Every PBXProjectFile in these tests is constructed with the project opened here from the
    // sample folder.
    myProject = PlatformProjectOpenProcessor.getInstance().doOpenProject(myRoot, null, false);
  }

  /**
   * parseInTests reads the given text instead of the file on disk, so a test can read back what
   * buildFileText produced or an edited copy of it.
   */
  private PBXProjectFile parse(CharSequence text) throws Exception {
    PBXProjectFile file = new PBXProjectFile(myProject, myRoot, myPbxproj);
    file.parseInTests(text);
    return file;
  }

  private PBXProjectFile load() throws Exception {
    PBXProjectFile file = new PBXProjectFile(myProject, myRoot, myPbxproj);
    file.load();
    return file;
  }

  /**
   * The HelloApp group is taken to be the main group's first child, as in the sample, and the cast
   * fails if that child is not a group.
   */
  private static PBXGroup appGroup(PBXProjectFile file) {
    return (PBXGroup)file.getProjectObject().getMainGroup().getChildren().get(0);
  }

  /**
   * Returns display names in list order, so the assertions check order as well as membership.
   */
  private static List<String> names(List<? extends PBXReference> references) {
    List<String> result = new ArrayList<String>();
    for (PBXReference each : references) result.add(each.getDisplayName());
    return result;
  }

  /**
   * Names the files a phase builds through each build file's file reference.
   */
  private static List<String> fileNames(PBXBuildPhase phase) {
    List<String> result = new ArrayList<String>();
    for (PBXBuildFile each : phase.getFiles()) result.add(each.getFileRef().getDisplayName());
    return result;
  }

  @Test
  public void readsGroupsTargetPhasesAndConfigurations() throws Exception {
    PBXProjectFile file = load();
    PBXProject project = file.getProjectObject();
    assertEquals(Arrays.asList("HelloApp", "Frameworks", "Products"), names(project.getMainGroup().getChildren()));
    assertEquals(Arrays.asList("main.m", "AppDelegate.h", "AppDelegate.m", "Info.plist", "App.xcconfig", "Base.xcconfig", "Localizable.strings"),
                 names(appGroup(file).getChildren()));

    // The first target returned by getTargets(null) is the native app target. Its phases are
    // expected in file order: sources, frameworks, resources.
    PBXTarget target = project.getTargets(null).get(0);
    assertTrue(target instanceof PBXNativeTarget);
    assertEquals("HelloApp", target.getName());
    List<PBXBuildPhase> phases = target.getBuildPhases();
    assertTrue(phases.get(0) instanceof PBXSourcesBuildPhase);
    assertTrue(phases.get(1) instanceof PBXFrameworksBuildPhase);
    assertTrue(phases.get(2) instanceof PBXResourcesBuildPhase);
    assertEquals(Arrays.asList("main.m", "AppDelegate.m"), fileNames(phases.get(0)));
    assertEquals(Arrays.asList("UIKit.framework", "Foundation.framework"), fileNames(phases.get(1)));
    assertEquals(Arrays.asList("Localizable.strings"), fileNames(phases.get(2)));

    List<String> configurations = new ArrayList<String>();
    for (XCBuildConfiguration each : project.getBuildConfigurations()) configurations.add(each.getName());
    assertEquals(Arrays.asList("Debug", "Release"), configurations);
    // Debug is the first configuration listed, and its declared settings hold SDKROOT = iphoneos.
    assertEquals("iphoneos", project.getBuildConfigurations().get(0).getDeclaredBuildSettingValues().getString("SDKROOT"));
  }

  @Test
  public void writtenProjectReadsBackToTheSameObjects() throws Exception {
    PBXProjectFile file = load();
    String text = file.buildFileText();
    // The written text must equal the file's UTF-8 content exactly, so any change the writer makes
    // to order, spacing or quoting fails here.
    assertEquals(new String(myPbxproj.contentsToByteArray(), "UTF-8"), text);
    PBXProjectFile reread = parse(text);
    // The objects are matched by count and then by id and debug string, so the reread graph equals
    // the loaded one object by object. The last check shows the writer gives the same text for its
    // own output.
    assertEquals(file.getObjects().size(), reread.getObjects().size());
    for (PBXObject each : file.getObjects()) {
      assertEquals(each.getDebugString(), reread.findById(each.getId()).getDebugString());
    }
    assertEquals(text, reread.buildFileText());
  }

  @Test
  public void addedFileIsInTheGroupAndTheSourcesPhaseAfterWritingAndReading() throws Exception {
    final PBXProjectFile file = load();
    final PBXGroup group = appGroup(file);
    final PBXTarget target = file.getProjectObject().getTargets(null).get(0);
    final String path = new File("samples/HelloApp/HelloApp/Extra.m").getAbsolutePath();
    // addFile changes the model, so it runs inside a write action.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        file.getManipulator().addFile(path, new PBXTarget[]{target}, group);
      }
    });

    PBXProjectFile reread = parse(file.buildFileText());
    // The new file goes first in the group, ahead of main.m, but last in the sources phase, after
    // main.m and AppDelegate.m. Both are checked after a write and a reread, so they hold in the
    // text and not only in memory.
    assertEquals("Extra.m", appGroup(reread).getChildren().get(0).getDisplayName());
    PBXBuildPhase sources = reread.getProjectObject().getTargets(null).get(0).getBuildPhase(PBXBuildPhase.Type.SOURCES);
    assertEquals(Arrays.asList("main.m", "AppDelegate.m", "Extra.m"), fileNames(sources));
  }

  @Test
  public void localizedFileIsWrappedInAVariantGroup() throws Exception {
    final PBXProjectFile file = load();
    final PBXGroup group = appGroup(file);
    final String path = new File("samples/HelloApp/HelloApp/en.lproj/InfoPlist.strings").getAbsolutePath();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        // With an empty target array the file is added only to the group. Because of the en.lproj
        // folder in the path, the added reference is a variant group named InfoPlist.strings whose
        // only child is en.
        file.getManipulator().addFile(path, new PBXTarget[0], group);
      }
    });
    PBXReference added = group.getChildren().get(0);
    assertTrue(added instanceof PBXVariantGroup);
    assertEquals("InfoPlist.strings", added.getDisplayName());
    assertEquals(Arrays.asList("en"), names(((PBXVariantGroup)added).getChildren()));
  }

  @Test
  public void fileTypeSpecsOfTheXcodeFolderChooseTheBuildPhase() throws Exception {
    // The result of load() is not used here; the static lookups run after it. With a null first
    // argument the phase follows from the file name: .m gives sources, .h gives headers,
    // .framework gives frameworks and .plist gives resources.
    load();
    assertEquals(PBXBuildPhase.Type.SOURCES, PBXProjectFileManipulator.getSuitableBuildPhaseType(null, "Extra.m"));
    assertEquals(PBXBuildPhase.Type.HEADERS, PBXProjectFileManipulator.getSuitableBuildPhaseType(null, "Extra.h"));
    assertEquals(PBXBuildPhase.Type.FRAMEWORKS, PBXProjectFileManipulator.getSuitableBuildPhaseType(null, "CoreData.framework"));
    assertEquals(PBXBuildPhase.Type.RESOURCES, PBXProjectFileManipulator.getSuitableBuildPhaseType(null, "Info.plist"));
  }

  @Test
  public void changeOutsideAWriteActionIsRefused() throws Exception {
    PBXProjectFile file = load();
    try {
      // The call is made straight from the test thread with no write action, and the message
      // checked is the platform's own, word for word.
      file.getManipulator().addGroup(PBXReference.SOURCE_TREE_GROUP, "New", null);
      fail();
    }
    catch (IllegalStateException e) {
      assertEquals("Write access is allowed inside write-action only", e.getMessage());
    }
  }

  @Test
  public void brokenTextProjectIsReportedWithItsPlace() throws Exception {
    PBXProjectFile file = new PBXProjectFile(myProject, myRoot, myPbxproj);
    try {
      PbxReader.readFile(false, "// !$*UTF8*$!\n{\n\tarchiveVersion = 1;\n\tobjects = {\n\t\t1D = {isa = PBXGroup; = ;};\n", file, new HashMap<PbxId, PBXObject>());
      fail();
    }
    catch (SpecParsingException e) {
      assertEquals("Object attribute key expected at line 5, found '='", e.getMessage());
    }
  }

  @Test
  public void brokenXmlProjectIsReported() throws Exception {
    PBXProjectFile file = new PBXProjectFile(myProject, myRoot, myPbxproj);
    try {
      // The XML form goes through the same reader: a key named objects with no value after it is
      // reported by the element found.
      PbxReader.readFile(false, "<?xml version=\"1.0\"?>\n<plist><dict><key>objects</key></dict></plist>", file, new HashMap<PbxId, PBXObject>());
      fail();
    }
    catch (SpecParsingException e) {
      assertEquals("Key and value expected in dict, found <key>", e.getMessage());
    }
  }

  @Test
  public void olderFormatIsIncompatible() throws Exception {
    // Only objectVersion is changed, from 46 to 44. Parsing still succeeds, and checkCompatibility
    // throws, naming the format as Xcode 3.2 together with both version numbers.
    String text = new String(myPbxproj.contentsToByteArray()).replace("objectVersion = 46;", "objectVersion = 44;");
    try {
      parse(text).checkCompatibility();
      fail();
    }
    catch (IncompatibleProjectException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported project format: 'Xcode 3.2' (archiveVersion = 1, objectVersion = 44)"));
    }
  }

  @Test
  public void xcconfigReadsWithItsInclude() throws Exception {
    // App.xcconfig is parsed with the loaded project file as context. The four settings are read
    // from the one Dictionary that results, which covers the file and the one it includes.
    Dictionary settings = XCConfigParser.parseFile(load(), myRoot.findFileByRelativePath("HelloApp/App.xcconfig"));
    assertEquals("HelloApp", settings.getString("PRODUCT_NAME"));
    assertEquals("HELLO=1", settings.getString("GCC_PREPROCESSOR_DEFINITIONS"));
    assertEquals("6.0", settings.getString("IPHONEOS_DEPLOYMENT_TARGET"));
    assertEquals("gnu99", settings.getString("GCC_C_LANGUAGE_STANDARD"));
  }

  @Test
  public void stringsTableReadsToItsPairs() throws Exception {
    String text = new String(myRoot.findFileByRelativePath("HelloApp/en.lproj/Localizable.strings").contentsToByteArray(), "UTF-8");
    // The decoded text goes in and key/value pairs come out; list equality checks their order as
    // well as both keys and values.
    assertEquals(Arrays.asList(Pair.create("greeting", "Hello, world!"), Pair.create("farewell", "Goodbye")), StringsParser.parse(text));
  }
}
