/*
 * Resolves a resource-name string literal to a file of the Xcode project and offers project file
 * names as its completion variants. The provider creates one FileReference per argument. Both
 * resolving and listing variants scan the project's files and filter them by the extension list.
 * matches() decides whether a file fits the written name.
 */
package com.jetbrains.objc.lang.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References from the name of a resource file of the project, e.g. the "imageNamed:" argument, to
 * the file. The name is written with its extension, or, where the message allows it, without one of
 * the given extensions.
 */
public class OCFileResourceCompletionProvider extends OCResourceCompletionProvider {
  /**
   * When true, a name may leave out the file's extension, and the variants are offered without it.
   */
  private final boolean myExtensionOptional;
  /**
   * The allowed extensions; an empty list lets any extension through.
   */
  private final List<String> myExtensions;

  /**
   * For a message that names the extension in its argument of the given index ("ofType:"), so any
   * extension goes.
   */
  public OCFileResourceCompletionProvider(String className, String argumentSelector, int extensionArgumentIndex) {
    // No extensions are passed, so every file passes the extension filter, and the name matches
    // written with or without its extension.
    this(className, argumentSelector, true);
  }

  public OCFileResourceCompletionProvider(String className, String argumentSelector, boolean extensionOptional, String... extensions) {
    super(className, argumentSelector);
    myExtensionOptional = extensionOptional;
    myExtensions = Arrays.asList(extensions);
  }

  @Override
  protected OCResourceReference createReference(OCExpression expression, @Nullable PsiElement referenceElement) {
    // In a macro argument the reference sits on the literal given; otherwise it sits on the whole
    // expression.
    return new FileReference(referenceElement != null ? referenceElement : expression);
  }

  private boolean matches(VirtualFile file, String name) {
    String extension = file.getExtension();
    if (!myExtensions.isEmpty() && !myExtensions.contains(extension)) return false;
    // With extensions ["png"] and optional false, "icon" still matches icon.png, because a
    // non-empty list also allows the stripped name. With no list and optional false, only the full
    // name "icon.png" matches.
    return file.getName().equals(name) || (myExtensionOptional || !myExtensions.isEmpty()) && FileUtil.getNameWithoutExtension(file.getName()).equals(name);
  }

  private class FileReference extends PsiReferenceBase<PsiElement> implements OCResourceReference {
    FileReference(PsiElement element) {
      // Soft: an unresolved name is not reported as an error.
      super(element, true);
    }

    @Nullable
    public PsiElement resolve() {
      String name = OCElementUtil.getStringLiteral(myElement);
      if (name == null) return null;
      // The first matching file in the project's order wins. With no extension list, "icon"
      // resolves to whichever of icon.png and icon.jpg comes first.
      for (VirtualFile file : XcodeMetaData.getInstance(myElement.getProject()).getProjectFiles()) {
        if (matches(file, name)) return PsiManager.getInstance(myElement.getProject()).findFile(file);
      }
      return null;
    }

    @NotNull
    public List<LookupElement> getLookupElements(boolean adapter) {
      List<LookupElement> result = new ArrayList<LookupElement>();
      for (VirtualFile file : XcodeMetaData.getInstance(myElement.getProject()).getProjectFiles()) {
        if (!myExtensions.isEmpty() && !myExtensions.contains(file.getExtension())) continue;
        // With extensions given but optional false, variants keep the extension, while resolve
        // also accepts the stripped name.
        result.add(LookupElementBuilder.create(myExtensionOptional ? FileUtil.getNameWithoutExtension(file.getName()) : file.getName()));
      }
      return result;
    }
  }
}
