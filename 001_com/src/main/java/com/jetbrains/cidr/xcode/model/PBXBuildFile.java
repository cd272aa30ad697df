/*
 * Model object for a build-file entry whose "fileRef" attribute points to a file reference. The
 * object does not store its target and phase. getTargetAndPhase looks them up through the owning
 * PBXProjectFile on each call, and getTarget, getPhase and getComment build on it. The static
 * finders work in the other direction, going from a reference or a file to the build files that
 * use it.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXBuildFile extends PBXObject {
  public PBXBuildFile(PBXProjectFile xcodeFile) {
    super(xcodeFile);
  }

  @Override
  public String getComment() {
    PBXReference ref = getFileRef();
    PBXBuildPhase phase = getPhase();
    if (ref != null && phase != null) {
      String refName = ref.getComment();
      return refName == null ? null : refName + " in " + phase.getComment();
    }
    return super.getComment();
  }

  @Nullable
  public PBXReference getFileRef() {
    return resolveAttribute("fileRef", PBXReference.class);
  }

  @Nullable
  public PbxId getFileRefId() {
    final Object ref = getAttribute("fileRef", null);
    // Reads the raw attribute, so the id is available without resolving the referenced object.
    return (ref instanceof ObjectReference) ? ((ObjectReference)ref).getId() : null;
  }

  @Nullable
  public VirtualFile findFile() {
    final PBXReference ref = getFileRef();
    return ref == null ? null : ref.findFile();
  }

  @NotNull
  public static List<PBXBuildFile> findByReference(@Nullable PBXReference reference) {
    final List<PBXBuildFile> answer = (reference == null) ?
                                      Collections.<PBXBuildFile>emptyList() : reference.getFile().findBuildFiles(reference);
    return answer;
  }

  @NotNull
  public static List<PBXBuildFile> findByFile(@NotNull PBXProjectFile xcodeFile, @Nullable VirtualFile file) {
    // When the file has no reference in the project, null is passed on to findBuildFiles.
    final List<PBXBuildFile> answer = xcodeFile.findBuildFiles(xcodeFile.findReference(file));
    return answer;
  }

  @Nullable
  public PBXTarget getTarget() {
    return Pair.getFirst(getTargetAndPhase());
  }

  @Nullable
  public PBXBuildPhase getPhase() {
    return Pair.getSecond(getTargetAndPhase());
  }

  @Nullable
  public Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase() {
    return getFile().getTargetAndPhase(this);
  }

  @Override
  public boolean accept(@NotNull PbxObjectVisitor visitor) {
    return visitor.visitBuildFile(this);
  }
}
