// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The project's favorites lists, kept in its workspace (.idea/workspace.xml, component
// FavoritesManager): each root by the URL, type and module its provider gives for its element,
// and the class of its node, which is made again over the element the provider finds from the URL.
package com.intellij.ide.favoritesTreeView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;

import org.jdom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoritesManager {
  private final Project myProject;
  private final File myFile;

  private FavoritesManager(Project project) {
    myProject = project;
    myFile = new File(project.getBaseDir().getPath(), ".idea/workspace.xml");
  }

  /**
   * A new manager each call, unlike the platform's single one per project; state lives only in the
   * workspace file.
   */
  public static FavoritesManager getInstance(Project project) {
    return new FavoritesManager(project);
  }

  /** The registered providers, made with the project. */
  public List<FavoriteNodeProvider> getProviders() {
    List<FavoriteNodeProvider> result = new ArrayList<FavoriteNodeProvider>();
    for (org.w3c.dom.Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.favoriteNodeProvider")) {
      try {
        result.add((FavoriteNodeProvider)Class.forName(each.getAttribute("implementation")).getConstructor(Project.class).newInstance(myProject));
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create the favorite node provider " + each.getAttribute("implementation"), e);
      }
    }
    return result;
  }

  /** Adds the nodes to the list (made when missing) as their providers store them. */
  public void addRoots(String listName, Collection<AbstractTreeNode> nodes) {
    Element root = read();
    Element list = findList(component(root), listName);
    if (list == null) component(root).addContent(list = new Element("favorites_list").setAttribute("name", listName));
    for (AbstractTreeNode node : nodes) {
      for (FavoriteNodeProvider provider : getProviders()) {
        String url = provider.getElementUrl(node.getValue());
        if (url == null) continue;
        Element favorite = new Element("favorite_root").setAttribute("url", url).setAttribute("type", provider.getFavoriteTypeId())
          .setAttribute("klass", node.getClass().getName());
        String module = provider.getElementModuleName(node.getValue());
        if (module != null) favorite.setAttribute("module", module);
        list.addContent(favorite);
        break;
      }
    }
    // Saves the whole workspace file at once on each call, where the platform writes it when the
    // project is saved.
    myFile.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(myFile)) {
      new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).output(root, out);
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException("Can't write " + myFile, e);
    }
  }

  public List<String> getAvailableFavoritesListNames() {
    List<String> result = new ArrayList<String>();
    for (Object each : component(read()).getChildren("favorites_list")) result.add(((Element)each).getAttributeValue("name"));
    return result;
  }

  /** The stored roots of the list: each one's element-finding provider and its URL, module and node class. */
  public List<Element> getRoots(String listName) {
    Element list = findList(component(read()), listName);
    List<Element> result = new ArrayList<Element>();
    if (list != null) for (Object each : list.getChildren("favorite_root")) result.add((Element)each);
    return result;
  }

  /** The node of a stored root, made over the element its provider finds from the URL; null when none is found. */
  public AbstractTreeNode createNode(Element root, ViewSettings settings) {
    for (FavoriteNodeProvider provider : getProviders()) {
      if (!provider.getFavoriteTypeId().equals(root.getAttributeValue("type"))) continue;
      Object[] path = provider.createPathFromUrl(myProject, root.getAttributeValue("url"), root.getAttributeValue("module"));
      if (path == null || path.length == 0) return null;
      Object element = path[path.length - 1];
      try {
        for (java.lang.reflect.Constructor<?> constructor : Class.forName(root.getAttributeValue("klass")).getConstructors()) {
          Class<?>[] types = constructor.getParameterTypes();
          if (types.length == 3 && types[0] == Project.class && types[1].isInstance(element) && types[2] == ViewSettings.class) {
            return (AbstractTreeNode)constructor.newInstance(myProject, element, settings);
          }
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't make the favorite's node " + root.getAttributeValue("klass"), e);
      }
    }
    return null;
  }

  public FavoriteNodeProvider getProvider(String typeId) {
    for (FavoriteNodeProvider provider : getProviders()) {
      if (provider.getFavoriteTypeId().equals(typeId)) return provider;
    }
    return null;
  }

  private Element read() {
    try {
      return myFile.isFile() ? new org.jdom.input.SAXBuilder().build(myFile).getRootElement() : new Element("project").setAttribute("version", "4");
    }
    catch (Exception e) {
      throw new IllegalStateException("Can't read " + myFile, e);
    }
  }

  private static Element component(Element root) {
    for (Object child : root.getChildren("component")) {
      if ("FavoritesManager".equals(((Element)child).getAttributeValue("name"))) return (Element)child;
    }
    Element component = new Element("component").setAttribute("name", "FavoritesManager");
    root.addContent(component);
    return component;
  }

  private static Element findList(Element component, String name) {
    for (Object each : component.getChildren("favorites_list")) {
      if (name.equals(((Element)each).getAttributeValue("name"))) return (Element)each;
    }
    return null;
  }
}
