// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Finds the places where a word occurs: in the PSI files of a scope (for a global scope, the
// files of the project's folder that have a registered language), each occurrence given to the
// processor as the leaf at its offset and then as each element above it. As the word index, a file
// whose type has a registered <idIndexer> is searched only when the indexer finds the word there in
// one of the contexts searched. A word is whole where the characters next to it would not extend it:
// by the names validator of the language at the occurrence (<lang.namesValidator>), so `count-1` holds
// `count`; without one, or for a word that is no identifier of it, letters, digits, `_` and `-` (CSS's
// hyphenated names are whole).
package com.intellij.psi.search;

import com.intellij.idea.PluginDescriptor;
import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.FileContentImpl;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PsiSearchHelper {
  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  public static final class SERVICE {
    public static PsiSearchHelper getInstance(Project project) {
      // A new helper per call, unlike the platform's one helper service per project.
      return new PsiSearchHelper(project);
    }
  }

  private final Project myProject;

  private PsiSearchHelper(Project project) {
    myProject = project;
  }

  public SearchCostResult isCheapEnoughToSearch(String name, GlobalSearchScope scope, PsiFile fileToIgnoreOccurrencesIn,
                                                ProgressIndicator progress) {
    // Always FEW_OCCURRENCES here; the platform counts the word's occurrences in its index.
    return SearchCostResult.FEW_OCCURRENCES;
  }

  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope scope, String word, short searchContext,
                                         boolean caseSensitive) {
    for (PsiFile file : filesOf(scope)) {
      if (!mayHoldWord(file, word, searchContext, caseSensitive)) continue;
      String text = file.getText();
      String haystack = caseSensitive ? text : text.toLowerCase();
      String needle = caseSensitive ? word : word.toLowerCase();
      for (int offset = haystack.indexOf(needle); offset >= 0; offset = haystack.indexOf(needle, offset + 1)) {
        // a letter, digit or '_' next to it joins the word in every language; another character as the language tells
        if (isWordChar(text, offset - 1) || isWordChar(text, offset + word.length())) continue;
        PsiElement leaf = file.findElementAt(offset);
        NamesValidator validator = leaf == null ? null : LanguageNamesValidation.INSTANCE.forLanguage(leaf.getLanguage());
        if (validator != null && !validator.isIdentifier(word, myProject)) validator = null;
        if (!isWordBoundary(text, offset - 1, word, validator) || !isWordBoundary(text, offset + word.length(), word, validator)) continue;
        // the leaf at the offset, then each element above it up to the file
        for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = element.getParent()) {
          if (!processor.execute(element, offset - element.getTextRange().getStartOffset())) return false;
        }
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static boolean mayHoldWord(PsiFile file, String word, short searchContext, boolean caseSensitive) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.idIndexer")) {
      if (!each.getAttribute("filetype").equals(file.getFileType().getName()) || file.getVirtualFile() == null) continue;
      DataIndexer<String, Integer, FileContent> indexer = (DataIndexer<String, Integer, FileContent>)PluginDescriptor.instantiate(each.getAttribute("implementationClass"));
      for (Map.Entry<String, Integer> entry : indexer.map(new FileContentImpl(file.getVirtualFile(), file.getText())).entrySet()) {
        if ((caseSensitive ? entry.getKey().equals(word) : entry.getKey().equalsIgnoreCase(word)) && (entry.getValue() & searchContext) != 0) return true;
      }
      return false;
    }
    return true;
  }

  private static boolean isWordChar(String text, int index) {
    if (index < 0 || index >= text.length()) return false;
    char c = text.charAt(index);
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private boolean isWordBoundary(String text, int index, String word, NamesValidator validator) {
    if (index < 0 || index >= text.length()) return true;
    if (validator != null) return !validator.isIdentifier(word + text.charAt(index), myProject);
    return text.charAt(index) != '-';
  }

  private List<PsiFile> filesOf(SearchScope scope) {
    Set<PsiFile> files = new LinkedHashSet<PsiFile>();
    if (scope instanceof LocalSearchScope) {
      // The whole file of each element is searched, where the platform searches only inside the
      // elements.
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) files.add(element.getContainingFile());
    }
    else if (myProject.getBaseDir() != null) {
      collect(myProject.getBaseDir(), (GlobalSearchScope)scope, files);
    }
    return new ArrayList<PsiFile>(files);
  }

  private void collect(VirtualFile dir, GlobalSearchScope scope, Set<PsiFile> files) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        collect(child, scope, files);
      }
      else if (scope.contains(child)) {
        PsiFile file = PsiManager.getInstance(myProject).findFile(child);
        if (file != null) files.add(file);
      }
    }
  }
}
