// Part of the stand-in launcher: "open FILE" for a file of a registered type. Prints what the IDE
// shows for it: the file type, the PSI tree, the folding regions, the structure view, the TODO items
// (for a file type with a registered <todoIndexer>), and the problems that syntax errors,
// annotators and inspections report.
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
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.FileContentImpl;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenFileCommand {
  private final PrintStream myOut;

  public OpenFileCommand(PrintStream out) {
    myOut = out;
  }

  /**
   * The project a registered open processor opens in a folder holding the file, or the project of a
   * folder holding the file and the platform's project store (.idea), the nearest first; else a
   * project over the file's folder.
   */
  public static Project projectFor(VirtualFile file) {
    VirtualFile dir = file.isDirectory() ? file : file.getParent();
    for (VirtualFile each = dir; each != null; each = each.getParent()) {
      for (VirtualFile child : each.getChildren()) {
        if (OpenProjectCommand.findProcessor(child) != null) return OpenProjectCommand.open(new File(child.getPath()));
      }
      if (each.findChild(Project.DIRECTORY_STORE_FOLDER) != null) return OpenProjectCommand.open(new File(each.getPath()));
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
    printTodoItems(psiFile);
    new SyntaxHighlightingReporter(myOut).report(psiFile);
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

  /** As the TODO view: the count of the registered todoIndexer of the file's type, then the items of its comments, each to the end of its line. */
  @SuppressWarnings("unchecked")
  private void printTodoItems(PsiFile psiFile) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.todoIndexer")) {
      if (!each.getAttribute("filetype").equals(psiFile.getFileType().getName())) continue;
      DataIndexer<String, Integer, FileContent> indexer = (DataIndexer<String, Integer, FileContent>)PluginDescriptor.instantiate(each.getAttribute("implementationClass"));
      Integer count = indexer.map(new FileContentImpl(psiFile.getVirtualFile(), psiFile.getText())).get("TODO");
      myOut.println("TODO items: " + count);
      Document document = new DocumentImpl(psiFile.getText());
      for (PsiComment comment : count > 0 ? PsiTreeUtil.findChildrenOfType(psiFile, PsiComment.class) : new ArrayList<PsiComment>()) {
        for (Matcher item = Pattern.compile("(?i)\\btodo\\b[^\n]*").matcher(comment.getText()); item.find(); ) {
          int offset = comment.getTextRange().getStartOffset() + item.start();
          myOut.println("  line " + (document.getLineNumber(offset) + 1) + ": " + item.group().replaceAll("\\s*\\*/$", ""));
        }
      }
      myOut.println();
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
