/*
 * Links a target to another target through its "targetProxy" attribute. resolveTarget resolves
 * that proxy against the owning file's project and returns null when the proxy is absent.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.Nullable;

public class PBXTargetDependency extends PBXObject {
  public PBXTargetDependency(PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return getClass().getSimpleName();
  }

  @Nullable
  public PBXTarget resolveTarget() {
    PBXContainerItemProxy proxy = getTargetProxy();
    return proxy == null ? null : (PBXTarget)proxy.resolve(getFile().getProject());
  }

  @Nullable
  public PBXContainerItemProxy getTargetProxy() {
    return resolveAttribute("targetProxy", PBXContainerItemProxy.class);
  }
}
