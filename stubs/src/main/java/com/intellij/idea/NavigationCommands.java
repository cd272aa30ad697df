// Part of the stand-in launcher: the navigation gestures, joined to their hosts through the
// plug-in descriptor: "goto-symbol NAME [DIR]" (Navigate | Symbol, over the project in DIR), likewise
// "goto-class" and "goto-file", "related FILE" (the file the editor opens beside FILE),
// "usages FILE OFFSET" (Find Usages of the named element at the offset, over the file's folder,
// through ReferencesSearch and so the registered searchers, and the registered custom usage
// searchers, each usage with the kind a registered usage type provider gives it) and
// "definitions FILE OFFSET" (Go to Implementation(s): for a class, its subclasses too) and
// "declaration FILE OFFSET" (Go to Declaration: what the references at the offset resolve to).
package com.intellij.idea;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.impl.FileEditorAssociateFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.util.Processor;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.QueryExecutor;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NavigationCommands {
  static final String USAGE = " | goto-symbol|goto-class|goto-file NAME [DIR] | related FILE | usages|definitions|declaration FILE OFFSET";
  private static final List<String> NAMES = Arrays.asList("goto-symbol", "goto-class", "goto-file", "related", "usages", "definitions", "declaration");
  private final PrintStream myOut;

  public NavigationCommands(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 2 && NAMES.contains(args[0]) && (args[0].startsWith("goto-") || args[0].equals("related") || args.length >= 3);
  }

  public void run(String[] args) {
    if (args[0].startsWith("goto-")) {
      VirtualFile dir = LocalFileSystem.getInstance().findFileByIoFile(new File(args.length > 2 ? args[2] : "."));
      if (dir == null) {
        myOut.println("No such folder: " + args[2]);
        return;
      }
      String ep = "com.intellij.goto" + Character.toUpperCase(args[0].charAt(5)) + args[0].substring(6) + "Contributor";
      for (String line : gotoByName(ep, OpenFileCommand.projectFor(dir), args[1])) myOut.println(line);
      return;
    }
    if (args[0].equals("related")) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(args[1]));
      if (file == null) {
        myOut.println("No such file: " + args[1]);
        return;
      }
      for (String line : related(OpenFileCommand.projectFor(file), file)) myOut.println(line);
      return;
    }
    File file = new File(args[1]);
    PsiFile psiFile = file.exists() ? OpenFileCommand.findPsiFile(file) : null;
    if (psiFile == null) {
      myOut.println("No PSI file for " + file);
      return;
    }
    int offset = Integer.parseInt(args[2]);
    List<String> lines = args[0].equals("usages") ? findUsages(psiFile, offset) :
                         args[0].equals("definitions") ? definitions(psiFile, offset) : declaration(psiFile, offset);
    for (String line : lines) myOut.println(line);
  }

  /** The symbols whose names match the pattern (a leading '.' or '#' is dropped), with their places. */
  public static List<String> gotoSymbol(Project project, String pattern) {
    return gotoByName("com.intellij.gotoSymbolContributor", project, pattern);
  }

  /** The files the registered associate finders open beside the file. */
  public static List<String> related(Project project, VirtualFile file) {
    List<String> result = new ArrayList<String>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.fileEditorAssociateFinder")) {
      FileEditorAssociateFinder finder = (FileEditorAssociateFinder)PluginDescriptor.instantiate(element.getAttribute("implementation"));
      VirtualFile associated = finder.getAssociatedFileToOpen(project, file);
      if (associated != null) result.add(associated.getPath());
    }
    return result;
  }

  /** The items of the contributors registered for the extension point whose names start with the pattern. */
  public static List<String> gotoByName(String extensionPoint, Project project, String pattern) {
    String name = pattern.startsWith(".") || pattern.startsWith("#") ? pattern.substring(1) : pattern;
    List<String> result = new ArrayList<String>();
    for (Element element : PluginDescriptor.getInstance().getExtensions(extensionPoint)) {
      ChooseByNameContributor contributor = (ChooseByNameContributor)PluginDescriptor.instantiate(element.getAttribute("implementation"));
      for (String candidate : contributor.getNames(project, false)) {
        // Only a case-insensitive prefix of the name matches here, where the platform's popup also
        // matches camel humps and parts inside the name.
        if (!candidate.toLowerCase().startsWith(name.toLowerCase())) continue;
        // The items of one name in the order of their texts, as the popup lists them.
        int first = result.size();
        for (NavigationItem item : contributor.getItemsByName(candidate, pattern, project, false)) {
          if (item instanceof PsiFile) {
            result.add(item.getName() + " -> " + ((PsiFile)item).getVirtualFile().getPath());
            continue;
          }
          String location = "";
          try {
            Method method = item.getPresentation().getClass().getMethod("getLocationString");
            method.setAccessible(true);
            location = " " + method.invoke(item.getPresentation());
          }
          catch (Exception ignored) {
          }
          Object target = item instanceof DataProvider ? ((DataProvider)item).getData(LangDataKeys.PSI_ELEMENT.getName()) : null;
          if (target instanceof PsiElement) {
            location += " -> " + describe(((PsiElement)target).getContainingFile(), ((PsiElement)target).getTextRange().getStartOffset());
          }
          result.add(item.getPresentation().getPresentableText() + location);
        }
        java.util.Collections.sort(result.subList(first, result.size()));
      }
    }
    return result;
  }

  /**
   * The places that refer to the named element at the offset, as "file:line: text"; at an
   * ambiguous reference, to each element it may stand for.
   */
  public static List<String> findUsages(PsiFile file, int offset) {
    PsiElement target = targetElementAt(file, offset);
    List<PsiElement> targets = target != null ? Arrays.asList(target) : candidates(file.findReferenceAt(offset));
    List<String> result = new ArrayList<String>();
    if (targets.isEmpty()) {
      result.add("No named element at " + offset);
      return result;
    }
    final Set<String> usages = new LinkedHashSet<String>();
    result.add("Usages of " + targets.get(0).getText() + ":");
    for (PsiElement each : targets) {
      if (each.getContainingFile() != file) result.add("  declared in " + describe(each.getContainingFile(), each.getTextOffset()));
      collectUsages(each, usages);
    }
    for (String usage : usages) result.add("  " + usage);
    return result;
  }

  private static void collectUsages(PsiElement target, final Set<String> usages) {
    com.intellij.psi.search.searches.ReferencesSearch.search(target).forEach(new Processor<PsiReference>() {
      public boolean process(PsiReference reference) {
        PsiElement each = reference.getElement();
        usages.add(describe(each.getContainingFile(), each.getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset()) + usageType(each));
        return true;
      }
    });
    // and what the registered custom searchers find, at the first occurrence of the name in each
    final String word = ((PsiNamedElement)target).getName() == null ? "" : ((PsiNamedElement)target).getName().split(":")[0];
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.customUsageSearcher")) {
      ((CustomUsageSearcher)PluginDescriptor.instantiate(element.getAttribute("implementation"))).processElementUsages(
        target, new Processor<Usage>() {
          public boolean process(Usage usage) {
            PsiElement each = ((UsageInfo2UsageAdapter)usage).getUsageInfo().getElement();
            usages.add(describe(each.getContainingFile(), each.getTextRange().getStartOffset() + Math.max(0, each.getText().indexOf(word))) + usageType(each));
            return true;
          }
        }, new FindUsagesOptions(GlobalSearchScope.projectScope(target.getProject())));
    }
  }

  /**
   * What an ambiguous reference (one that resolves to no element alone) may stand for, as the
   * platform offers them to choose from; none for another reference.
   */
  private static List<PsiElement> candidates(PsiReference reference) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    if (reference instanceof PsiPolyVariantReference && reference.resolve() == null) {
      for (ResolveResult each : ((PsiPolyVariantReference)reference).multiResolve(false)) result.add(each.getElement());
    }
    return result;
  }

  /** The kind of the usage that a registered usage type provider tells, as the usage view groups it: " [kind]", or nothing. */
  private static String usageType(PsiElement usage) {
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.usageTypeProvider")) {
      UsageType type = ((UsageTypeProvider)PluginDescriptor.instantiate(element.getAttribute("implementation"))).getUsageType(usage);
      if (type != null) return " [" + type + "]";
    }
    return "";
  }

  /** What the reference at the offset resolves to, when it names something; the file when references there resolve to nothing named. */
  private static PsiElement resolveAt(PsiFile file, int offset) {
    PsiElement result = null;
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      for (PsiReference reference : element.getReferences()) {
        if (!reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset()).contains(offset)) continue;
        PsiElement resolved = reference.resolve();
        if (resolved instanceof PsiNamedElement) return resolved;
        result = file;
      }
    }
    return result;
  }

  /** What each reference covering the offset resolves to: an element as "file:line: text", a file or folder by its path. */
  public static List<String> declaration(PsiFile file, int offset) {
    Set<String> result = new LinkedHashSet<String>();
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      for (PsiReference reference : element.getReferences()) addTarget(result, element, reference, offset);
    }
    // the one the file finds at the offset, as go to declaration asks it (an element may answer for a part of it)
    PsiReference atOffset = file.findReferenceAt(offset);
    if (atOffset != null) addTarget(result, atOffset.getElement(), atOffset, offset);
    if (result.isEmpty()) result.add("No reference at " + offset);
    return new ArrayList<String>(result);
  }

  private static void addTarget(Set<String> result, PsiElement element, PsiReference reference, int offset) {
    int start = element.getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
    if (offset < start || offset > element.getTextRange().getStartOffset() + reference.getRangeInElement().getEndOffset()) return;
    PsiElement resolved = reference.resolve();
    List<PsiElement> targets = resolved != null ? Arrays.asList(resolved) : candidates(reference);
    String text = reference.getRangeInElement().substring(element.getText());
    if (targets.isEmpty()) result.add(text + " -> unresolved");
    for (PsiElement target : targets) {
      if (target instanceof PsiFileSystemItem) result.add(text + " -> " + ((PsiFileSystemItem)target).getVirtualFile().getPath());
      else result.add(text + " -> " + describe(target.getContainingFile(), target.getTextRange().getStartOffset()));
    }
  }

  /** The definitions the registered searchers find for the named element at the offset, as the target list shows them. */
  @SuppressWarnings("unchecked")
  public static List<String> definitions(PsiFile file, int offset) {
    PsiElement target = targetElementAt(file, offset);
    if (target == null) return new ArrayList<String>(Arrays.asList("No named element at " + offset));
    List<String> result = new ArrayList<String>();
    final List<PsiElement> found = new ArrayList<PsiElement>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.definitionsSearch")) {
      QueryExecutor<PsiElement, PsiElement> executor = (QueryExecutor<PsiElement, PsiElement>)PluginDescriptor.instantiate(element.getAttribute("implementation"));
      executor.execute(target, new Processor<PsiElement>() {
        public boolean process(PsiElement each) {
          if (!found.contains(each)) found.add(each);
          return true;
        }
      });
    }
    result.add("Definitions of " + ((PsiNamedElement)target).getName() + ":");
    GotoTargetHandler.GotoData data = new GotoTargetHandler.GotoData(target, found.toArray(new PsiElement[found.size()]));
    for (PsiElement each : found) {
      String text = null;
      for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.gotoTargetRendererProvider")) {
        PsiElementListCellRenderer<PsiElement> renderer =
          ((GotoTargetRendererProvider)PluginDescriptor.instantiate(element.getAttribute("implementation"))).getRenderer(each, data);
        if (renderer != null && text == null) text = renderer.getText(each);
      }
      result.add("  " + (text == null ? "" : text + " -> ") + describe(each.getContainingFile(), each.getTextRange().getStartOffset()));
    }
    return result;
  }

  /**
   * The target element, as the platform chooses it (the element of an editor's data context): with
   * the caret where a declaration's name starts the declaration, else what the reference at the
   * caret resolves to (none when it resolves to nothing), else the declaration whose name is at the
   * caret; none for a caret on no name (never the declaration around the caret).
   */
  public static PsiElement targetElementAt(PsiFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    PsiElement named = namedElementAt(file, offset);
    if (named != null && named.getTextOffset() == leaf.getTextRange().getStartOffset()) return named;
    PsiElement resolved = resolveAt(file, offset);
    if (resolved != null) return resolved instanceof PsiFile ? null : resolved;
    return named != null && isNameOf(named, leaf) ? named : null;
  }

  /** The leaf is the element's name identifier, or another name of the element it is in, which names the element around (a keyword of a method's selector). */
  private static boolean isNameOf(PsiElement named, PsiElement leaf) {
    return named instanceof PsiNameIdentifierOwner && ((PsiNameIdentifierOwner)named).getNameIdentifier() == leaf || namesElsewhere(leaf.getParent(), leaf);
  }

  private static PsiElement namedElementAt(PsiFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    PsiElement target = leaf;
    // An element that names nothing there (as a method's selector part without a parameter, or with
    // the caret on its keyword: another name of its own than its name identifier) is passed over.
    while (target != null && !(target instanceof PsiNamedElement && !(target instanceof PsiFile) && ((PsiNamedElement)target).getName() != null &&
                               !namesElsewhere(target, leaf))) {
      target = target.getParent();
    }
    return target;
  }

  private static boolean namesElsewhere(PsiElement element, PsiElement leaf) {
    PsiElement name = element instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)element).getNameIdentifier() : null;
    return name != null && name != leaf && leaf.getParent() == element && leaf.getNode().getElementType() == name.getNode().getElementType();
  }

  public static String describe(PsiFile file, int offset) {
    Document document = new DocumentImpl(file.getText());
    int line = document.getLineNumber(offset);
    String text = document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line)).trim();
    return file.getName() + ":" + (line + 1) + ": " + text;
  }
}
