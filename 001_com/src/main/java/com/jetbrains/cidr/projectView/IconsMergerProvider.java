/*
 * Collapses image file references that differ only in a device or resolution suffix into one tree
 * node. modify groups image children by iconBaseName, then rebuilds the child list in its original
 * order. Each group of two or more becomes a MergedIconsNode placed where the group's first member
 * stood, while single images and non-image children stay as they are. iconFileForNode decides
 * which children take part: only nodes whose value is a PBXFileReference that resolves to a file
 * of the user binary type named Images.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UserBinaryFileType;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.model.PBXFileReference;

import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IconsMergerProvider implements TreeStructureProvider {
  public Collection<AbstractTreeNode> modify(final AbstractTreeNode parent, final Collection<AbstractTreeNode> children, final ViewSettings settings) {
    // Without this check, the merged node's own children would be grouped again into another
    // merged node.
    if (parent instanceof MergedIconsNode) return children; // no recursion

    boolean modificationsMayHaveBeenDone = false;
    MultiMap<String, XcodePBXReferenceNode> groups = new MultiMap<String, XcodePBXReferenceNode>();

    // Identity hashing keeps each node object distinct, even if node equality would treat two of
    // them as equal.
    THashSet<AbstractTreeNode> victims = new THashSet<AbstractTreeNode>(new TObjectHashingStrategy<AbstractTreeNode>() {
      public int computeHashCode(AbstractTreeNode node) { return System.identityHashCode(node); }
      public boolean equals(AbstractTreeNode node1, AbstractTreeNode node2) { return node1 == node2; }
    });

    for (AbstractTreeNode child : children) {
      VirtualFile vFile = iconFileForNode(child);
      if (vFile != null) {
        final String name = vFile.getName();
        final String baseName = iconBaseName(name);
        modificationsMayHaveBeenDone |= baseName != name;
        // The cast relies on every child holding an image PBXFileReference being an
        // XcodePBXReferenceNode.
        groups.putValue(baseName, (XcodePBXReferenceNode) child);
        victims.add(child);
      }
    }

    // When there are no image children there is nothing to merge, so the original collection is
    // returned.
    if (!modificationsMayHaveBeenDone) return children; // fast return

    List<AbstractTreeNode> answer = new ArrayList<AbstractTreeNode>();

    for (AbstractTreeNode child : children) {
      if (!victims.contains(child)) {
        answer.add(child);
        continue;
      }

      VirtualFile vFile = iconFileForNode(child);
      assert vFile != null;
      final String name = iconBaseName(vFile.getName());
      final Collection<XcodePBXReferenceNode> nodes = groups.get(name);

      // The first member reached for a base name decides the outcome. A group of one keeps its
      // node. A larger group becomes a merged node and its key is removed, so later members find
      // an empty group, match neither branch and are dropped.
      if (nodes.size() == 1) {
        answer.add(child);
        continue;
      }

      if (nodes.size() >= 2) {
        final XcodePBXReferenceNode representative = nodes.iterator().next();
        answer.add(new MergedIconsNode(parent.getProject(), (PBXFileReference) representative.getValue(), settings, nodes));
        groups.remove(name);
      }
    }

    return answer;
  }

  @Nullable
  private static VirtualFile iconFileForNode(AbstractTreeNode node) {
    Object value = node.getValue();
    if (!(value instanceof PBXFileReference)) return null;
    PBXFileReference reference = (PBXFileReference) value;
    final VirtualFile file = reference.findFile();
    return file != null && isImageType(file.getFileType()) ? file : null;
  }

  private static boolean isImageType(FileType type) {
    return type instanceof UserBinaryFileType && Comparing.equal(type.getName(), "Images");
  }

  public static String iconBaseName(String name) {
    String extension = FileUtil.getExtension(name);
    if (!StringUtil.isEmpty(extension)) extension = "." + extension;
    String basename = FileUtil.getNameWithoutExtension(name);
    basename = stripSuffix(basename, "~ipad");
    basename = stripSuffix(basename, "~iphone");
    basename = stripSuffix(basename, "@2x");
    basename += extension;
    return basename;
  }

  private static String stripSuffix(String subject, String suffix) {
    return subject.endsWith(suffix) ? subject.substring(0, subject.length() - suffix.length()) : subject;
  }

  public Object getData(Collection<AbstractTreeNode> selected, String dataName) {
    return null;
  }
}
