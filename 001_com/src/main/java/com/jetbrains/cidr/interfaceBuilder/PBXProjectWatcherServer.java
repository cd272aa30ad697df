/*
 * Publishes an Objective-C object under a registered NSConnection name, so other processes can
 * query the Xcode projects open in the IDE. At component start, createWatcher loads a helper dylib
 * and builds an NSObject subclass at runtime. It attaches the static JNA callbacks as that
 * subclass's methods, adopts PBXProjectWatcherServerProtocol, and returns an instance that becomes
 * the connection's root object. Query selectors answer from XcodeProjectsUtil: incoming objects
 * become Java strings through their description, and results go back as NSString or
 * NSMutableArray. Mutation and observer selectors get no-op or nil-returning stubs. The retained
 * connection lives in a field from initComponent to disposeComponent, and both steps are skipped
 * when headless.
 */
package com.jetbrains.cidr.interfaceBuilder;

import com.intellij.idea.StartupUtil;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.ipcUtils.POSIXLibHandle;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeProjectsUtil;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PBXProjectWatcherServer implements ApplicationComponent {
  private static final Logger LOG = Logger.getInstance(PBXProjectWatcherServer.class);

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback openProjectsContainingFile = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID filePath) {
      if (filePath.longValue() == 0) {
        return Foundation.invoke(self, "openProjects");
      }

      ID result = createNSMutableArray();
      String fullPath = stringFromNSDescription(filePath);
      List<PBXProjectFile> pbxProjectFiles = XcodeProjectsUtil.getOpenXCodeProjectsContainingFile(fullPath);
      for (PBXProjectFile pbxProjectFile : pbxProjectFiles) {
        addStringToArray(result, pbxProjectFile.getXCodeURL());
      }
      return result;
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback openProjects = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector) {
      ID result = createNSMutableArray();
      for (Pair<Project, Collection<PBXProjectFile>> eachPair : XcodeProjectsUtil.getOpenXCodeProjects()) {
        for (PBXProjectFile eachProject : eachPair.second) {
          String xCodeURL = eachProject.getXCodeURL();
          addStringToArray(result, xCodeURL);
        }
      }
      return result;
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback nameOfTargetInProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID target, ID project) {
      String targetId = stringFromNSDescription(target);
      String projectURL = stringFromNSDescription(project);

      return Foundation.nsString(XcodeProjectsUtil.getNameOfTarget(targetId, projectURL));
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback filesOfTypesInTargetOfProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID types, ID target, ID project) {
      // The target argument is dropped and the call is redispatched to filesOfTypes:inProject: on
      // self, so the result covers the whole project rather than one target.
      return Foundation.invoke(self, "filesOfTypes:inProject:", types, project);
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback targetsInProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID project) {
      String url = stringFromNSDescription(project);

      List<String> targetsInProject = XcodeProjectsUtil.getTargetsInProject(url);
      ID result = createNSMutableArray();
      for (String target : targetsInProject) {
        addStringToArray(result, target);
      }

      return result;
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback pathOfProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID project) {
      String url = stringFromNSDescription(project);
      return Foundation.nsString(XcodeProjectsUtil.pathOfProject(url));
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback nameOfProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID project) {
      String url = stringFromNSDescription(project);
      return Foundation.nsString(XcodeProjectsUtil.nameOfProject(url));
    }
  };

  @SuppressWarnings({"UnusedDeclaration"})
  public static final Callback filesOfTypesInProject = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, ID types, ID project) {
      // A nil types array leaves typesList null, and that null is passed on to XcodeProjectsUtil
      // unchanged; a non-nil array becomes a list of each element's description.
      List<String> typesList = null;
      if (types.longValue() != 0) {
        typesList = new ArrayList<String>();
        for (int i = 0; i < Foundation.invoke(types, "count").intValue(); i++) {
          ID type = Foundation.invoke(types, "objectAtIndex:", i);
          typesList.add(stringFromNSDescription(type));
        }
      }

      String projectURL = stringFromNSDescription(project);
      List<String> files = XcodeProjectsUtil.filesOfTypesInProject(typesList, projectURL);

      ID result = createNSMutableArray();
      for (String file : files) {
        Foundation.invoke(result, "addObject:", Foundation.nsString(file));
      }
      return result;
    }
  };

  /**
   * Retained default connection, held so disposeComponent can invalidate it; it stays null when
   * startup was headless.
   */
  private ID myConnection;

  /**
   * Objective-C nil as an ID, returned by the stubs and by createWatcher on any failure.
   */
  public static final ID NIL = new ID(0);

  /**
   * Shared stub for selectors answered with nil; its extra Pointer parameter is never read, so the
   * stub is attached to selectors with different argument counts.
   */
  private static final Callback RETURN_NIL = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public ID callback(ID self, Pointer selector, Pointer argument) {
      return NIL;
    }
  };

  /**
   * Shared stub for void selectors such as observer registration and project edits; any arguments
   * beyond self and the selector are ignored.
   */
  private static final Callback DO_NOTHING = new Callback() {
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    public void callback(final ID self, final Pointer selector) {
      // do nothing
    }
  };

  /**
   * Handle to the helper dylib in the IDE's bin directory; createWatcher loads it before it looks
   * up the protocol by name.
   */
  private final POSIXLibHandle myPOSIXLibHandle = new POSIXLibHandle(OCPathManager.getBinFile("PBXProjectWatcherServerProtocol.dylib"));

  public void initComponent() {
    if (StartupUtil.isHeadless()) {
      return;
    }

    // The pool wraps the Objective-C calls below so that autoreleased temporaries created here are
    // freed at drain.
    ID pool = Foundation.invoke("NSAutoreleasePool", "new");
    ID watcher = createWatcher();
    // retain keeps the default connection alive past the pool drain, because the field holds it
    // until disposeComponent.
    myConnection = Foundation.invoke(Foundation.invoke("NSConnection", "defaultConnection"), "retain");
    Foundation.invoke(myConnection, "setRootObject:", watcher);
    // The service name appends the Xcode base path, so each distinct base path registers under a
    // different name.
    ID serviceName = Foundation.nsString("PBXProjectWatcherServerConnection-" + Xcode.getBasePath());
    // registerName: returns a BOOL; only on success is the connection run on its own thread. A NIL
    // watcher from createWatcher still reaches setRootObject: above.
    if (Foundation.invoke(myConnection, "registerName:", serviceName).byteValue() != 0) {
      Foundation.invoke(myConnection, "runInNewThread");
    }
    Foundation.invoke(pool, "drain");
  }

  private ID createWatcher() {
    myPOSIXLibHandle.load();

    // The new class pair is allocated but not yet registered; methods and the protocol must be
    // added before registerObjcClassPair.
    ID theClass = Foundation.allocateObjcClassPair(Foundation.getObjcClass("NSObject"), "PBXProjectWatcherManager");
    // success is ANDed with every addMethod result, so one failure fails the whole build while the
    // remaining additions still run.
    boolean success = true;
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeProductSettingForKey:inTarget:ofProject:"), DO_NOTHING, "vO@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("setProductSetting:forKey:inTarget:ofProject:"), DO_NOTHING, "vO@O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("productSettingsForTarget:ofProject:"), RETURN_NIL, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addGroupWithName:path:toProject:nearFile:preferredInsertionGroupName:"), DO_NOTHING, "vO@O@O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addFiles:toProject:nearFile:preferredInsertionGroupName:addToTargets:copyIntoGroupFolder:createGroupsRecursively:fileEncoding:"), DO_NOTHING, "vO@O@O@O@O@BBQ");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addFiles:toProject:nearFile:preferredInsertionGroupName:addToTargets:copyIntoGroupFolder:createGroupsRecursively:"), DO_NOTHING, "vO@O@O@O@O@BB");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("pathForFileWithName:inProject:"), RETURN_NIL, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeFileObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addFileObserver:forFiles:"), DO_NOTHING, "vR@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("canonicalNameOfSDKOfTarget:inProject:"), RETURN_NIL, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("builtProductsLocationOfTarget:inProject:"), RETURN_NIL, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("fullProductNameOfTarget:inProject:"), RETURN_NIL, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("nameOfTarget:inProject:"), nameOfTargetInProject, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeTargetFileObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addTargetFileObserver:forDictionary:"), DO_NOTHING, "vR@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("filesOfTypes:inTarget:ofProject:"), filesOfTypesInTargetOfProject, "O@O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeTargetObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addTargetObserver:forProjects:"), RETURN_NIL, "vR@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("activeTargetInProject:"), RETURN_NIL, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("targetsInProject:containingFile:"), targetsInProject, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("targetsInProject:"), targetsInProject, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("pathOfProject:"), pathOfProject, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("nameOfProject:"), nameOfProject, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("openProjectsAppropriateForFile:"), RETURN_NIL, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeProjectFileObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addProjectFileObserver:forDictionary:"), DO_NOTHING, "vR@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("filesOfTypes:inProject:"), filesOfTypesInProject, "O@O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("removeOpenProjectObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("addOpenProjectObserver:"), DO_NOTHING, "vR@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("openProjectsContainingFile:"), openProjectsContainingFile, "O@O@");
    success &= Foundation.addMethod(theClass, Foundation.createSelector("openProjects"), openProjects, "O@");
    if (!success) {
      return NIL;
    }

    // A zero ID means the runtime knows no protocol by this name; the lookup comes after the dylib
    // load at the top of this method.
    ID protocol = Foundation.getProtocol("PBXProjectWatcherServerProtocol");
    if (protocol.longValue() == 0) {
      return NIL;
    }
    if (!Foundation.addProtocol(theClass, protocol)) {
      return NIL;
    }

    // Registration happens only after every method and the protocol were added; no early return
    // reaches this line.
    Foundation.registerObjcClassPair(theClass);

    // The single instance is created with alloc and init and handed back to initComponent as the
    // root object.
    return Foundation.invoke(Foundation.invoke(theClass, "alloc"), "init");
  }

  /**
   * Under Cocoa naming rules, new returns an array the caller owns, not an autoreleased one.
   */
  private static ID createNSMutableArray() {
    return Foundation.invoke("NSMutableArray", "new");
  }

  /**
   * Converts any Objective-C object to Java text through its description, so an NSString argument
   * yields its own characters.
   */
  private static String stringFromNSDescription(ID object) {
    return Foundation.toStringViaUTF8(Foundation.invoke(object, "description"));
  }

  /**
   * Wraps the Java string as an NSString and appends it, keeping arrival order.
   */
  private static void addStringToArray(ID result, String xCodeURL) {
    Foundation.invoke(result, "addObject:", Foundation.nsString(xCodeURL));
  }

  public void disposeComponent() {
    if (StartupUtil.isHeadless()) {
      return;
    }

    // Ends the connection registered in initComponent; the headless check matches initComponent,
    // where myConnection is never set.
    Foundation.invoke(myConnection, "invalidate");
  }

  @NotNull
  public String getComponentName() {
    return PBXProjectWatcherServer.class.getName();
  }
}
