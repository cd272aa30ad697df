// Part of the stand-in launcher: the editor gestures on a file, each joined to its host through
// the plug-in descriptor: "reformat FILE [OPTION=VALUE...]" (Code | Reformat, with those options of the code style set), "complete FILE OFFSET [--type CHARS] [VARIANT]"
// (Ctrl+Space at the offset; with CHARS, typing them into the list; with VARIANT, choosing it with Enter: its insert handler runs), "fix FILE OFFSET [TEXT [KEY=VALUE...]]" (Alt+Enter at the offset: lists the quick fixes, or applies
// the one whose name contains TEXT, its dialogs answered as "action" answers them, and prints the files it changed).
package com.intellij.idea;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.DeferredUserLookupValue;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.QuickFix;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.PsiFileImpl;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorCommands {
  static final String USAGE = " | reformat FILE [OPTION=VALUE...] | complete FILE OFFSET [--type CHARS] [VARIANT] | fix FILE OFFSET [TEXT [KEY=VALUE...]]";
  /** What completion puts at the caret in the file's copy, so that the place parses as a name (the trailing space ends it). */
  private static final String DUMMY_IDENTIFIER = "DummyIdentifierAtCaret ";
  private static final List<String> NAMES = Arrays.asList("reformat", "complete", "fix");
  private final PrintStream myOut;

  public EditorCommands(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 2 && NAMES.contains(args[0]) && (args[0].equals("reformat") || args.length >= 3);
  }

  public void run(String[] args) throws Exception {
    File file = new File(args[1]);
    PsiFile psiFile = file.exists() ? OpenFileCommand.findPsiFile(file) : null;
    if (psiFile == null) {
      myOut.println(file.exists() ? "File type: none registered for " + file.getName() : "No such file: " + file);
      return;
    }
    if (args[0].equals("reformat")) {
      for (String option : Arrays.asList(args).subList(2, args.length)) {
        String problem = setCodeStyleOption(psiFile, option);
        if (problem != null) {
          myOut.println(problem);
          return;
        }
      }
      myOut.print(reformat(psiFile));
    }
    else if (args[0].equals("complete") && Integer.parseInt(args[2]) > psiFile.getTextLength()) {
      myOut.println("Offset " + args[2] + " is past the end of " + file.getName() + " (" + psiFile.getTextLength() + " characters)");
    }
    else if (args[0].equals("complete") && args.length > 4 && args[3].equals("--type")) {
      type(psiFile, Integer.parseInt(args[2]), args[4], args.length > 5 ? args[5] : null);
    }
    else if (args[0].equals("complete") && args.length > 3) {
      insert(psiFile, Integer.parseInt(args[2]), args[3]);
    }
    else if (args[0].equals("complete")) {
      for (LookupElement element : complete(psiFile, Integer.parseInt(args[2]))) myOut.println(element.getLookupString());
    }
    else if (args[0].equals("fix")) {
      // KEY=VALUE after TEXT: the answers of the fix's dialogs, as for "action"
      for (String each : Arrays.asList(args).subList(Math.min(4, args.length), args.length)) {
        if (each.matches("[A-Z][\\w -]*=.*")) com.intellij.openapi.ui.HeadlessDialogs.setAnswer(each.substring(0, each.indexOf('=')), each.substring(each.indexOf('=') + 1));
      }
      fix(psiFile, Integer.parseInt(args[2]), args.length > 3 ? args[3] : null);
    }
  }

  /**
   * The variants the completion contributors registered for the file's language or the language at
   * the offset (or a language either is a dialect of) offer at the offset, then those the reference at the offset gives. As the platform does, they complete in a non-physical copy of
   * the file holding a dummy identifier at the offset,
   * so the place parses as a name even where none is typed yet; the prefix is the name typed before the offset.
   */
  public static List<LookupElement> complete(PsiFile file, int offset) {
    return complete(file, offset, new IdentityHashMap<LookupElement, String>());
  }

  /** The same, putting into the map the prefix each variant was matched by (the result set's it was added through). */
  private static List<LookupElement> complete(PsiFile file, int offset, Map<LookupElement, String> prefixes) {
    String text = file.getText();
    offset = Math.max(0, Math.min(offset, text.length()));
    PsiElement leaf = offset > 0 ? file.findElementAt(offset - 1) : null;
    String prefix = leaf == null ? "" : text.substring(leaf.getTextRange().getStartOffset(), offset);
    CompletionResultSet result = new CompletionResultSet(prefix.matches("[\\w@#-]*") ? prefix : "");
    // The copy holds this launcher's own dummy identifier, not the platform's
    // CompletionUtil.DUMMY_IDENTIFIER, so a contributor that looks for the platform's text at the
    // position will not find it here.
    PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getLanguage(),
      text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset));
    ((PsiFileImpl)copy).setOriginalFile(file);
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), file, offset);
    // the file's language, and the language at the offset (CSS in an HTML <style>)
    List<Language> languages = new ArrayList<Language>();
    for (Language language = file.getLanguage(); language != null; language = language.getBaseLanguage()) languages.add(language);
    Language at = parameters.getPosition() == null ? null : parameters.getPosition().getLanguage();
    for (Language language = at; language != null; language = language.getBaseLanguage()) languages.add(language);
    List<CompletionContributor> contributors = new ArrayList<CompletionContributor>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.completion.contributor")) {
      for (Language language : new java.util.LinkedHashSet<Language>(languages)) {
        // A contributor matches only when its language attribute equals the ID of a language in
        // this list. The platform also calls contributors registered with language="any" for every
        // file; here they run only if some language in the list has that ID.
        if (language.getID().equals(element.getAttribute("language"))) {
          contributors.add((CompletionContributor)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
        }
      }
    }
    for (CompletionContributor contributor : contributors) contributor.fillCompletionVariants(parameters, result);
    // and the variants of the reference at the offset (lookup elements or names; a name offered already not again), matched by its
    // text before the offset
    PsiReference reference = copy.findReferenceAt(offset);
    if (reference != null) {
      int start = reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
      CompletionResultSet referenceResult = result.withPrefixMatcher(start <= offset ? text.substring(start, offset) : "");
      Set<String> offered = new HashSet<String>();
      for (LookupElement each : result.getElements()) offered.add(each.getLookupString());
      for (Object variant : reference.getVariants()) {
        LookupElement element = variant instanceof LookupElement ? (LookupElement)variant : LookupElementBuilder.create(variant,
          variant instanceof PsiNamedElement ? ((PsiNamedElement)variant).getName() : String.valueOf(variant));
        if (offered.add(element.getLookupString())) referenceResult.addElement(element);
      }
    }
    for (LookupElement each : result.getElements()) prefixes.put(each, result.getPrefix(each));
    return sortByWeighers(result.getElements(), new CompletionLocation(parameters));
  }

  /**
   * Chooses the variant at the offset as Enter does: its lookup string replaces the typed prefix (that
   * it was matched by; the whole word when that is the variant), then its insert handler runs in an
   * editor of the file. Prints the lines from the insertion to the
   * caret, the caret marked <caret> and the selection (a parameter placeholder to type over)
   * <selection>...</selection>.
   */
  private void insert(PsiFile file, int offset, String variant) {
    LookupElement chosen = null;
    Map<LookupElement, String> prefixes = new IdentityHashMap<LookupElement, String>();
    for (LookupElement element : complete(file, offset, prefixes)) {
      if (element.getLookupString().equals(variant)) {
        chosen = element;
        break;
      }
    }
    if (chosen == null) {
      myOut.println("No variant '" + variant + "' at " + offset);
      return;
    }
    Project project = file.getProject();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    int start = offset - prefixes.get(chosen).length();
    while (start < offset && !chosen.getLookupString().regionMatches(true, 0, document.getText(), start, offset - start)) start++;
    // the word at the caret already being the variant, it is replaced as a whole, not written twice
    int wordEnd = offset;
    while (wordEnd < document.getTextLength() && Character.isJavaIdentifierPart(document.getText().charAt(wordEnd))) wordEnd++;
    if (!chosen.getLookupString().equalsIgnoreCase(document.getText().substring(start, wordEnd))) wordEnd = offset;
    Editor editor = new EditorImpl(document, project);
    int end = choose(file, editor, chosen, start, wordEnd, Lookup.NORMAL_SELECT_CHAR);
    myOut.println(markedLines(editor, Math.min(start, editor.getCaretModel().getOffset()), end));
  }

  /**
   * The lookup's finish with the item: a deferred value (DeferredUserLookupValue) handles the user's
   * selection first, then the item's lookup string replaces the typed text from start to offset and
   * its insert handler runs; the character that chose it follows when the handler leaves it.
   * Returns the end of the inserted text.
   */
  @SuppressWarnings("unchecked")
  private static int choose(PsiFile file, Editor editor, LookupElement chosen, int start, int offset, char completionChar) {
    Project project = file.getProject();
    Document document = editor.getDocument();
    if (chosen instanceof LookupItem && chosen.getObject() instanceof DeferredUserLookupValue &&
        !((DeferredUserLookupValue<Object>)chosen.getObject()).handleUserSelection((LookupItem<Object>)chosen, project)) return offset;
    document.replaceString(start, offset, chosen.getLookupString());
    PsiDocumentManager.getInstance(project).commitDocument(document);
    editor.getCaretModel().moveToOffset(start + chosen.getLookupString().length());
    InsertionContext context = new InsertionContext(file, editor, completionChar, start, start + chosen.getLookupString().length());
    chosen.handleInsert(context);
    if (context.shouldAddCompletionChar()) {
      int caret = editor.getCaretModel().getOffset();
      document.insertString(caret, String.valueOf(completionChar));
      editor.getCaretModel().moveToOffset(caret + 1);
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiDocumentManager.doPostponedOperationsForAllDocuments();
    return context.getTailOffset();
  }

  /**
   * Opens the list at the offset and types the characters into it, each as the first registered
   * char filter (<lookup.charFilter>) that answers says, else as the platform's own filter does
   * (a letter, digit or '_' adds to the prefix; '.', ',', ';', '=', ':', '(' or a space chooses the
   * selected item; any other character closes the list): added to the prefix, it goes into the text
   * and narrows the list to the items starting with the prefix; closing the list, it goes into the
   * text; choosing, the selected item (the first) is chosen with it. Then, with VARIANT and the list
   * open, chooses it with Enter. Prints the list left open, or the lines as `complete FILE OFFSET VARIANT` does.
   */
  private void type(final PsiFile file, int offset, String chars, String variant) {
    Project project = file.getProject();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    final Editor editor = new EditorImpl(document, project);
    editor.getCaretModel().moveToOffset(offset);
    List<LookupElement> items = new ArrayList<LookupElement>(complete(file, offset));
    PsiElement leaf = offset > 0 ? file.findElementAt(offset - 1) : null;
    String typed = leaf == null ? "" : document.getText().substring(leaf.getTextRange().getStartOffset(), offset);
    final int start = offset - (typed.matches("[\\w@#-]*") ? typed.length() : 0);
    List<CharFilter> filters = new ArrayList<CharFilter>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.lookup.charFilter")) {
      filters.add((CharFilter)PluginDescriptor.instantiate(element.getAttribute("implementation")));
    }
    for (int i = 0; i < chars.length(); i++) {
      char c = chars.charAt(i);
      final LookupElement current = items.isEmpty() ? null : items.get(0);
      final int caret = editor.getCaretModel().getOffset();
      Lookup lookup = new LookupImpl() {
        public boolean isCompletion() {
          return true;
        }

        public PsiElement getPsiElement() {
          return file.findElementAt(Math.max(0, caret - 1));
        }

        public LookupElement getCurrentItem() {
          return current;
        }

        public String itemPattern(LookupElement element) {
          return document.getText().substring(start, caret);
        }

        public int getLookupStart() {
          return start;
        }
      };
      CharFilter.Result result = null;
      for (CharFilter filter : filters) {
        result = filter.acceptChar(c, caret - start, lookup);
        if (result != null) break;
      }
      if (result == null) {
        result = Character.isJavaIdentifierPart(c) ? CharFilter.Result.ADD_TO_PREFIX
                 : ".,;=:( ".indexOf(c) >= 0 && current != null ? CharFilter.Result.SELECT_ITEM_AND_FINISH_LOOKUP : CharFilter.Result.HIDE_LOOKUP;
      }
      if (result == CharFilter.Result.SELECT_ITEM_AND_FINISH_LOOKUP) {
        myOut.println("Chosen with '" + c + "': " + current.getLookupString());
        int end = choose(file, editor, current, start, caret, c);
        typeText(editor, chars.substring(i + 1));
        myOut.println(markedLines(editor, Math.min(start, editor.getCaretModel().getOffset()), end));
        return;
      }
      typeText(editor, String.valueOf(c));
      PsiDocumentManager.getInstance(project).commitDocument(document);
      if (result == CharFilter.Result.HIDE_LOOKUP) {
        myOut.println("Closed with '" + c + "'");
        typeText(editor, chars.substring(i + 1));
        myOut.println(markedLines(editor, Math.min(start, editor.getCaretModel().getOffset())));
        return;
      }
      String prefix = document.getText().substring(start, caret + 1);
      items.removeIf(item -> !item.getLookupString().toLowerCase().startsWith(prefix.toLowerCase()));
    }
    if (variant == null) {
      for (LookupElement item : items) myOut.println(item.getLookupString());
      return;
    }
    for (LookupElement item : items) {
      if (!item.getLookupString().equals(variant)) continue;
      int end = choose(file, editor, item, start, editor.getCaretModel().getOffset(), Lookup.NORMAL_SELECT_CHAR);
      myOut.println(markedLines(editor, Math.min(start, editor.getCaretModel().getOffset()), end));
      return;
    }
    myOut.println("No variant '" + variant + "' in the list");
  }

  /** The text typed at the caret, as into an editor with no list open. */
  private static void typeText(Editor editor, String text) {
    int caret = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(caret, text);
    editor.getCaretModel().moveToOffset(caret + text.length());
    PsiDocumentManager.getInstance(editor.getProject()).commitDocument(editor.getDocument());
  }

  /**
   * The lines of the editor's text from the one of the offset to the caret's, the caret marked
   * <caret>, or the selection <selection>...</selection> (the caret at its start).
   */
  static String markedLines(Editor editor, int offset) {
    return markedLines(editor, offset, 0);
  }

  /** The same, on to the line of the end offset when it is further. */
  static String markedLines(Editor editor, int offset, int end) {
    String text = editor.getDocument().getText();
    SelectionModel selection = editor.getSelectionModel();
    int caret = editor.getCaretModel().getOffset();
    int last = selection.hasSelection() ? selection.getSelectionEnd() : caret;
    String marked = selection.hasSelection()
                    ? text.substring(0, selection.getSelectionStart()) + "<selection>" + text.substring(selection.getSelectionStart(), last) + "</selection>" + text.substring(last)
                    : text.substring(0, caret) + "<caret>" + text.substring(caret);
    int from = text.lastIndexOf('\n', Math.max(0, Math.min(offset, caret) - 1)) + 1;
    int to = text.indexOf('\n', Math.max(last, end));
    return marked.substring(from, (to < 0 ? text.length() : to) + marked.length() - text.length());
  }

  /** The quick fixes at the offset: of unresolved references, and of the inspections' problems. */
  public static List<Object[]> quickFixes(PsiFile file, int offset) {
    List<Object[]> result = new ArrayList<Object[]>();
    ProblemsHolder holder = new ProblemsHolder(file, false);
    for (PsiElement element = file.findElementAt(offset); element != null && element != file; element = element.getParent()) {
      for (PsiReference reference : element.getReferences()) {
        TextRange range = reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset());
        if (reference instanceof LocalQuickFixProvider && range.getStartOffset() <= offset && offset <= range.getEndOffset() &&
            reference.resolve() == null) {
          holder.registerProblem(reference, "unresolved", ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
          for (LocalQuickFix fix : ((LocalQuickFixProvider)reference).getQuickFixes()) result.add(new Object[]{fix, last(holder)});
        }
      }
    }
    result.addAll(IntentionsAtCaret.ofAnnotations(file, offset));
    result.addAll(IntentionsAtCaret.available(file, offset));
    for (LocalInspectionTool tool : ProblemsReporter.inspections(file)) {
      // Whether an inspection runs follows only its default. The platform follows the project's
      // inspection profile instead, where an inspection can be switched on or off.
      if (!tool.isEnabledByDefault()) continue;
      ProblemsHolder toolHolder = new ProblemsHolder(file, false);
      PsiElementVisitor visitor = tool.buildVisitor(toolHolder, false);
      for (PsiElement element : ProblemsReporter.elements(file)) element.accept(visitor);
      for (ProblemDescriptor problem : toolHolder.getResults()) {
        if (!problem.getPsiElement().getTextRange().contains(offset) || problem.getFixes() == null) continue;
        for (QuickFix fix : problem.getFixes()) result.add(new Object[]{fix, problem});
      }
    }
    return result;
  }

  private static ProblemDescriptor last(ProblemsHolder holder) {
    return holder.getResults().get(holder.getResults().size() - 1);
  }

  @SuppressWarnings("unchecked")
  private void fix(PsiFile file, int offset, String text) throws Exception {
    List<Object[]> fixes = quickFixes(file, offset);
    if (text == null) {
      myOut.println("Quick fixes at " + offset + ":");
      for (Object[] fix : fixes) myOut.println("  " + ((QuickFix)fix[0]).getName());
      return;
    }
    for (Object[] fix : fixes) {
      if (!((QuickFix)fix[0]).getName().contains(text)) continue;
      myOut.println("Applied: " + ((QuickFix)fix[0]).getName());
      Map<String, String> before = new java.util.HashMap<String, String>();
      readTexts(file.getProject().getBaseDir(), before);
      // as a command, which ends by formatting what the fix inserted
      com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(file.getProject(), () ->
        ((QuickFix<ProblemDescriptor>)fix[0]).applyFix(file.getProject(), (ProblemDescriptor)fix[1]), ((QuickFix)fix[0]).getName(), null);
      printChangedFiles(file.getProject(), file.getProject().getBaseDir(), before);
      return;
    }
    myOut.println("No quick fix containing '" + text + "' at " + offset);
  }

  /** The text on disk of each regular file of the folder, by its path. */
  private static void readTexts(VirtualFile dir, Map<String, String> texts) throws Exception {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) readTexts(child, texts);
      else if (new java.io.File(child.getPath()).isFile()) texts.put(child.getPath(), new String(child.contentsToByteArray(), StandardCharsets.UTF_8));
    }
  }

  /**
   * The files of the folder whose document, or PSI, the fix changed so that it differs from the text on disk, else whose text on disk
   * it changed (as a settings file it writes itself), each as the fix left it (its regular files).
   */
  private void printChangedFiles(Project project, VirtualFile dir, Map<String, String> before) throws Exception {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        printChangedFiles(project, child, before);
        continue;
      }
      if (!new java.io.File(child.getPath()).isFile()) continue; // a socket or device holds no text
      PsiFile psiFile = PsiManager.getInstance(project).findFile(child);
      if (psiFile == null) continue;
      // a fix that edits the document (as the generate handlers do) shows the document's text
      Document document = PsiDocumentManager.getInstance(project).getCachedDocument(psiFile);
      String text = document != null && !PsiDocumentManager.getInstance(project).isInSyncWithPsi(document) ? document.getText() : psiFile.getText();
      String onDisk = new String(child.contentsToByteArray(), StandardCharsets.UTF_8);
      boolean edited = !text.equals(onDisk) && !text.equals(before.get(child.getPath()));
      if (edited || !onDisk.equals(before.get(child.getPath()))) {
        myOut.println("--- " + child.getName() + " after the fix:");
        myOut.print(edited ? text : onDisk);
      }
    }
  }

  /**
   * Sets the code style option NAME=VALUE of the file's language: a field of its common settings,
   * the value a number, true or false, or the name of one of their constants
   * (IF_BRACE_FORCE=FORCE_BRACES_ALWAYS). The problem, or null.
   */
  static String setCodeStyleOption(PsiFile file, String option) {
    int at = option.indexOf('=');
    if (at < 0) return "Not a code style option NAME=VALUE: " + option;
    CommonCodeStyleSettings settings = CodeStyleSettingsManager.getSettings(file.getProject()).getCommonSettings(file.getLanguage());
    String value = option.substring(at + 1);
    try {
      java.lang.reflect.Field field = CommonCodeStyleSettings.class.getField(option.substring(0, at));
      if (field.getType() == boolean.class) field.setBoolean(settings, Boolean.parseBoolean(value));
      else if (value.matches("-?\\d+")) field.setInt(settings, Integer.parseInt(value));
      else field.setInt(settings, CommonCodeStyleSettings.class.getField(value).getInt(null));
      return null;
    }
    catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
      return "No code style option " + option;
    }
  }

  /** The file's text after Reformat Code. */
  public static String reformat(PsiFile psiFile) {
    CodeStyleManager.getInstance(psiFile.getProject()).reformat(psiFile);
    Document document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
    return document.getText();
  }

  /**
   * The variants in the order of the registered completion weighers (<weigher key="completion">):
   * the greater weight first, an element a weigher has no weight for after those it weighs; equal
   * ones keep the order they were added in.
   */
  @SuppressWarnings("unchecked")
  static List<LookupElement> sortByWeighers(List<LookupElement> elements, final CompletionLocation location) {
    final List<CompletionWeigher> weighers = new ArrayList<CompletionWeigher>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.weigher")) {
      if ("completion".equals(element.getAttribute("key"))) weighers.add((CompletionWeigher)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
    }
    List<LookupElement> sorted = new ArrayList<LookupElement>(elements);
    sorted.sort((e1, e2) -> {
      for (CompletionWeigher weigher : weighers) {
        Comparable w1 = weigher.weigh(e1, location), w2 = weigher.weigh(e2, location);
        int c = w1 == null ? (w2 == null ? 0 : 1) : w2 == null ? -1 : w2.compareTo(w1);
        if (c != 0) return c;
      }
      return 0;
    });
    return sorted;
  }
}
