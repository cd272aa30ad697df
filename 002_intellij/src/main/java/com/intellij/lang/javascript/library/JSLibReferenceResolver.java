/*
 * Gives an XML attribute value a soft reference to a JavaScript library file. createReference
 * wraps the attribute value, and getLibReference finds such a reference among the references the
 * attribute already has. resolve asks the project's JSLibraryManager for the file that matches the
 * unique name made from the attribute text, then returns that file's PSI. Renaming and rebinding
 * are refused, and the reference offers no completion variants.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibReferenceResolver {

  private JSLibReferenceResolver() {}

  @Nullable
  public static PsiReference getLibReference(XmlAttributeValue attributeValue) {
    // Returns the first JSLibReference among the attribute's references, or null when there is
    // none.
    PsiReference[] refs = attributeValue.getReferences();
    for (PsiReference ref : refs) {
      if (ref instanceof JSLibReference) return ref;
    }
    return null;
  }

  public static JSLibReference createReference(final XmlAttributeValue attributeValue) {
    return new JSLibReference(attributeValue);
  }

  public static class JSLibReference implements PsiReference {
    private XmlAttributeValue myAttributeValue;
    private final Project myProject;

    public JSLibReference(XmlAttributeValue attributeValue) {
      myProject = attributeValue.getProject();
      myAttributeValue = attributeValue;
    }

    public PsiElement getElement() {
      return myAttributeValue;
    }

    /**
     * Turns the absolute value range into one relative to the attribute element. With the element
     * at 100 and the value text at 106 to 112, the result is 6 to 12, which leaves out the quotes.
     */
    public TextRange getRangeInElement() {
      TextRange absValueRange = myAttributeValue.getValueTextRange();
      final int offset = myAttributeValue.getTextRange().getStartOffset();
      return new TextRange(absValueRange.getStartOffset() - offset, absValueRange.getEndOffset() - offset);
    }

    public PsiElement resolve() {
      return resolveToLibrary(myAttributeValue.getValue(), myProject);
    }

    @Nullable
    public static PsiElement resolveToLibrary(String libName, final Project project) {
      final VirtualFile vf = ServiceManager.getService(project, JSLibraryManager.class)
        .getMatchingFile(JSLibraryUtil.makeUniqueFileName(libName));
      if (vf==null) return null;

      PsiManager psiManager = PsiManager.getInstance(project);
      return psiManager.findFile(vf);
    }

    @NotNull
    public String getCanonicalText() {
      final String value = myAttributeValue.getValue();
      // Throws IllegalStateException to keep the @NotNull contract when the attribute has no
      // value.
      if (value == null) {
        throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/library/JSLibReferenceResolver$JSLibReference.getCanonicalText must not return null");
      }
      return value;
    }

    /**
     * Always throws, so a rename refactoring never rewrites the attribute.
     */
    public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
      throw new IncorrectOperationException();
    }

    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      if (element == null) {
        throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/library/JSLibReferenceResolver$JSLibReference.bindToElement must not be null");
      }
      throw new IncorrectOperationException();
    }

    /**
     * Always false, so find-usages never counts this reference as pointing at any element.
     */
    public boolean isReferenceTo(final PsiElement element) {
      return false;
    }

    @NotNull
    public Object[] getVariants() {
      final JSLibReference[] references = {};
      if (references == null) {
        throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/library/JSLibReferenceResolver$JSLibReference.getVariants must not return null");
      }
      return references;
    }

    /**
     * Soft: the highlighter does not report an unresolved library name as an error.
     */
    public boolean isSoft() {
      return true;
    }
  }
}
