package com.intellij.lang.javascript.index;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.HashSet;
import java.util.Set;

/**
 * The types of the indexed files: a type's bases, as the inheritance index holds them.
 */
public class JSTypeEvaluateManager {
  /** Gets each type name of the hierarchy with the file that declares it. */
  public interface NamespaceProcessor {
    /** False stops the walk. */
    boolean process(String qName, VirtualFile file);
  }

  /**
   * Gives the processor the type and then its bases, nearest first, each once; false when the
   * processor stopped the walk.
   */
  public static boolean iterateTypeHierarchy(PsiElement context, String typeName, final NamespaceProcessor processor) {
    // visited stops a cycle in the index, such as A based on B based on A, from looping; each name
    // is processed only once.
    Set<String> visited = new HashSet<String>();
    // The type itself is reported with the context's file, or with null when the element has no
    // file.
    VirtualFile file = context.getContainingFile() == null ? null : context.getContainingFile().getVirtualFile();
    for (String name = typeName; name != null && visited.add(name); ) {
      if (!processor.process(name, file)) return false;
      final String[] base = new String[1];
      final VirtualFile[] baseFile = new VirtualFile[1];
      FileBasedIndex.getInstance().processValues(JSSuperClassIndex.INDEX_ID, name, null, new FileBasedIndex.ValueProcessor<String>() {
        public boolean process(VirtualFile each, String value) {
          base[0] = value;
          baseFile[0] = each;
          // False stops at the first value, so one base per name is followed. With no value, base
          // stays null and the walk ends.
          return false;
        }
      }, GlobalSearchScope.projectScope(context.getProject()));
      name = base[0];
      file = baseFile[0];
    }
    return true;
  }

  private static final java.util.regex.Pattern TYPEDEF = java.util.regex.Pattern.compile("@typedef\\s*\\{([^}]*)\\}\\s*([\\w.$]+)");

  /** The type a typedef of the scope's file names, such as the T of @typedef {T} name; else null. */
  public static String getTypedefValue(PsiElement scope, String name) {
    if (scope == null || scope.getContainingFile() == null) return null;
    java.util.regex.Matcher typedef = TYPEDEF.matcher(scope.getContainingFile().getText());
    // When several typedefs have the name, the first one in the file wins.
    while (typedef.find()) {
      if (typedef.group(2).equals(name)) return typedef.group(1).trim();
    }
    return null;
  }
}
