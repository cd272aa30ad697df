/*
 * Produces the text of a missing declaration for the base class to place. getDefinition parses a
 * new element from text, and the inherited invoke passes its text to insert, which puts it before
 * the class's last child or before the use. The kind picks the form: METHOD gives a method
 * declaration, PROTOCOL an empty @protocol, and every other kind an empty @interface.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates what a use names and nothing defines: an empty @interface or @protocol of the name, or a
 * method of the class with the signature the use needs.
 */
public class OCCreateNewDefinitionIntentionAction extends OCCreateDefinitionIntentionAction {
  private final String myName;
  /**
   * Null for every kind but a method. When it is null, the method text is built from the name
   * without its leading sign.
   */
  @Nullable private final String mySignature;
  @Nullable private final OCType myType;

  public OCCreateNewDefinitionIntentionAction(@NotNull OCSymbolKind kind, @NotNull PsiElement usage, @Nullable OCClassSymbol parent,
                                              @NotNull String name, @Nullable OCType type) {
    super(kind, usage, parent);
    myName = name;
    mySignature = null;
    myType = type;
  }

  /** A method of the class: its name as "-name", the signature after its return type. */
  public OCCreateNewDefinitionIntentionAction(@NotNull PsiElement usage, @Nullable OCClassSymbol parent, @NotNull String name,
                                              @Nullable String signature, @Nullable OCType returnType, @Nullable OCType type) {
    super(OCSymbolKind.METHOD, usage, parent);
    myName = name;
    mySignature = signature;
    // For a method, myType holds the return type, which becomes the parenthesized type in the
    // declaration.
    myType = returnType;
  }

  @NotNull
  @Override
  public String getText() {
    return "Create " + myKind.getNameLowercase() + " '" + myName + "'";
  }

  @Override
  protected PsiElement getDefinition(Project project, Editor editor, PsiFile file) {
    if (myKind == OCSymbolKind.METHOD) {
      // A name starting with "+" gives a class method; anything else gives "-". For example, name
      // "-count" with no type and no signature becomes "- (id)count;". With the signature
      // "setX:(int)x" and a return type named void, it becomes "- (void)setX:(int)x;".
      String sign = myName.startsWith("+") ? "+" : "-";
      String returnType = myType == null ? "id" : myType.getName();
      return OCElementFactory.methodDeclarationFromText(sign + " (" + returnType + ")" + (mySignature != null ? mySignature : myName.substring(1)) + ";", file);
    }
    String keyword = myKind == OCSymbolKind.PROTOCOL ? "@protocol " : "@interface ";
    // For a class named Foo, the text is "@interface Foo\n@end", or "@protocol Foo\n@end" for a
    // protocol.
    return OCElementFactory.classDeclarationFromText(keyword + myName + "\n@end", file);
  }
}
