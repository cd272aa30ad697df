package com.jetbrains.objc.psi.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.frameworks.AppleFramework;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.SdkFileSystemItem;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The active SDK as a root of #include lookups, together with the frameworks the projects add to
 * it (their own and those linked from elsewhere).
 */
public class AdHocSdkFileSystemItem extends SdkFileSystemItem {
  @NotNull private final List<AppleFramework> myFrameworks;

  public AdHocSdkFileSystemItem(Project project, AppleSdk sdk, @NotNull List<AppleFramework> frameworks) {
    super(sdk, project);
    // The list is kept, not copied, so frameworks added to it later are visited too.
    myFrameworks = frameworks;
  }

  /**
   * The SDK's frameworks, then the added ones; a name already in the processed set is skipped.
   * The set may be of any element type: the names of the frameworks are put into it.
   */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean processFrameworks(PsiElementProcessor processor, Set processed) {
    // With no file for the SDK its own frameworks are skipped and only the added ones visited; a
    // false from either part stops the walk.
    if (getVirtualFile() != null && !super.processFrameworks(processor, processed)) return false;
    for (AppleFramework framework : myFrameworks) {
      if (!processFramework(framework, processor, processed)) return false;
    }
    return true;
  }
}
