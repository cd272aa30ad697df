/*
 * Stands for a type that is worked out from an expression, which it records as a project, a file
 * and an encoded offset rather than as a PSI element. The project and file are transient, so a
 * deserialized instance keeps only the offset. locateExpression maps the offset back to the
 * outermost expression whose virtual complex offset equals it, starting from the leaf at the
 * decoded text offset. hashCode combines all three fields.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import org.jetbrains.annotations.Nullable;

public class OCAutoType extends OCType {
  private static final long serialVersionUID = 1227429371757941673L;
  @Nullable
  private transient Project myProject;  
  @Nullable
  private transient VirtualFile myFile;
  /**
   * Stays -1 after the no-argument constructor. It is compared with getVirtualComplexOffset
   * values, and getTextOffset decodes it into a position in the file text.
   */
  private int myOffset = -1;

  public OCAutoType(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  public OCAutoType() {}

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }

  @Nullable
  public OCExpression locateExpression() {
    // A missing project or file, which is the case after deserialization, an invalid file or a
    // file without PSI all give null.
    if (myFile == null || myProject == null || !myFile.isValid()) return null;
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(myFile);
    if (psiFile == null) return null;
    PsiElement cur = psiFile.findElementAt(OCSymbolOffsetUtil.getTextOffset(myOffset));
    // Each pass climbs from the current leaf, then steps back one leaf; the search continues only
    // while that previous leaf is a ForeignLeafPsiElement.
    while (cur != null) {
      PsiElement elt = cur;
      // Climbs the ancestors below the PsiFile and breaks out on an expression whose offset
      // matches, so elt stays non-null only on a match.
      while (elt != null) {
        if (elt instanceof OCExpression && OCSymbolOffsetUtil.getVirtualComplexOffset(elt) == myOffset)
          break;
        // look for a matching expression ending right before this element
        for (PsiElement prev = elt.getPrevSibling(); prev != null; prev = prev.getLastChild()) {
          // After a match, parents are climbed while they are still expressions with the same
          // offset, so the outermost one is returned.
          if (OCSymbolOffsetUtil.getVirtualComplexOffset(prev) == myOffset && prev instanceof OCExpression) {
            OCExpression result = (OCExpression)prev;
            while (OCSymbolOffsetUtil.getVirtualComplexOffset(prev) == myOffset && prev instanceof OCExpression) {
              result = (OCExpression)prev;
              prev = prev.getParent();
            }
            return result;
          }
        }
        PsiElement parent = elt.getParent();
        elt = parent instanceof PsiFile ? null : parent;
      }
      // Same widening to the outermost matching expression as for the previous-sibling match.
      if (elt != null) {
        OCExpression result = (OCExpression)elt;
        while (elt instanceof OCExpression && OCSymbolOffsetUtil.getVirtualComplexOffset(elt) == myOffset) {
          result = (OCExpression)elt;
          elt = elt.getParent();
        }
        return result;
      }
      cur = OCElementUtil.getPrevLeaf(cur);
      if (!(cur instanceof ForeignLeafPsiElement)) break;
    }
    return null;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitAutoType(this);
  }

  @Override
  public int hashCode() {
    int result = myProject != null ? myProject.hashCode() : 0;
    result = 31 * result + (myFile != null ? myFile.hashCode() : 0);
    result = 31 * result + myOffset;
    return result;
  }
}
