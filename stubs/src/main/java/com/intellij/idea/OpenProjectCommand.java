// Part of the stand-in launcher: "open PROJECT" for a folder or for a file that a registered
// project open processor (<projectOpenProcessor>) accepts. Opens the project as the IDE does and
// prints its project view: the tree of each pane, as its nodes present themselves.
package com.intellij.idea;

import com.intellij.ide.favoritesTreeView.FavoritesManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.intellij.projectImport.ProjectOpenProcessor;
import com.intellij.psi.search.ProjectScopeBuilder;
import com.intellij.psi.search.ProjectScopeBuilderImpl;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;

public class OpenProjectCommand {
  private final PrintStream myOut;

  public OpenProjectCommand(PrintStream out) {
    myOut = out;
  }

  /** The registered processor that opens the file, or null. */
  public static ProjectOpenProcessor findProcessor(VirtualFile file) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.projectOpenProcessor")) {
      // Each call makes a new processor, unlike the IDE, which creates one instance per registered
      // extension and reuses it.
      ProjectOpenProcessor processor = (ProjectOpenProcessor)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (processor.canOpenProject(file)) return processor;
    }
    return null;
  }

  /** True for what this command opens: a folder, or a file a registered processor accepts. */
  public static boolean accepts(File file) {
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    return virtualFile != null && (virtualFile.isDirectory() || findProcessor(virtualFile) != null);
  }

  /**
   * A folder that no registered processor opens (the product opens only Xcode projects) is a plain
   * project of the platform, whose scopes are the platform's own (ProjectScopeBuilderImpl: the
   * folder's files), not those the descriptor's ProjectScopeBuilder makes of the Xcode projects.
   */
  public static Project open(File file) {
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    ProjectOpenProcessor processor = findProcessor(virtualFile);
    if (processor != null) return processor.doOpenProject(virtualFile, null, false);
    Project project = PlatformProjectOpenProcessor.getInstance().doOpenProject(virtualFile, null, false);
    ((ProjectImpl)project).registerComponent(ProjectScopeBuilder.class, new ProjectScopeBuilderImpl(project));
    return project;
  }

  public boolean run(File file) {
    Project project = open(file);
    if (project == null) {
      myOut.println("Cannot open " + file);
      return false;
    }
    myOut.println("Project: " + project.getName());
    if (ProjectView.getInstance(project).getPanes().isEmpty()) myOut.println("Project view: no pane registered");
    for (AbstractProjectViewPane pane : ProjectView.getInstance(project).getPanes()) {
      myOut.println("Project view (" + pane.getTitle() + "):");
      ProjectAbstractTreeStructureBase structure = pane.getTreeStructure();
      print(structure, structure.getRootElement(), 1);
    }
    FavoritesManager favorites = FavoritesManager.getInstance(project);
    for (String list : favorites.getAvailableFavoritesListNames()) {
      myOut.println("Favorites (" + list + "):");
      for (org.jdom.Element root : favorites.getRoots(list)) {
        AbstractTreeNode node = favorites.createNode(root, ViewSettings.DEFAULT);
        if (node == null) {
          myOut.println("  " + root.getAttributeValue("url") + "  (not found)");
          continue;
        }
        String location = favorites.getProvider(root.getAttributeValue("type")).getElementLocation(node.getValue());
        myOut.println("  " + node.getPresentation().getPresentableText() + (location != null ? "  (" + location + ")" : "") + "  [url " + root.getAttributeValue("url") + "]");
        printChildren(node, 2);
      }
    }
    return true;
  }

  private void printChildren(AbstractTreeNode node, int depth) {
    for (Object child : node.getChildren()) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < depth; i++) line.append("  ");
      myOut.println(line.append(((AbstractTreeNode)child).getPresentation().getPresentableText()));
      printChildren((AbstractTreeNode)child, depth + 1);
    }
  }

  private void print(ProjectAbstractTreeStructureBase structure, Object element, int depth) {
    AbstractTreeNode node = (AbstractTreeNode)element;
    PresentationData presentation = node.getPresentation();
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < depth; i++) line.append("  ");
    line.append(presentation.getPresentableText());
    if (presentation.getLocationString() != null) line.append("  (").append(presentation.getLocationString()).append(")");
    myOut.println(line);
    for (Object child : structure.getChildElements(node)) print(structure, child, depth + 1);
  }
}
