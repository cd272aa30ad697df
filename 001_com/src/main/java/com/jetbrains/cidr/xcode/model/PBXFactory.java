/*
 * Creates model objects from their "isa" names. A static registry maps the simple name of each
 * listed class to that class. createObject builds the matching class through its constructor that
 * takes a PBXProjectFile, and falls back to a plain PBXObject for unknown names. In both cases the
 * new object's "isa" is then set to the given name.
 */
package com.jetbrains.cidr.xcode.model;

import gnu.trove.THashMap;

import java.util.Map;

public class PBXFactory {
  private static final Map<String, Class> ourRegistry = new THashMap<String, Class>();

  static {
    initMaps(
      PBXProject.class,
      PBXFileReference.class, PBXGroup.class, PBXVariantGroup.class, XCVersionGroup.class,
      PBXContainerItemProxy.class, PBXReferenceProxy.class,

      PBXTarget.class, PBXNativeTarget.class, PBXLegacyTarget.class, PBXAggregateTarget.class, PBXApplicationTarget.class, PBXBundleTarget.class,
      PBXTargetDependency.class, XCConfigurationList.class, XCBuildConfiguration.class,
      PBXBuildFile.class, PBXFrameworksBuildPhase.class, PBXSourcesBuildPhase.class, PBXResourcesBuildPhase.class,
      PBXCopyFilesBuildPhase.class, PBXShellScriptBuildPhase.class, PBXAppleScriptBuildPhase.class, PBXHeadersBuildPhase.class, PBXRezBuildPhase.class
    );
  }

  private PBXFactory() {
  }

  public static PBXObject createObject(String kind, PBXProjectFile xcodeFile) {
    PBXObject object;

    final Class cls = ourRegistry.get(kind);
    if (cls != null) {
      try {
        // Each registered class needs a public constructor that takes only a PBXProjectFile; any
        // reflection failure is rethrown unchecked.
        object = (PBXObject)cls.getConstructor(PBXProjectFile.class).newInstance(xcodeFile);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    else {
      object = new PBXObject(xcodeFile);
    }

    // This runs after construction, so it replaces the isa that a plain PBXBuildPhase writes for
    // itself.
    object.setAttribute("isa", kind);
    return object;
  }

  private static void initMaps(Class... types) {
    for (Class type : types) {
      // Keys are simple names, so the lookup matches the "isa" value exactly, for example
      // "PBXGroup".
      ourRegistry.put(type.getSimpleName(), type);
    }
  }
}
