package com.jetbrains.objc.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCLoopStatement;
import com.jetbrains.objc.psi.OCStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts braces around the single-statement bodies of if/else, for, for-in, while and do-while
 * statements as the Objective-C code style asks (IF_BRACE_FORCE, FOR_BRACE_FORCE,
 * WHILE_BRACE_FORCE, DOWHILE_BRACE_FORCE of its common settings): always, or only when the
 * statement spans several lines. Under SPECIAL_ELSE_IF_TREATMENT the if of an "else if" keeps
 * standing without braces. The new block is laid out by the formatter.
 */
public class OCBracesEnforcer {
  private final CommonCodeStyleSettings mySettings;

  public OCBracesEnforcer(CodeStyleSettings settings) {
    mySettings = settings.getCommonSettings(OCLanguage.getInstance());
  }

  /** Braces the bodies of the element's control statements, itself included; the element stays. */
  public PsiElement process(PsiElement element) {
    enforce(element, element.getTextRange());
    return element;
  }

  /** Braces the bodies of the control statements that start in the range; the range grown by what was added. */
  public TextRange process(PsiFile file, TextRange range) {
    int length = file.getTextLength();
    enforce(file, range);
    // Edits only add text, so the end moves by the growth of the file: range 10..50 in a file
    // grown from 200 to 230 characters becomes 10..80.
    return new TextRange(range.getStartOffset(), range.getEndOffset() + file.getTextLength() - length);
  }

  private void enforce(PsiElement root, TextRange range) {
    List<ASTNode> statements = new ArrayList<ASTNode>();
    collect(root.getNode(), range, statements);
    // The innermost and the last first: bracing a body keeps the statements still to do in the tree.
    Collections.reverse(statements);
    for (ASTNode statement : statements) {
      IElementType type = statement.getElementType();
      if (type == OCElementTypes.IF_STATEMENT) {
        braceBody(statement, OCTokenTypes.RPAR, mySettings.IF_BRACE_FORCE);
        ASTNode elseBranch = bodyAfter(statement, OCTokenTypes.ELSE_KEYWORD);
        // The else branch is left unbraced only when it is itself an if and
        // SPECIAL_ELSE_IF_TREATMENT is on; that inner if is handled as a statement of its own.
        if (elseBranch == null || elseBranch.getElementType() != OCElementTypes.IF_STATEMENT || !mySettings.SPECIAL_ELSE_IF_TREATMENT) {
          braceBody(statement, OCTokenTypes.ELSE_KEYWORD, mySettings.IF_BRACE_FORCE);
        }
      }
      else if (statement.getPsi() instanceof OCLoopStatement) {
        OCStatement body = ((OCLoopStatement)statement.getPsi()).getBody();
        int force = type == OCElementTypes.WHILE_STATEMENT ? mySettings.WHILE_BRACE_FORCE
                    : type == OCElementTypes.DO_WHILE_STATEMENT ? mySettings.DOWHILE_BRACE_FORCE : mySettings.FOR_BRACE_FORCE;
        // A loop counts from its own start for the multiline rule; for do-while that is "do" up to
        // the body's end.
        braceBody(statement, body == null ? null : body.getNode(), statement.getStartOffset(), force);
      }
    }
  }

  /** The control statements under the node, the node included, that start in the range, in the order of the text. */
  private static void collect(ASTNode node, TextRange range, List<ASTNode> result) {
    IElementType type = node.getElementType();
    int start = node.getStartOffset();
    if ((type == OCElementTypes.IF_STATEMENT || type == OCElementTypes.FOR_STATEMENT || type == OCElementTypes.FOREACH_STATEMENT ||
         type == OCElementTypes.WHILE_STATEMENT || type == OCElementTypes.DO_WHILE_STATEMENT) &&
        start >= range.getStartOffset() && start < range.getEndOffset()) {
      // Only the start must lie in the range, end exclusive; a statement starting before the range
      // is left alone even if its body lies inside.
      result.add(node);
    }
    // Children are visited even under a match, so nested statements come after their parents in
    // the list.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, range, result);
  }

  /** The first statement child after the statement's child token of the type (the if's ')', "else"), or null. */
  private static ASTNode bodyAfter(ASTNode statement, IElementType token) {
    // Without the token there is no body to find: for an if with no else the else search yields
    // null.
    ASTNode child = statement.findChildByType(token);
    for (child = child == null ? null : child.getTreeNext(); child != null; child = child.getTreeNext()) {
      if (OCElementTypes.STATEMENTS.contains(child.getElementType())) return child;
    }
    return null;
  }

  private static void braceBody(ASTNode statement, IElementType token, int force) {
    // from the statement's keyword ("else" for an else branch) to the end of the body
    ASTNode keyword = statement.findChildByType(token);
    // For the then branch and loops the text counts from the statement's start; for the else
    // branch from "else", so "}\nelse x;" is judged on "else x;" alone.
    int from = token == OCTokenTypes.ELSE_KEYWORD && keyword != null ? keyword.getStartOffset() : statement.getStartOffset();
    braceBody(statement, bodyAfter(statement, token), from, force);
  }

  /** Braces the body of the statement unless it is a block; under FORCE_BRACES_IF_MULTILINE only when the text from the offset to the body's end spans lines. */
  private static void braceBody(ASTNode statement, ASTNode body, int from, int force) {
    if (body == null || force == CommonCodeStyleSettings.DO_NOT_FORCE) return;
    IElementType type = body.getElementType();
    // A block is already braced; an empty statement ";" is left as it is.
    if (type == OCElementTypes.BLOCK_STATEMENT || type == OCElementTypes.EMPTY_STATEMENT) return;
    if (force == CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE) {
      String text = statement.getPsi().getContainingFile().getText();
      // "if (a) b();" on one line stays as it is; "if (a)\n  b();" is braced.
      if (text.substring(from, body.getStartOffset() + body.getTextLength()).indexOf('\n') < 0) return;
    }
    PsiElement old = body.getPsi();
    // The body's text is wrapped and parsed with the old body as context; replace gives the
    // element now in the tree, which is then laid out.
    PsiElement block = old.replace(OCElementFactory.statementFromText("{\n" + old.getText() + "\n}", old));
    CodeStyleManager.getInstance(block.getProject()).reformatNewlyAddedElement(block.getParent().getNode(), block.getNode());
  }
}
