package com.intellij.lang.javascript.index;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;

/**
 * A named declaration the index records: its name, kind, namespace (the qualifier it is made
 * on, or null) and offset in its file.
 */
public class JSNamedElementIndexItem extends JSNamedElementIndexItemBase {
  /** Modifiers an ECMAScript 4 declaration may have; plain JavaScript declarations have none. */
  public enum Property { Static }

  private final String myName;
  private final NamedItemType myType;
  private final JSNamespace myNamespace;
  private final int myOffset;

  public JSNamedElementIndexItem(String name, NamedItemType type, JSNamespace namespace, int offset) {
    myName = name;
    myType = type;
    myNamespace = namespace;
    myOffset = offset;
  }

  public String getName() {
    return myName;
  }

  public NamedItemType getType() {
    return myType;
  }

  public boolean hasProperty(Property property) {
    // For these items this is always false.
    return false;
  }

  public JSNamespace getNamespace() {
    return myNamespace;
  }

  public int getOffset() {
    return myOffset;
  }

  /** The item as go to symbol shows it in the file: name, namespace and file; it leads to the declaration. */
  public NavigationItem toNavigationItem(final Project project, final VirtualFile file) {
    final ItemPresentation presentation = new ItemPresentation() {
      public String getPresentableText() {
        return myName;
      }

      public String getLocationString() {
        // Shows as `(a.b, x.js)`, or `(x.js)` with no namespace.
        return "(" + (myNamespace == null ? "" : myNamespace.getQualifiedName() + ", ") + file.getName() + ")";
      }

      public Icon getIcon(boolean open) {
        return null;
      }
    };
    class Item implements NavigationItem, DataProvider {
      public String getName() {
        return myName;
      }

      public ItemPresentation getPresentation() {
        return presentation;
      }

      /**
       * Only the PSI element is answered, and it is looked up only when asked. The leaf at the
       * stored offset leads to its parent; the result is null if the file or leaf is gone.
       */
      public Object getData(String dataId) {
        if (!LangDataKeys.PSI_ELEMENT.is(dataId)) return null;
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        PsiElement leaf = psiFile == null ? null : psiFile.findElementAt(myOffset);
        return leaf == null ? null : leaf.getParent();
      }
    }
    return new Item();
  }

  /** Its visibility; plain JavaScript declarations are all public. */
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType getAccessType() {
    // Always PUBLIC for these items.
    return com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType.PUBLIC;
  }
}
