/*
 * Generates C++ member function declarations or overriding definitions for classes around the
 * caret, filling in the steps of a base text-action handler. evaluateActionContext sets the scope:
 * inside a struct, just that struct's class; otherwise every defined struct declared at the file's
 * top level or in its namespaces, plus those in files it imports. getElementsToModify lists the
 * file and the class definitions, getInsertPosition picks the offset, and performAction may move
 * the owner into an enclosing namespace block. getInsertText builds the text, and selectResult
 * later selects the body of the inserted function.
 */
package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.generate.OCClassTextActionHandlerBase;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImportDirective;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCOverrideImplementCppFunctionsHandler extends OCClassTextActionHandlerBase<OCStructSymbol, OCFunctionSymbol, OCOverrideImplementCppActionContext> {
  @Override
  protected String getActionTitle() {
    return "Override/Implement Functions";
  }

  @Override
  protected Pair<List<PsiElement>, Integer> getElementsToModify(final OCOverrideImplementCppActionContext context) {
    // The file holding the caret comes first, then each class definition that can be located; a
    // class whose definition cannot be found is left out.
    final List<PsiElement> result = new ArrayList<PsiElement>();
    result.add(context.getContext().getContainingFile());
    // Passing false lets the context itself count, so a context that is an OCStruct gives true.
    final boolean hasParentClass = PsiTreeUtil.getParentOfType(context.getContext(), OCStruct.class, false) != null;
    for (OCStructSymbol clazz : context.getClasses()) {
      final OCElement element = clazz.locateDefinition();
      if (element != null) {
        result.add(element);
      }
    }
    // The second value is -1 when the caret lies in a struct and 0 at file level.
    return new Pair<List<PsiElement>, Integer>(result, hasParentClass ? -1 : 0);
  }

  @Override
  protected int getInsertPosition(PsiElement element, final int caretOffset, PsiElement at, List<OCFunctionSymbol> selectedMembers,
                                  final OCOverrideImplementCppActionContext actionContext) {
    // The anchor is the child of the element that holds the caret, past the white space there, so
    // the text starts a line of its own; in a struct, without one or before the member list, the
    // closing brace, so text never lands before the opening brace.
    at = OCChangeUtil.getRealAnchorForInsertion(element, at);
    // If no anchor can be found, the text is appended at the end of the element; of a file, before
    // the "#endif" that closes it (a header's include guard).
    if (at == null) {
      PsiElement last = element.getLastChild();
      while (last instanceof PsiWhiteSpace) last = last.getPrevSibling();
      // Only at file level: if the last non-whitespace child begins with an #endif directive, the
      // text goes just before it.
      if (element instanceof PsiFile && last != null && OCElementUtil.getElementType(last.getFirstChild()) == OCTokenTypes.ENDIF_DIRECTIVE) {
        return last.getTextRange().getStartOffset();
      }
      return element.getTextRange().getEndOffset();
    }

    return at.getTextRange().getStartOffset();
  }

  @Override
  protected void performAction(Project project, PsiElement owner, int offset, @Nullable PsiElement anchor, List<OCFunctionSymbol> members,
                               OCOverrideImplementCppActionContext context) {
    // at the top level, a caret in a namespace's block: the definitions go into the innermost such block around all their classes
    for (PsiElement each = owner instanceof OCStruct ? null : anchor; each != null && each != owner; each = each.getParent()) {
      // Walking outward from the anchor, an ancestor qualifies when its parent is a namespace. The
      // namespace's opening brace is found by scanning that parent's children, so a namespace with
      // no brace never qualifies.
      PsiElement brace = each.getParent() instanceof OCCppNamespace ? each.getParent().getFirstChild() : null;
      while (brace != null && !"{".equals(brace.getText())) brace = brace.getNextSibling();
      // Starting after the brace means the anchor is inside the namespace body, not in its name.
      // Because the walk goes outward, the first match is the innermost block; e.g. with the caret
      // in namespace a { namespace b { | } } and every class in b, b wins.
      if (brace != null && each.getTextRange().getStartOffset() > brace.getTextRange().getStartOffset() && holdsClassesOf(each.getParent(), members, context)) {
        owner = each.getParent();
        break;
      }
    }
    // When the owner is a struct, or no namespace qualifies, the owner passes through unchanged.
    super.performAction(project, owner, offset, anchor, members, context);
  }

  /**
   * Each member is checked against its new parent, or its own parent when it has none; an empty
   * member list gives true.
   */
  private static boolean holdsClassesOf(PsiElement block, List<OCFunctionSymbol> members, OCOverrideImplementCppActionContext context) {
    for (OCFunctionSymbol member : members) {
      OCStructSymbol newParent = context.getNewParent(member);
      if (!OCCallableUtil.isInNamespacesAt(newParent != null ? newParent : member.getParent(), block)) return false;
    }
    return true;
  }

  @Override
  protected String getInsertText(final PsiElement element, final List<OCFunctionSymbol> selectedMembers,
                                 final OCOverrideImplementCppActionContext context) {
    final StringBuilder result = new StringBuilder();
    for (OCFunctionSymbol member : selectedMembers) {
      final OCStructSymbol newParent = context.getNewParent(member);
      // Inside a struct only declarations are written, indented as its members, and only for
      // members whose new parent is this struct; the other members give no text here.
      if (element instanceof OCStruct) {
        // A member bound for another class adds nothing here, and a struct with no symbol matches
        // no member.
        if (newParent != null && newParent.equals(((OCStruct) element).getSymbol())) {
          result.append("    ").append(OCCallableUtil.functionSignature(member, null, true, element)).append(";\n");
        }
      } else {
        // Outside a struct, each member gets a full definition, qualified by its new parent when
        // one is set and otherwise by the class it came from.
        result.append(OCCallableUtil.overridingFunctionText(member, newParent != null ? newParent : member.getParent(), element));
      }
    }
    return result.toString();
  }

  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final OCStruct structContext = PsiTreeUtil.getContextOfType(element, OCStruct.class);
    if (structContext != null) {
      // Inside a struct only that struct's validity matters, so the file need not be checked as
      // C++.
      return OCCodeInsightUtil.isValid(structContext);
    }
    return OCCodeInsightUtil.isValid(file) && ((OCFile) file).isCpp();
  }

  @Nullable
  @Override
  protected OCOverrideImplementCppActionContext evaluateActionContext(final Project project, @Nullable final Editor editor,
                                                                      final PsiFile file) {
    if (editor == null) {
      // Without an editor there is no caret to read, so no context is made.
      return null;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final OCStruct structContext = PsiTreeUtil.getContextOfType(element, OCStruct.class);
    if (structContext != null) {
      final OCStructSymbol symbol = structContext.getSymbol();
      // A struct symbol marked as a predefinition gives no context rather than falling back to the
      // file-wide scan.
      return symbol == null || symbol.isPredefinition() ? null : createActionContext(Collections.singletonList(symbol), structContext);
    }
    final List<OCStructSymbol> classes = new ArrayList<OCStructSymbol>();
    final List<PsiFile> files = new ArrayList<PsiFile>();
    // Imported files are scanned with a null list, so their own imports are not followed; only one
    // level is read.
    collectClasses(file, classes, files);
    for (PsiFile f : files) {
      collectClasses(f, classes, null);
    }
    return createActionContext(classes, file);
  }

  protected abstract OCOverrideImplementCppActionContext createActionContext(List<OCStructSymbol> classes, PsiElement context);

  @Nullable
  @Override
  protected OCOverrideImplementCppActionContext evaluateActionContext(OCSymbolDeclarator<OCStructSymbol> classDeclaration) {
    // Starting from a class declaration is not supported; this handler works only from the caret
    // in an editor.
    return null;
  }

  /**
   * Recurses into namespace bodies only; a struct counts when it appears in a declaration's type
   * element, as in "class A { ... };", and only if it has a symbol that is not a predefinition.
   * Imports are recorded wherever they occur, including inside namespaces.
   */
  private static void collectClasses(PsiElement element, List<OCStructSymbol> result, @Nullable List<PsiFile> importedFiles) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof OCImportDirective && importedFiles != null) {
        final PsiFile file = ((OCImportDirective) child).getImportedFile();
        if (file != null) {
          importedFiles.add(file);
        }
      } else if (child instanceof OCDeclaration) {
        final OCTypeElement type = ((OCDeclaration) child).getTypeElement();
        if (type != null) {
          for (PsiElement e : type.getChildren()) {
            if (e instanceof OCStruct) {
              final OCStructSymbol symbol = ((OCStruct) e).getSymbol();
              if (symbol != null && !symbol.isPredefinition()) {
                result.add(symbol);
              }
            }
          }
        }
      } else if (child instanceof OCCppNamespace) {
        collectClasses(child, result, importedFiles);
      }
    }
  }

  @Override
  protected void selectResult(@NotNull final PsiFile file, RangeMarker rangeMarker) {
    // The start of the inserted range is used to find the callable that was written; with no
    // callable, no body or no editor, nothing is selected.
    final PsiElement element = file.findElementAt(rangeMarker.getStartOffset());
    final OCCallable callable = PsiTreeUtil.getContextOfType(element, OCCallable.class);
    if (callable == null) {
      return;
    }
    final OCBlockStatement statement = callable.getBody();
    if (statement == null) {
      return;
    }
    final Editor editor = EditorHelper.openInEditor(file);
    if (editor == null) {
      return;
    }
    OCCodeInsightUtil.selectBody(editor, statement);
  }
}
