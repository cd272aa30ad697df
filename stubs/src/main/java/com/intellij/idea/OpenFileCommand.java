// Part of the stand-in launcher: "open FILE" for a file of a registered type. Prints what the IDE
// shows for it: the file type, the PSI tree, the folding regions, the structure view, and the
// problems that syntax errors, annotators and inspections report.
package com.intellij.idea;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.lang.folding.LanguageFolding;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;

import java.io.File;
import java.io.PrintStream;

public class OpenFileCommand {
  private final PrintStream myOut;

  public OpenFileCommand(PrintStream out) {
    myOut = out;
  }

  /** The project a registered open processor opens in a folder holding the file, else a project over the file's folder. */
  public static Project projectFor(VirtualFile file) {
    VirtualFile dir = file.isDirectory() ? file : file.getParent();
    for (VirtualFile each = dir; each != null; each = each.getParent()) {
      for (VirtualFile child : each.getChildren()) {
        if (OpenProjectCommand.findProcessor(child) != null) return OpenProjectCommand.open(new File(child.getPath()));
      }
    }
    return OpenProjectCommand.open(new File(dir.getPath()));
  }

  public static PsiFile findPsiFile(File file) {
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    return virtualFile == null ? null : PsiManager.getInstance(projectFor(virtualFile)).findFile(virtualFile);
  }

  /** Returns false when no registered file type takes the file. */
  public boolean run(File file) {
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    FileType type = virtualFile.getFileType();
    if (!(type instanceof LanguageFileType)) return false;
    PsiFile psiFile = PsiManager.getInstance(projectFor(virtualFile)).findFile(virtualFile);
    if (psiFile == null) return false;
    myOut.println("File type: " + type.getName() + " (" + type.getDescription() + ")");
    myOut.println();
    myOut.println("PSI tree:");
    printTree(psiFile, 1);
    myOut.println();
    new HighlightingReporter(myOut).report(psiFile);
    myOut.println();
    printFolding(psiFile);
    myOut.println();
    printStructure(psiFile);
    myOut.println();
    new ProblemsReporter(myOut).report(psiFile);
    return true;
  }

  private void printTree(PsiElement element, int depth) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiWhiteSpace) continue;
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < depth; i++) line.append("  ");
      ASTNode node = child.getNode();
      if (child instanceof PsiErrorElement) line.append("PsiErrorElement: ").append(((PsiErrorElement)child).getErrorDescription());
      else line.append(node.getElementType());
      if (child.getFirstChild() == null && !(child instanceof PsiErrorElement)) line.append(" '").append(child.getText()).append("'");
      line.append(" ").append(child.getTextRange());
      myOut.println(line);
      printTree(child, depth + 1);
    }
  }

  private void printFolding(PsiFile psiFile) {
    FoldingBuilder builder = LanguageFolding.INSTANCE.forLanguage(psiFile.getLanguage());
    myOut.println("Folding regions:");
    if (builder == null) return;
    Document document = new DocumentImpl(psiFile.getText());
    for (FoldingDescriptor descriptor : builder.buildFoldRegions(psiFile.getNode(), document)) {
      int line = document.getLineNumber(descriptor.getRange().getStartOffset()) + 1;
      myOut.println("  " + descriptor.getRange() + " line " + line + ": " + builder.getPlaceholderText(descriptor.getElement()) +
                    (builder.isCollapsedByDefault(descriptor.getElement()) ? " (collapsed)" : ""));
    }
  }

  private void printStructure(PsiFile psiFile) {
    PsiStructureViewFactory factory = LanguageStructureViewBuilder.INSTANCE.forLanguage(psiFile.getLanguage());
    myOut.println("Structure view:");
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(psiFile);
    if (builder instanceof TreeBasedStructureViewBuilder) {
      printStructure(((TreeBasedStructureViewBuilder)builder).createStructureViewModel().getRoot(), 1);
    }
  }

  private void printStructure(TreeElement element, int depth) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < depth; i++) line.append("  ");
    myOut.println(line + element.getPresentation().getPresentableText());
    for (TreeElement child : element.getChildren()) printStructure(child, depth + 1);
  }
}
