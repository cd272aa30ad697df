/*
 * Model object for a build phase whose build files are listed in the "files" attribute as object
 * references. The phase kind is a PhaseType: the Type enum covers the known kinds, and fromName
 * wraps any other name in an anonymous PhaseType so that unknown phases keep their name.
 * Subclasses pass their Type to the constructor, and only a plain PBXBuildPhase writes its own
 * "isa".
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Condition;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXBuildPhase extends PBXObject {
  @NotNull
  private final PhaseType myType;

  public PBXBuildPhase(PBXProjectFile xcodeFile, @NotNull PhaseType type) {
    super(xcodeFile);
    myType = type;
    // For a plain PBXBuildPhase, the isa is built from the type name; for example, SOURCES gives
    // PBXSourcesBuildPhase. Subclasses skip this step.
    if (getClass() == PBXBuildPhase.class) {
      setAttribute("isa", String.format("PBX%sBuildPhase", type.getName()));
    }
  }

  @Override
  public String getComment() {
    final String name = getString("name", null);
    // Without a "name" attribute, the type name (for example "Sources") serves as the comment.
    return name == null ? myType.getName() : name;
  }

  @NotNull
  public PhaseType getType() {
    return myType;
  }

  @NotNull
  public List<PBXBuildFile> getFiles() {
    final List<PBXBuildFile> answer = resolveAttributeList("files", PBXBuildFile.class);
    return answer;
  }

  public void addFile(@NotNull ObjectReference fileRef) {
    addToAttributeList("files", fileRef);
  }

  public void removeFile(@NotNull final PbxId id) {
    // Entries in "files" are matched to the given id through their reference id.
    removeFromAttributeList("files", ObjectReference.class, new Condition<ObjectReference>() {
      @Override
      public boolean value(ObjectReference objectReference) {
        return id.equals(objectReference.getId());
      }
    });
  }

  public interface PhaseType {
    String getName();
  }

  public enum Type implements PhaseType {
    COPY_FILES("CopyFiles"),
    FRAMEWORKS("Frameworks"),
    HEADERS("Headers"),
    RESOURCES("Resources"),
    SHELL_SCRIPT("ShellScript"),
    APPLE_SCRIPT("AppleScript"),
    SOURCES("Sources"),
    REZ("Rez");

    private String myName;

    Type(String name) {
      myName = name;
    }

    @Override
    public String getName() {
      return myName;
    }

    @Nullable
    public static Type typeFromName(@NotNull final String name) {
      for (Type type : values()) {
        if (name.equals(type.myName)) {
          return type;
        }
      }
      // typeFromName returns null for an unknown name, whereas fromName below never returns null.
      return null;
    }

    public static PhaseType fromName(@NotNull final String name) {
      for (Type type : values()) {
        if (name.equals(type.myName)) {
          return type;
        }
      }
      // Two calls with the same unknown name return distinct objects that equals does not match.
      return new PhaseType() {
        @Override
        public String getName() {
          return name;
        }
      };
    }
  }
}
