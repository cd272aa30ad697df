// Stand-in for the IDE platform's class of this name: the spell checker's inspection, which the
// platform's own spell-checker plug-in registers. For each element it takes the tokenizer of the
// strategy registered for the element's language (<spellchecker.support>; an element of a
// language without one is not checked), splits each token into words and reports each word of
// more than three letters that the system's word list (/usr/share/dict/words, a Debian word list
// such as wamerican) does not hold, as it is or in lower case. Its fixes change the word to the
// list's words nearest to it
// (insertions, deletions, changes and swaps of two letters).
package com.intellij.spellchecker.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.spellchecker.LanguageSpellchecking;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Token;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpellCheckingInspection extends LocalInspectionTool {
  private static final String WORDS = "/usr/share/dict/words";
  private static final int MIN_RANGE_LENGTH = 3;
  private static final int SUGGESTIONS = 3;
  private static List<String> ourWords;
  private static Set<String> ourWordSet;

  public String getShortName() {
    return "SpellCheckingInspection";
  }

  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.TYPO;
  }

  public PsiElementVisitor buildVisitor(final ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      public void visitElement(PsiElement element) {
        List<SpellcheckingStrategy> strategies = LanguageSpellchecking.INSTANCE.allForLanguage(element.getLanguage());
        if (strategies.isEmpty() || element instanceof PsiFile) return;
        for (Token token : strategies.get(0).getTokenizer(element).tokenize(element)) {
          for (TextRange word : token.getSplitter().split(token.getText())) {
            if (word.getLength() <= MIN_RANGE_LENGTH || isCorrect(word.substring(token.getText()))) continue;
            TextRange range = word.shiftRight(token.getOffset());
            String text = word.substring(token.getText());
            List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
            if (!token.isUseRename()) {
              for (String suggestion : suggestions(text)) fixes.add(changeTo(suggestion));
            }
            holder.registerProblem(token.getElement(), "Typo: In word '" + text + "'", ProblemHighlightType.GENERIC_ERROR_OR_WARNING, range,
                                   fixes.toArray(new LocalQuickFix[0]));
          }
        }
      }
    };
  }

  private static synchronized List<String> words() {
    if (ourWords == null) {
      try {
        ourWords = Files.readAllLines(Paths.get(WORDS), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        throw new IllegalStateException("No word list at " + WORDS + " (install a Debian word list such as wamerican)", e);
      }
      ourWordSet = new HashSet<String>(ourWords);
    }
    return ourWords;
  }

  private static boolean isCorrect(String word) {
    words();
    return ourWordSet.contains(word) || ourWordSet.contains(word.toLowerCase());
  }

  /** The words of the list nearest to the word (by edit distance, at most 2), the nearest first. */
  private static List<String> suggestions(String word) {
    List<List<String>> byDistance = new ArrayList<List<String>>();
    for (int i = 0; i <= 2; i++) byDistance.add(new ArrayList<String>());
    for (String each : words()) {
      if (Math.abs(each.length() - word.length()) > 2) continue;
      int distance = distance(word.toLowerCase(), each.toLowerCase());
      if (distance <= 2) byDistance.get(distance).add(each);
    }
    List<String> result = new ArrayList<String>();
    for (List<String> each : byDistance) result.addAll(each);
    return result.subList(0, Math.min(SUGGESTIONS, result.size()));
  }

  /** The edits (an insertion, a deletion, a change or two letters swapped) that make one word the other. */
  private static int distance(String a, String b) {
    int[][] d = new int[a.length() + 1][b.length() + 1];
    for (int i = 0; i <= a.length(); i++) d[i][0] = i;
    for (int j = 0; j <= b.length(); j++) d[0][j] = j;
    for (int i = 1; i <= a.length(); i++) {
      for (int j = 1; j <= b.length(); j++) {
        d[i][j] = Math.min(Math.min(d[i][j - 1], d[i - 1][j]) + 1, d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
        if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
      }
    }
    return d[a.length()][b.length()];
  }

  private static LocalQuickFix changeTo(final String suggestion) {
    return new LocalQuickFix() {
      public String getName() {
        return "Change to '" + suggestion + "'";
      }

      public void applyFix(Project project, ProblemDescriptor descriptor) {
        PsiElement element = descriptor.getPsiElement();
        Document document = PsiDocumentManager.getInstance(project).getDocument(element.getContainingFile());
        TextRange range = descriptor.getTextRangeInElement().shiftRight(element.getTextRange().getStartOffset());
        document.replaceString(range.getStartOffset(), range.getEndOffset(), suggestion);
        PsiDocumentManager.getInstance(project).commitDocument(document);
      }
    };
  }
}
