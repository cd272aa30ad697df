/*
 * Feeds a go-to-symbol popup from the CSS index. getNames returns every key of the index for the
 * project. getItemsByName looks up one name in project scope, skips files that are not local or
 * have no relative path, and builds a navigation item for each ID or CLASS entry at the element
 * found at the stored offset. A leading "#" or "." in the pattern limits results to ids or
 * classes. The nested item class navigates through a file descriptor and exposes the found element
 * as PSI element data.
 */
package com.intellij.psi.css.index;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileSystemItemUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssIdClassGotoSymbolContributor implements ChooseByNameContributor {

  public String[] getNames(final Project project, boolean includeNonProjectItems) {
    // Keys are gathered whatever their entry type; only getItemsByName narrows to ids and classes.
    Collection<String> strings = FileBasedIndex.getInstance().getAllKeys(CssIndex.CSS_INDEX, project);

    return ArrayUtil.toStringArray(strings);
  }

  public NavigationItem[] getItemsByName(final String name,
                                         final String pattern,
                                         final Project project,
                                         boolean includeNonProjectItems) {
    // Lookups are limited to project files even when the includeNonProjectItems flag is set.
    final GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    final List<NavigationItem> result = new ArrayList<NavigationItem>();
    final PsiManager manager = PsiManager.getInstance(project);

    // A null file means values from every file holding the key are visited, each call giving one
    // file's entry list.
    FileBasedIndex.getInstance().processValues(
        CssIndex.CSS_INDEX,  name, null, new FileBasedIndex.ValueProcessor<List<CssIndex.Entry>>() {
          public boolean process(final VirtualFile file, final List<CssIndex.Entry> entries) {
            // Throws if the popup's search was cancelled, which ends the scan early.
            ProgressManager.checkCanceled();

            // Returning true skips this file but lets processing go on with the next one.
            if (!(file.getFileSystem() instanceof LocalFileSystem)) return true;
            PsiFile psiFile = manager.findFile(file);
            if (psiFile == null) return true;

            final String relativePath = getRelativePath(psiFile);
            // Files whose path from their root cannot be computed are left out, because the path
            // is shown as the item's location.
            if (relativePath == null) return true;

            for (CssIndex.Entry entry : entries) {
              // a pattern written as a selector, "#name" or ".name", asks for ids or classes only
              if (entry.type == CssIndex.Entry.ID && pattern.startsWith(".") || entry.type == CssIndex.Entry.CLASS && pattern.startsWith("#")) continue;
              // Colour value entries match neither case and are ignored.
              switch (entry.type) {
                case CssIndex.Entry.ID:
                  // The stored offset can point nowhere if the PSI has no element there, in which
                  // case no item is added.
                  PsiElement element = psiFile.findElementAt(entry.offset);
                  if (element != null) {
                    // The true flag marks the item as an id, which picks the id icon over the
                    // class icon.
                    result.add(new XmlIdNavigationItem(name, file, relativePath, entry.offset, true, element));
                  }
                  break;

                case CssIndex.Entry.CLASS:
                  element = psiFile.findElementAt(entry.offset);
                  if (element != null) {
                    result.add(new XmlIdNavigationItem(name, file, relativePath, entry.offset, false, element));
                  }
                  break;
              }
            }

            return true;
          }
        }, scope);

    return result.toArray(new NavigationItem[result.size()]);
  }

  /**
   * Returns null when the PSI file has no virtual file; otherwise returns the file's path below
   * the root that the registered file reference helper finds for it.
   */
  @Nullable
  private static String getRelativePath(final PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return null;

    FileReferenceHelper helper = FileReferenceHelperRegistrar.getNotNullHelper(file);
    PsiFileSystemItem root = helper.findRoot(file.getProject(), virtualFile);
    return PsiFileSystemItemUtil.getRelativePath(root, helper.getPsiFileSystemItem(file.getProject(), virtualFile));
  }

  /**
   * One navigation hit for an id or class name in a file, carrying the name, display path, index
   * offset and the element at that offset.
   */
  private static class XmlIdNavigationItem implements PsiElementNavigationItem, DataProvider {
    private final String myName;
    private final OpenFileDescriptor myDescriptor;
    private final String myRelativePath;
    private final boolean myId;
    private final PsiElement myElement;
    /**
     * Offset taken from the index and shown in the location text; navigation instead goes to the
     * element's own text offset.
     */
    private int myOffset;

    public XmlIdNavigationItem(@NotNull final String name,
                               @NotNull final VirtualFile file,
                               @NotNull final String relativePath,
                               final int offset,
                               final boolean id, @NotNull PsiElement element) {
      myName = name;
      // Navigation goes to the text offset of the element found at the index offset, which can
      // differ from the raw offset.
      myDescriptor = new OpenFileDescriptor(element.getProject(), file, element.getTextOffset());
      myRelativePath = relativePath;
      myId = id;
      this.myElement = element;

      myOffset = offset;
    }

    public Object getData(@NonNls final String dataId) {
      // Lets actions that ask this item for PSI element data act on the element at the hit.
      if (LangDataKeys.PSI_ELEMENT.is(dataId)) {
        return myElement;
      }
      return null;
    }

    public String getName() {
      return myName;
    }

    public ItemPresentation getPresentation() {
      return new ItemPresentation() {
        public String getPresentableText() {
          return myName;
        }

        public String getLocationString() {
          // For a class at offset 120 in css/main.css this reads "(css/main.css:120)".
          return "("+myRelativePath+":"+myOffset+")";
        }

        public Icon getIcon(boolean open) {
          // The id flag chooses between the two bundled icons.
          return myId ? IconLoader.getIcon("/xml/html_id.png") : IconLoader.getIcon("/xml/css_class.png");
        }
      };
    }

    /**
     * Returns the whole containing PSI file, resolved again from the descriptor, rather than
     * myElement.
     */
    @Nullable
    public PsiElement getTargetElement() {
      return PsiManager.getInstance(myDescriptor.getProject()).findFile(myDescriptor.getFile());
    }

    public void navigate(boolean requestFocus) {
      myDescriptor.navigate(requestFocus);
    }

    public boolean canNavigate() {
      return myDescriptor.canNavigate();
    }

    public boolean canNavigateToSource() {
      return myDescriptor.canNavigateToSource();
    }
  }
}
