// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reformats through the formatting model builder the descriptor registers for the language
// (<lang.formatter>); the result is in the file's document (PsiDocumentManager).
package com.intellij.psi.codeStyle;

import com.intellij.formatting.FormatterImpl;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public class CodeStyleManager {
  private final Project myProject;

  private CodeStyleManager(Project project) {
    myProject = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    // A new manager each call; the platform gives the project's one service.
    return new CodeStyleManager(project);
  }

  /**
   * Lays the element out by the registered formatter, then hands it to the registered post-format
   * processors: the tree first takes the white space the formatter gave the document, and the
   * document then takes what the processors changed in the tree. The formatter works on the
   * document: one with no edits of its own is brought up to the tree first.
   */
  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(myProject);
    if (documents.isInSyncWithPsi(documents.getDocument(file))) documents.doPostponedOperationsAndUnblockDocument(documents.getDocument(file));
    if (!format(element, null)) return element;
    java.util.List<PostFormatProcessor> processors = PostFormatProcessor.EP_NAME.getExtensionList();
    if (processors.isEmpty()) return element;
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(file);
    // a document that differs from the tree in more than white space is not the tree's layout
    if (!withoutWhiteSpace(document.getText()).equals(withoutWhiteSpace(file.getText()))) return element;
    adoptWhiteSpace(file.getNode(), file.getNode(), document.getText());
    CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
    for (PostFormatProcessor processor : processors) element = processor.processElement(element, settings);
    com.intellij.psi.PsiDocumentManager.getInstance(myProject).doPostponedOperationsAndUnblockDocument(document);
    return element;
  }

  private static String withoutWhiteSpace(String text) {
    return text.replaceAll("\\s+", "");
  }

  /**
   * The registered formatter's layout of the element, in the file's document: the white space
   * touching its range (as the pre-format processors give it) or the range given; false when the
   * language has no formatter.
   */
  private boolean format(PsiElement element, TextRange only) {
    PsiFile file = element.getContainingFile();
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forLanguage(file.getLanguage());
    if (builder == null) return false;
    CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
    TextRange range = element.getTextRange();
    for (PreFormatProcessor processor : PreFormatProcessor.EP_NAME.getExtensionList()) range = processor.process(element.getNode(), range);
    FormatterImpl formatter = new FormatterImpl(settings.getIndentOptions(file.getFileType()));
    formatter.format(builder.createModel(element, settings), only != null ? only : range);
    return true;
  }

  /**
   * Reformats the white space of the range of the file. The formatter works on the document: one
   * with no edits of its own is brought up to the tree first, and the tree then takes its white space.
   */
  public void reformatRange(PsiFile file, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
    // canChangeWhiteSpacesOnly is ignored here; the platform passes it on to the formatter.
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forLanguage(file.getLanguage());
    if (builder == null) return;
    com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(myProject);
    com.intellij.openapi.editor.Document document = documents.getDocument(file);
    boolean ofTree = documents.isInSyncWithPsi(document);
    if (ofTree) documents.doPostponedOperationsAndUnblockDocument(document);
    CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
    new FormatterImpl(settings.getIndentOptions(file.getFileType())).format(builder.createModel(file, settings), new TextRange(startOffset, endOffset));
    if (!ofTree) return;
    adoptWhiteSpace(file.getNode(), file.getNode(), document.getText());
    documents.doPostponedOperationsAndUnblockDocument(document);
  }

  /**
   * Lays out an element just added to the parent by the registered formatter: the white space in
   * it and before it; the lines around keep theirs. The formatter works on the document: it is
   * brought up to the tree first, and back to the tree (which took the white space of the added
   * element) after, so that the tree's later changes reach it.
   */
  public void reformatNewlyAddedElement(com.intellij.lang.ASTNode parent, com.intellij.lang.ASTNode added) throws IncorrectOperationException {
    PsiFile file = added.getPsi().getContainingFile();
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getCachedDocument(file);
    if (document != null) com.intellij.psi.PsiDocumentManager.getInstance(myProject).doPostponedOperationsAndUnblockDocument(document);
    TextRange range = added.getTextRange();
    format(added.getPsi(), new TextRange(range.getStartOffset(), Math.max(range.getStartOffset(), range.getEndOffset() - 1)));
    if (document == null) return;
    adoptWhiteSpace(file.getNode(), added, document.getText());
    com.intellij.psi.PsiDocumentManager.getInstance(myProject).doPostponedOperationsAndUnblockDocument(document);
  }

  /**
   * The formatter changed only the white space of the document: the added element and the white
   * space around it take the same in the tree, so that its later changes keep the layout.
   */
  private static void adoptWhiteSpace(com.intellij.lang.ASTNode root, com.intellij.lang.ASTNode added, String text) {
    java.util.List<com.intellij.psi.impl.source.tree.TreeElement> leaves = new java.util.ArrayList<com.intellij.psi.impl.source.tree.TreeElement>();
    collectLeaves((com.intellij.psi.impl.source.tree.TreeElement)root, leaves);
    java.util.List<com.intellij.psi.impl.source.tree.TreeElement> spaces = new java.util.ArrayList<com.intellij.psi.impl.source.tree.TreeElement>();
    int position = 0;
    boolean previousInAdded = false;
    for (com.intellij.psi.impl.source.tree.TreeElement leaf : leaves) {
      if (leaf.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) {
        spaces.add(leaf);
        continue;
      }
      int start = position;
      while (position < text.length() && !text.startsWith(leaf.getText(), position) && Character.isWhitespace(text.charAt(position))) position++;
      String gap = text.substring(start, position);
      StringBuilder old = new StringBuilder();
      for (com.intellij.psi.impl.source.tree.TreeElement space : spaces) old.append(space.getText());
      boolean inAdded = com.intellij.psi.util.PsiTreeUtil.isAncestor(added.getPsi(), leaf.getPsi(), false);
      if ((inAdded || previousInAdded) && !gap.equals(old.toString())) {
        for (com.intellij.psi.impl.source.tree.TreeElement space : spaces) space.rawRemove();
        if (!gap.isEmpty()) {
          com.intellij.psi.impl.source.tree.TreeElement space = (com.intellij.psi.impl.source.tree.TreeElement)new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(gap).getNode();
          // between the elements, as the parser puts it: before the outermost one the leaf begins
          com.intellij.psi.impl.source.tree.TreeElement before = leaf;
          while (before.getTreePrev() == null && before.getTreeParent() != null && before.getTreeParent().getTreeParent() != null) before = before.getTreeParent();
          before.getTreeParent().addInternal(space, space, before, Boolean.TRUE);
        }
      }
      spaces.clear();
      previousInAdded = inAdded;
      position += leaf.getTextLength();
    }
  }

  private static void collectLeaves(com.intellij.psi.impl.source.tree.TreeElement node, java.util.List<com.intellij.psi.impl.source.tree.TreeElement> leaves) {
    if (node.getFirstChildNode() == null) {
      if (node.getTextLength() > 0) leaves.add(node);
      return;
    }
    for (com.intellij.psi.impl.source.tree.TreeElement child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
  }
}
