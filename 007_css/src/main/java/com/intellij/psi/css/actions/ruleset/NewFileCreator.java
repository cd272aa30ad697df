/*
 * Style creator that writes a new CSS rule into a stylesheet the user names. Both entry points
 * call getFileName, which shows NewFileChooserDialog and returns the chosen directory and prepared
 * name, or null on cancel. createNewFile then finds or creates that file, addLinkDeclaration links
 * it to the source file, and the rule is inserted. createStyle does this inside a write command
 * and navigates to the new rule. createStyleDeclaration builds the rule text from a selector and
 * block and appends it to the stylesheet.
 */
package com.intellij.psi.css.actions.ruleset;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.impl.util.references.HtmlCssClassOrIdReference;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewFileCreator extends StyleCreator {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.actions.ruleset.NewFileCreator");

  private final PsiDirectory myCurrentDirectory;

  public NewFileCreator(@NotNull PsiDirectory parentDirectory) {
    super(CssBundle.message("css.inspections.create.style.new.file"));
    myCurrentDirectory = parentDirectory;
  }

  protected PsiDirectory getCurrentDirectory() {
    return myCurrentDirectory;
  }

  @Nullable
  public Pair<PsiDirectory, String> getFileName() {
    NewFileChooserDialog dialog = new NewFileChooserDialog(getCurrentDirectory());
    dialog.show();
    // Exit code 0 is DialogWrapper's OK code; any other exit code, including cancel, yields null.
    if (0 == dialog.getExitCode()) {
      final PsiDirectory file = PsiManager.getInstance(myCurrentDirectory.getProject()).findDirectory(dialog.getSelectedDir());
      return new Pair<PsiDirectory, String>(file, dialog.getFileName());
    }
    return null;
  }

  public void createStyle(final PsiFile file, Editor editor, final HtmlCssClassOrIdReference classOrIdReference) {
    // All documents are committed before the dialog and the edits, so the PSI the creator works on
    // matches the editor text.
    PsiDocumentManager.getInstance(file.getProject()).commitAllDocuments();

    Pair<PsiDirectory, String> name = getFileName();
    if (name == null) return;

    // File creation, rule insertion and link insertion run as one write command, which gives them
    // write access and lets a single undo revert them together.
    new WriteCommandAction(file.getProject()) {
      protected void run(Result result) throws Throwable {
        CssFile cssFile = createNewFile(name);
        if (cssFile != null) {
          final PsiElement created = ExistingFileCreator.createStyleInFile(classOrIdReference, cssFile);
          assert created != null;

          addLinkDeclaration(file, cssFile);
          navigateTo (created);
        }
      }
    }.execute();
  }


  @Nullable
  CssFile createNewFile(Pair<PsiDirectory, String> name) throws IncorrectOperationException, IOException {
    if (name == null) return null;
    PsiDirectory directory = name.getFirst();
    // If the first element is not a directory, its parent is used instead.
    if (!directory.isDirectory()) directory = directory.getParent();
    assert directory != null;

    LOG.assertTrue(name.getSecond() != null);
    // A suffix already ending in ".css" in any case is kept, e.g. "Main.CSS"; otherwise ".css" is
    // appended, so "main" becomes "main.css".
    String filename = StringUtil.endsWithIgnoreCase(name.getSecond(), ".css")?name.getSecond():String.format("%s.css", name.getSecond());
    PsiFile existing = directory.findFile(filename);
    // An existing file of that name is reused rather than replaced, so the rule is added to its
    // current contents.
    if (existing == null) {
      existing = directory.createFile(filename);
    }

    final FileViewProvider viewProvider = existing.getViewProvider();
    // The CSS-language PSI is taken from the file's view provider, and the cast relies on that
    // view being a CssFile.
    final PsiFile result = viewProvider.getPsi(CssFileType.INSTANCE.getLanguage());
    return (CssFile) result;
  }

  boolean isNewFileCreator() {
    return true;
  }

  public void createStyleDeclaration(String selector, PsiFile file, CssBlock cssBlock) throws IncorrectOperationException, IOException {
    StringBuilder builder = new StringBuilder();
    // The rule text is built before the dialog opens; it is used only if the user confirms.
    createNewStyle(builder, selector, cssBlock);

    // This path opens the dialog again, so a cancel gives a null name and nothing is created.
    Pair<PsiDirectory, String> name = getFileName();
    if (name == null) return;
    CssFile newFile = createNewFile(name);
    LOG.assertTrue(newFile != null);
    addLinkDeclaration(file, newFile);

    // The text is parsed into a ruleset and appended at the end of the new file's stylesheet,
    // after the link has already been added.
    final CssRuleset ruleset = CssElementFactory.getInstance(file.getProject()).createRuleset(builder.toString());
    newFile.getStylesheet().addRuleset(ruleset);
  }
}
