package com.jetbrains.cidr.actions.newFile;

import com.intellij.psi.PsiFile;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A new category of the class of the context file: Class+Name.h with its interface and
 * Class+Name.m with its implementation, each holding the members of its side.
 */
public abstract class OCNewCategoryAction extends OCNewFileActionBase {
  protected abstract String getMembersText(boolean isInInterface);

  @Override
  protected String getKind() {
    return "Category";
  }

  @Override
  protected Map<String, String> getFileTexts(@NotNull String name, @Nullable PsiFile contextFile) {
    // With no context file the category extends NSObject; otherwise the class is named after the
    // context file, so Foo.m gives "Foo".
    String className = contextFile == null ? "NSObject" : contextFile.getVirtualFile().getNameWithoutExtension();
    // For class Foo and name Bar this gives the files Foo+Bar.h and Foo+Bar.m.
    String baseName = className + "+" + name;
    // Insertion order is creation order, so the header exists before the implementation that
    // imports it.
    Map<String, String> result = new LinkedHashMap<String, String>();
    result.put(baseName + ".h", "#import \"" + className + ".h\"\n\n@interface " + className + " (" + name + ")\n" + getMembersText(true) + "\n@end\n");
    result.put(baseName + ".m", "#import \"" + baseName + ".h\"\n\n@implementation " + className + " (" + name + ")\n" + getMembersText(false) + "\n@end\n");
    return result;
  }
}
