/*
 * Copies the HelloApp sample's pbxproj and main.m into a temporary folder and opens that copy
 * through XcodeProjectOpenProcessor. It records projectWillReload calls from the project's message
 * bus. File events are then published by hand in before/after pairs. The first pair has no change
 * on disk between its halves and must cause no reload. The second pair has a newline appended
 * between them and must cause exactly one reload, naming the pbxproj.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A project opened through the registered open processor follows its project file: a change made
 * outside the IDE reloads it, a refresh that leaves the text as it was does not.
 */
public class XcodeMetaDataSyncTest {
  private File myDir;

  @Before
  public void setUp() throws Exception {
    System.setProperty("xcode.base", new File("stubs/xcode/Xcode.app/Contents/Developer").getAbsolutePath());
    // tearDown clears this again so the property does not stay set for other test classes in the
    // same JVM.
    System.setProperty("idea.is.unit.test", "true");
    if (ApplicationManager.getApplication() == null) {
      ApplicationImpl application = new ApplicationImpl();
      application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
      ApplicationManager.setApplication(application);
    }
    // The test works on a temporary copy because it appends to project.pbxproj, and only the two
    // files listed are copied.
    myDir = Files.createTempDirectory("HelloApp").toFile();
    for (String each : new String[]{"HelloApp.xcodeproj/project.pbxproj", "HelloApp/main.m"}) {
      FileUtil.copy(new File("samples/HelloApp", each), new File(myDir, each));
    }
  }

  @After
  public void tearDown() {
    System.clearProperty("idea.is.unit.test");
  }

  @Test
  public void externalChangeOfTheProjectFileReloadsIt() throws Exception {
    VirtualFile xcodeproj = LocalFileSystem.getInstance().findFileByIoFile(new File(myDir, "HelloApp.xcodeproj"));
    XcodeProjectOpenProcessor processor = XcodeProjectOpenProcessor.getInstance();
    // The processor is given the .xcodeproj folder itself, not the pbxproj inside it.
    assertTrue(processor.canOpenProject(xcodeproj));
    Project project = processor.doOpenProject(xcodeproj, null, false);
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    assertEquals("HelloApp", metaData.getRootProjects().iterator().next().getName());

    final List<Collection<VirtualFile>> reloads = new ArrayList<Collection<VirtualFile>>();
    // Each reload adds its changed files to reloads. The connection is never closed, so it lives
    // as long as the project.
    project.getMessageBus().connect().subscribe(XcodeProjectModificationListener.TOPIC, new XcodeProjectModificationAdapter() {
      @Override
      public void projectWillReload(Collection<VirtualFile> changedFiles) {
        reloads.add(changedFiles);
      }
    });

    VirtualFile pbxproj = xcodeproj.findChild("project.pbxproj");
    // A single content-change event for the pbxproj is used for both before/after pairs.
    List<VFileEvent> events = Collections.<VFileEvent>singletonList(new VFileContentChangeEvent(pbxproj, true));
    project.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).before(events);
    project.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(events);
    // The file on disk does not change between before and after, so no reload is announced.
    assertTrue(reloads.isEmpty());

    project.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).before(events);
    // The text now differs by one trailing newline, which is enough to cause one reload, and that
    // reload names only the pbxproj.
    FileUtil.appendToFile(new File(pbxproj.getPath()), "\n");
    project.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(events);
    assertEquals(1, reloads.size());
    assertEquals(Collections.singletonList(pbxproj), new ArrayList<VirtualFile>(reloads.get(0)));
  }
}
