/*
 * Shows one Xcode project reference (a group, variant group, framework, folder-typed reference or
 * file) as a node in the IDE project tree, and expands it into child nodes. getChildren picks a
 * child layout from the kind of reference, and update picks text, colour and icon from the same
 * reference and the file it resolves to. patchIcon adds bookmark and read-only marks to the icon.
 * contains and isUnder report whether a file lies below this reference by walking the reference
 * model upward, crossing into projects that reference the file's project.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.bookmarks.Bookmark;
import com.intellij.ide.bookmarks.BookmarkManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.RowIcon;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.IconUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.Stack;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.ui.OCIcons;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodePBXReferenceNode extends ProjectViewNode<PBXReference> {
  /**
   * getWeight returns this for groups and 2 for every other reference, so groups and files get
   * separate weights in the tree.
   */
  public static final int GROUP_WEIGHT = 1;

  public static final Icon VIRTUAL_DIR_ICON = IconLoader.getTransparentIcon(OCIcons.FOLDER_CLOSED_ICON, 0.5f);
  /**
   * Half-opacity directory icons, which update uses for groups whose isVirtual is true.
   */
  public static final Icon VIRTUAL_GROUP_OPEN_ICON = IconLoader.getTransparentIcon(PlatformIcons.DIRECTORY_OPEN_ICON, 0.5f);
  public static final Icon VIRTUAL_GROUP_CLOSED_ICON = IconLoader.getTransparentIcon(PlatformIcons.DIRECTORY_CLOSED_ICON, 0.5f);

  public XcodePBXReferenceNode(Project project, PBXReference pbxObject, ViewSettings viewSettings) {
    super(project, pbxObject, viewSettings);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Reference ancestry is checked first; only when it fails is XcodeDirectoryView asked whether
    // this node holds a framework for the file as a header.
    if (isUnder((PBXReference)getValue(), file, myProject)) return true;
    return XcodeDirectoryView.containsFrameworkForHeader(this, file);
  }

  /**
   * Starts from each reference the metadata holds for the file and walks toward the root through
   * getParent, matching ref by identity. When a reference has no parent, the walk continues from
   * every reference that other projects hold to its project file. So a file inside a linked
   * subproject counts as under the group in the parent project that links it.
   */
  public static boolean isUnder(final PBXReference ref, final VirtualFile file, Project project) {
    final XcodeMetaData meta = XcodeMetaData.getInstance(project);
    final List<PBXReference> refs = meta.findAllReferences(file);

    for (PBXReference reference : refs) {
      // Each starting reference gets a fresh stack, so the search is depth-first per reference.
      final Stack<PBXReference> queue = new Stack<PBXReference>();
      queue.push(reference);

      while (!queue.isEmpty()) {
        final PBXReference cur = queue.pop();
        if (cur == ref) return true;

        final PBXReference parent = cur.getParent();
        if (parent != null) {
          queue.push(parent);
        } else {
          // A reference without a parent is the top of its project file, so the only way up is
          // through the projects that reference this one.
          PBXProjectFile projectFile = cur.getFile();
          for (PBXReference pbxReference : meta.findReferencingProjects(projectFile).values()) {
            queue.push(pbxReference);
          }
        }
      }
    }
    return false;
  }

  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    PBXReference ref = getValue();
    if (ref instanceof PBXCompositeGroup) {
      List<PBXReference> children = ((PBXCompositeGroup)ref).getChildren();
      // A variant group with one child or none takes none of the other branches and falls through
      // to the empty list, so it shows as a leaf.
      if (children.size() > 1) {
        List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
        for (final PBXReference pbxReference : children) {
          result
            .add(new XcodePBXReferenceNode(myProject, pbxReference, getSettings()) {
              // Each variant shows the file name of its resolved path, with the variant's own
              // display name as the location; a path ending in "/Main.strings" shows
              // "Main.strings".
              protected void update(PresentationData presentation) {
                super.update(presentation);
                PBXReference value = getValue();
                String path = value.resolvePath();
                presentation.setPresentableText(new File(path).getName());
                presentation.setLocationString(value.getDisplayName());
              }
            });
        }
        return result;
      }
    }
    else if (ref instanceof PBXGroup) {
      List<AbstractTreeNode> answer = new ArrayList<AbstractTreeNode>();
      for (PBXReference child : ((PBXGroup)ref).getChildren()) {
        // A linked-project child becomes a project node for whichever directly linked project has
        // an .xcodeproj matching the child's file; if none matches, the child is left out.
        if (!child.isLinkedProject()) {
          answer.add(new XcodePBXReferenceNode(myProject, child, getSettings()));
        } else {
          for (PBXProjectFile projectFile : child.getFile().getDirectlyLinkedProjects()) {
            final VirtualFile file = child.findFile();
            if (Comparing.equal(file, projectFile.getXcodeProjFile())) {
              answer.add(XcodeProjectNode.create(myProject, projectFile, getSettings()));
              break;
            }
          }
        }
      }
      return answer;
    }
    else if (ref.isFramework()) {
      final VirtualFile file = ref.findFile();
      if (file != null) {
        final List<PsiDirectory> directories = new ArrayList<PsiDirectory>();
        VirtualFile headers = file.findChild("Headers");
        PsiManager psiManager = PsiManager.getInstance(myProject);

        if (headers != null && headers.isDirectory()) {
          PsiDirectory directory = psiManager.findDirectory(headers);
          if (directory != null) {
            directories.add(directory);
          }
        }

        headers = file.findChild("PrivateHeaders");
        if (headers != null && headers.isDirectory()) {
          PsiDirectory directory = psiManager.findDirectory(headers);
          if (directory != null) {
            directories.add(directory);
          }
        }

        List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
        for (PsiDirectory headersDirectory : directories) {
          result.add(new XcodeFrameworkHeadersNode(myProject, headersDirectory, getSettings()));
        }
        return result;
      }
    } else {
      AppleFileType fileType = ref.getFileType();
      // For a folder or wrapper-folder reference, the children come straight from disk as plain
      // PSI nodes, not as Xcode references; entries without PSI are skipped.
      if (fileType != null && (fileType.isWrapperFolder() || fileType.isFolder())) {
        final VirtualFile file = ref.findFile();
        if (file != null) {
          final VirtualFile[] children = file.getChildren();
          final PsiManager psiManager = PsiManager.getInstance(myProject);
          List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>();
          for (VirtualFile child : children) {
            if (child.isDirectory()) {
              final PsiDirectory childDirectory = psiManager.findDirectory(child);
              if (childDirectory != null) {
                result.add(new PsiDirectoryNode(myProject, childDirectory, getSettings()));
              }
            } else {
              final PsiFile childFile = psiManager.findFile(child);
              if (childFile != null) {
                result.add(new PsiFileNode(myProject, childFile, getSettings()));
              }
            }
          }

          return result;
        }
      }
    }

    // Reached for plain files, unresolved frameworks or folders, and variant groups without
    // several children.
    return Collections.emptyList();
  }

  public FileStatus getFileStatus() {
    final VirtualFile file = getVirtualFile();
    // An unresolved reference has no file to ask about, so it is reported as unchanged.
    if (file == null) return FileStatus.NOT_CHANGED;

    return FileStatusManager.getInstance(getProject()).getStatus(file);
  }

  /**
   * The text is always the display name, drawn in red when the file is missing. Icons are chosen
   * in order: plain groups, variant groups with many variants, frameworks, unresolved files,
   * package directories, and finally any other file with marks added.
   */
  protected void update(PresentationData presentation) {
    final PBXReference ref = getValue();
    final String name = ref.getDisplayName();
    VirtualFile file = getVirtualFile();
    // An invalid file counts as missing, so it is drawn red and patchIcon adds no marks.
    if (file != null && !file.isValid()) file = null;
    presentation.setPresentableText(name);
    if (file == null) {
      presentation.setForcedTextForeground(Color.red);
    }
    // Variant groups are excluded here so that they can take a file icon below instead of a folder
    // icon.
    if (ref instanceof PBXGroup && !(ref instanceof PBXCompositeGroup)) {
      if (ref.isVirtual()) {
        presentation.setOpenIcon(patchIcon(VIRTUAL_GROUP_OPEN_ICON, file));
        presentation.setClosedIcon(patchIcon(VIRTUAL_GROUP_CLOSED_ICON, file));
      } else {
        presentation.setOpenIcon(patchIcon(PlatformIcons.DIRECTORY_OPEN_ICON, file));
        presentation.setClosedIcon(patchIcon(PlatformIcons.DIRECTORY_CLOSED_ICON, file));
      }
      return;
    }
    if (ref instanceof PBXCompositeGroup) {
      PBXCompositeGroup variantGroup = (PBXCompositeGroup)ref;
      // If the group has few variants or its first variant does not resolve, presentation falls
      // through to the framework and file branches.
      if (variantGroup.hasManyVariants()) {
        final VirtualFile virtualFile = variantGroup.resolveFirstVariantFile();
        if (virtualFile != null) {
          final Icon icon = IconUtil.getIcon(virtualFile, 8, getProject());
          presentation.setOpenIcon(icon);
          presentation.setClosedIcon(icon);
          return;
        }
      }
    }
    if (ref.isFramework()) {
      final Icon icon = patchIcon(OCIcons.FRAMEWORK, file);
      presentation.setOpenIcon(icon);
      presentation.setClosedIcon(icon);
      return;
    }
    if (file == null) {
      // With no file on disk, the icon comes from the file type that the display name implies by
      // its extension.
      FileType type = FileTypeManager.getInstance().getFileTypeByFileName(name);
      final Icon icon = type.getIcon();
      presentation.setOpenIcon(icon);
      presentation.setClosedIcon(icon);
    }
    else if (file.isDirectory() && file.getExtension() != null && Foundation.isPackageAtPath(file.getPath())) {
      final Icon icon = IconUtil.getIcon(file, 8, myProject);
      presentation.setOpenIcon(icon);
      presentation.setClosedIcon(icon);
    }
    else {
      final Icon icon = patchIcon(IconUtil.getIcon(file, 8, myProject), file);
      presentation.setClosedIcon(icon);
      presentation.setOpenIcon(icon);
    }
  }

  @NotNull
  private Icon patchIcon(@NotNull Icon original, @Nullable final VirtualFile file) {
    if (file == null) return original;

    final Bookmark bookmarkAtFile = BookmarkManager.getInstance(myProject).findFileBookmark(file);

    if (bookmarkAtFile != null) {
      RowIcon composite = new RowIcon(2);
      composite.setIcon(original, 0);
      composite.setIcon(bookmarkAtFile.getIcon(), 1);
      return addReadMark(composite, file.isWritable());
    }
    else {
      return addReadMark(original, file.isWritable());
    }
  }

  private static Icon addReadMark(Icon originalIcon, boolean isWritable) {
    // Writable files keep the icon unchanged; otherwise the lock icon is layered over it.
    if (isWritable) return originalIcon;

    return LayeredIcon.create(originalIcon, PlatformIcons.LOCKED_ICON);
  }

  /**
   * A variant group stands for its first variant's file; any other reference resolves its own
   * file, and a null value gives null.
   */
  public VirtualFile getVirtualFile() {
    PBXReference value = getValue();
    if (value instanceof PBXCompositeGroup) {
      return ((PBXCompositeGroup)value).resolveFirstVariantFile();
    }
    return value != null ? value.findFile() : null;
  }

  @Nullable
  public NavigationItem getNavigationItem() {
    PsiElement element = extractPsiFromValue();

    if (element instanceof PsiDirectory) {
      PsiDirectory directory = (PsiDirectory)element;
      if (Foundation.isPackageAtPath(directory.getVirtualFile().getPath())) {
        return new PackageNavigationItem(directory);
      }
    }

    return element instanceof NavigationItem ? (NavigationItem)element : null;
  }

  @Nullable
  private PsiElement extractPsiFromValue() {
    return getValue().findPsiElement();
  }

  public boolean canRepresent(Object element) {
    // Matches when the given object equals the PSI element this reference resolves to.
    return Comparing.equal(extractPsiFromValue(), element);
  }

  /**
   * When focus is requested, first tries to activate an editor for a non-directory PSI element; if
   * that fails or focus was not requested, navigation goes through getNavigationItem.
   */
  public void navigate(boolean requestFocus) {
    if (canNavigate()) {
      boolean couldActivate = false;
      if (requestFocus) {
        PsiElement element = extractPsiFromValue();
        if (element != null && !(element instanceof PsiDirectory)) {
          couldActivate = NavigationUtil.activateFileWithPsiElement(element);
        }
      }

      if (!couldActivate) {
        NavigationItem item = getNavigationItem();
        if (item != null) item.navigate(requestFocus);
      }
    }
  }

  /**
   * Falls back from the node name to the reference name, then to the default string.
   */
  public String toString() {
    String baseName = getName();
    if (baseName != null) {
      return baseName;
    }
    PBXReference value = getValue();
    if (value != null) {
      String valueText = value.getName();
      if (valueText != null) {
        return valueText;
      }
    }
    return super.toString();
  }

  public boolean canNavigate() {
    NavigationItem item = getNavigationItem();
    return item != null && item.canNavigate();
  }

  public boolean canNavigateToSource() {
    NavigationItem item = getNavigationItem();
    return item != null && item.canNavigateToSource();
  }

  public int getWeight() {
    return getValue() instanceof PBXGroup ? GROUP_WEIGHT : 2;
  }

  public boolean canHaveChildrenMatching(Condition<PsiFile> condition) {
    final VirtualFile file = getVirtualFile();
    // A resolved plain file cannot contain anything, so the search stops here; directories and
    // unresolved references defer to the base check.
    if (file != null && !file.isDirectory()) return false;
    return super.canHaveChildrenMatching(condition);
  }

  @Nullable
  public Comparable getTypeSortKey() {
    String extension = extension(getVirtualFile());
    return extension == null ? null : new PsiFileNode.ExtensionSortKey(extension);
  }

  @Nullable
  private static String extension(VirtualFile file) {
    return file == null ? null : file.getExtension();
  }
}
