/*
 * Produces a single header for a protocol: Name.h imports Foundation, declares the protocol as
 * adopting NSObject and puts the subclass's member text before @end; the context file is not used.
 */
package com.jetbrains.cidr.actions.newFile;

import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A new protocol: Name.h declaring it with the members (a protocol has no implementation).
 */
public abstract class OCNewProtocolAction extends OCNewFileActionBase {
  protected abstract String getMembersText();

  @Override
  protected String getKind() {
    return "Protocol";
  }

  @Override
  protected Map<String, String> getFileTexts(@NotNull String name, @Nullable PsiFile contextFile) {
    return Collections.singletonMap(name + ".h", "#import <Foundation/Foundation.h>\n\n@protocol " + name + " <NSObject>\n" + getMembersText() + "\n@end\n");
  }
}
