package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.index.JSEntryIndex;
import com.intellij.lang.javascript.index.JSIndexEntry;
import com.intellij.lang.javascript.index.JSNamedElementIndexItem;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * The references of a qualified JavaScript name written in another language (a.b.C in an
 * attribute): one a name, each to the declaration of that name on the qualifier before it, as
 * the JavaScript index of the project records it.
 */
public class JSReferenceSet {
  private final PsiElement myElement;
  private final boolean mySoft;
  /**
   * Cleared by every update; ranges refer to the text given then.
   */
  private final List<PsiReference> myReferences = new ArrayList<PsiReference>();

  public JSReferenceSet(PsiElement element, boolean soft) {
    myElement = element;
    mySoft = soft;
  }

  /** Makes the references of the qualified name in the text, which starts at the offset in the element. */
  public void update(String text, int offset) {
    myReferences.clear();
    // A leading quote drops the first and last character: "a.b" at offset 10 is read as a.b
    // starting at 11.
    int quote = text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? 1 : 0;
    String name = text.substring(quote, text.length() - quote);
    int start = 0;
    // The limit -1 keeps empty parts, so in a..b offsets still count each dot. For "a.bc" at
    // offset 10: a is 11..12, bc 13..15 with qualifier a.
    for (String part : name.split("\\.", -1)) {
      // Everything before this part, without the dot that joins them.
      final String qualifier = start == 0 ? null : name.substring(0, start - 1);
      final String simpleName = part;
      final TextRange range = new TextRange(offset + quote + start, offset + quote + start + part.length());
      // Advanced before the empty check, so ranges after an empty part stay right.
      start += part.length() + 1;
      if (part.isEmpty()) continue;
      myReferences.add(new PsiReference() {
        public PsiElement getElement() {
          return myElement;
        }

        public TextRange getRangeInElement() {
          return range;
        }

        public PsiElement resolve() {
          return findDeclaration(qualifier, simpleName);
        }

        public String getCanonicalText() {
          return qualifier == null ? simpleName : qualifier + "." + simpleName;
        }

        public boolean isReferenceTo(PsiElement element) {
          // A null element never matches, even when resolve gives null.
          return element != null && element == resolve();
        }

        public boolean isSoft() {
          return mySoft;
        }
      });
    }
  }

  public PsiReference[] getReferences() {
    return myReferences.toArray(new PsiReference[myReferences.size()]);
  }

  /** The declaration of the name on the qualifier (null: a top-level name) in the project's files, as the index records it. */
  public PsiElement findDeclaration(final String qualifier, final String name) {
    List<PsiElement> result = findDeclarations(qualifier, name);
    // The first declaration found in index order; null when there is none.
    return result.isEmpty() ? null : result.get(0);
  }

  /** The declarations on the qualifier in the project's files, as the index records them: of the name, the first; of every name when it is null (completion). */
  public List<PsiElement> findDeclarations(final String qualifier, final String name) {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    final FileBasedIndex index = FileBasedIndex.getInstance();
    // Walks every key of the entry index; with a name it stops at the first key that yields a
    // match.
    for (Integer key : index.getAllKeys(JSEntryIndex.INDEX_ID, myElement.getProject())) {
      index.processValues(JSEntryIndex.INDEX_ID, key, null, new FileBasedIndex.ValueProcessor<JSIndexEntry>() {
        public boolean process(VirtualFile file, JSIndexEntry entry) {
          for (JSNamedElementIndexItem item : entry.getItems()) {
            String namespace = item.getNamespace() == null ? null : item.getNamespace().getQualifiedName();
            // A null name matches every name; a null qualifier matches only items without a
            // namespace.
            if (name != null && !name.equals(item.getName()) || !(qualifier == null ? namespace == null : qualifier.equals(namespace))) continue;
            PsiFile psiFile = PsiManager.getInstance(myElement.getProject()).findFile(file);
            PsiElement leaf = psiFile == null ? null : psiFile.findElementAt(item.getOffset());
            // The item offset points at a leaf; its parent is taken as the declaration.
            if (leaf != null) result.add(leaf.getParent());
            // With a name, the first match ends this key's processing, even when its file or leaf
            // was not found.
            if (name != null) return false;
          }
          return true;
        }
      }, GlobalSearchScope.projectScope(myElement.getProject()));
      // With a name, one key's match is enough; later keys are not read.
      if (name != null && !result.isEmpty()) break;
    }
    return result;
  }
}
