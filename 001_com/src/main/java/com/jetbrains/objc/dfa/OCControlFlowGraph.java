/*
 * Turns a method, function or block body into a graph of OCInstruction nodes, each a declaration,
 * write or read of a parameter or local variable that the graph itself declares. The constructor
 * walks the fragment's children once: selector parts become parameters, and the body goes through
 * build, which dispatches on the element kind and appends instructions through add. The list
 * myCurrent holds the instructions the next one follows, and branches, loops and returns reshape
 * it. The scope stack maps names to the symbols declared so far, so a name counts only if its
 * declaration came earlier in the walk.
 */
package com.jetbrains.objc.dfa;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCIfStatement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCReturnStatement;
import com.jetbrains.objc.psi.OCPostfixExpression;
import com.jetbrains.objc.psi.OCPrefixExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCIdType;

import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The control flow of a function, method or block body as the declarations, writes and reads of
 * its parameters and local variables, in the order they may run: both branches of an "if", a loop
 * body again or not at all, nothing after a "return". Nested blocks are not entered.
 */
public class OCControlFlowGraph {
  /**
   * Element types treated as loops: the body may run again or never, whatever the condition.
   */
  private static final TokenSet LOOPS = TokenSet.create(OCElementTypes.WHILE_STATEMENT, OCElementTypes.DO_WHILE_STATEMENT,
                                                        OCElementTypes.FOR_STATEMENT, OCElementTypes.FOREACH_STATEMENT);

  private final OCCallable myCodeFragment;
  private final List<OCInstruction> myInstructions = new ArrayList<OCInstruction>();
  /**
   * Filled by add whenever the current list holds the null entry marker, so these are the
   * instructions with no predecessor.
   */
  private final List<OCInstruction> myEntries = new ArrayList<OCInstruction>();
  private final List<OCSymbol> myLocalSymbols = new ArrayList<OCSymbol>();
  /**
   * One name map per block, innermost at the head; the outermost map holds the parameters.
   */
  private final Deque<Map<String, OCSymbol>> myScopes = new ArrayDeque<Map<String, OCSymbol>>();
  /** The instructions the next one follows; null stands for the entry. */
  private List<OCInstruction> myCurrent = new ArrayList<OCInstruction>(Collections.<OCInstruction>singletonList(null));

  public OCControlFlowGraph(@NotNull OCCallable codeFragment) {
    myCodeFragment = codeFragment;
    myScopes.push(new HashMap<String, OCSymbol>());
    // Parameters are declared before the body is built, so their DECLARATOR instructions come
    // first and are the entries of the graph.
    for (PsiElement child = codeFragment.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (OCElementUtil.getElementType(child) == OCElementTypes.METHOD_SELECTOR_PART) addParameter(child);
      else if (child instanceof OCBlockStatement) build(child);
    }
  }

  @NotNull
  public OCCallable getCodeFragment() {
    return myCodeFragment;
  }

  @NotNull
  public List<OCInstruction> getInstructions() {
    return myInstructions;
  }

  /** The instructions that may run first. */
  @NotNull
  public List<OCInstruction> getEntries() {
    return myEntries;
  }

  /** The parameters and local variables. */
  @NotNull
  public List<OCSymbol> getLocalSymbols() {
    return myLocalSymbols;
  }

  /** The variables of enclosing code that the fragment uses: none, as nested blocks are analyzed with their enclosing code. */
  @NotNull
  public List<OCSymbol> getClosureSymbols() {
    return Collections.emptyList();
  }

  /** A selector part "name:(type)param" declares the parameter after its type. */
  private void addParameter(PsiElement part) {
    // Identifiers met before a type element are skipped; in "withName:(NSString *)name" only
    // "name", the identifier after "(NSString *)", becomes a parameter.
    PsiElement type = null;
    for (PsiElement child = part.getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType childType = OCElementUtil.getElementType(child);
      if (childType == OCElementTypes.TYPE_ELEMENT) type = child;
      else if (childType == OCTokenTypes.IDENTIFIER && type != null) {
        declare(child, child.getText(), type.getText(), type.getText().contains("*"), OCSymbolKind.PARAMETER);
        add(OCInstruction.InstructionKind.DECLARATOR, findSymbol(child.getText()), child);
      }
    }
  }

  private void build(PsiElement element) {
    // A nested function, method or block is its own fragment: none of its reads or writes enter
    // this graph.
    if (element instanceof OCCallable) return;
    if (element instanceof OCBlockStatement) {
      // Names declared in the block are dropped when it ends, and a name declared inside shadows
      // the same name outside.
      myScopes.push(new HashMap<String, OCSymbol>());
      buildChildren(element);
      myScopes.pop();
    }
    else if (element instanceof OCDeclarationStatement || element instanceof OCDeclaration) {
      OCDeclaration declaration = element instanceof OCDeclaration ? (OCDeclaration)element : ((OCDeclarationStatement)element).getDeclaration();
      PsiElement type = declaration.getFirstChild();
      for (OCDeclarator declarator : declaration.getDeclarators()) {
        OCExpression initializer = declarator.getInitializer();
        // The initializer is built before the name is declared, so in "int x = x;" the right-hand
        // x resolves to an outer x, if any.
        if (initializer != null) build(initializer);
        PsiElement name = ((PsiNameIdentifierOwner)declarator).getNameIdentifier();
        if (name == null || type == null) continue;
        // The declarator text before the name tells pointers apart: for "*p" the prefix is "*",
        // for "p" it is empty.
        String prefix = declarator.getText().substring(0, name.getStartOffsetInParent());
        OCSymbol symbol = declare(name, name.getText(), type.getText(), prefix.contains("*"), OCSymbolKind.LOCAL_VARIABLE);
        add(initializer != null ? OCInstruction.InstructionKind.WRITE : OCInstruction.InstructionKind.DECLARATOR, symbol,
            initializer != null ? initializer : declarator);
      }
    }
    else if (element instanceof OCIfStatement) {
      OCIfStatement statement = (OCIfStatement)element;
      if (statement.getCondition() != null) build(statement.getCondition());
      // Both branches start from the same instructions; with no else branch, that starting list
      // itself stands for the path that skips the then branch.
      List<OCInstruction> beforeBranches = myCurrent;
      if (statement.getThenBranch() != null) build(statement.getThenBranch());
      List<OCInstruction> afterThen = myCurrent;
      myCurrent = beforeBranches;
      if (statement.getElseBranch() != null) build(statement.getElseBranch());
      // After the if, the next instruction follows the end of either branch; the union drops
      // duplicates such as a shared null entry.
      myCurrent = union(afterThen, myCurrent);
    }
    else if (element instanceof OCReturnStatement) {
      buildChildren(element);
      // An empty current list makes later instructions in the same straight line unreachable: add
      // links them to nothing and does not make them entries.
      myCurrent = new ArrayList<OCInstruction>();
    }
    else if (LOOPS.contains(OCElementUtil.getElementType(element))) {
      List<OCInstruction> beforeLoop = myCurrent;
      // Remembering where the loop's instructions start lets the back edge point at its first one;
      // for "while (x) x = y;" the graph is READ x, READ y, WRITE x, and WRITE x links back to
      // READ x.
      int first = myInstructions.size();
      buildChildren(element);
      // A loop that adds no instruction gets no back edge; null entries in the current list cannot
      // take successors and are skipped.
      if (myInstructions.size() > first) {
        for (OCInstruction each : myCurrent) {
          if (each != null) each.addSuccessor(myInstructions.get(first));
        }
      }
      // Adding the instructions from before the loop models a body that never runs.
      myCurrent = union(beforeLoop, myCurrent);
    }
    else if (element instanceof OCAssignmentExpression) {
      OCAssignmentExpression assignment = (OCAssignmentExpression)element;
      // The right side is built first, so its reads come before the write; in "x = x + 1" the read
      // of x precedes the write.
      if (assignment.getSourceExpression() != null) build(assignment.getSourceExpression());
      OCSymbol symbol = findSymbol(assignment.getReceiverExpression());
      if (symbol == null) {
        // A target that is not a local name, such as "a.b" or "p[i]", is only read: its local
        // variables get READ instructions and nothing is written.
        if (assignment.getReceiverExpression() != null) build(assignment.getReceiverExpression());
      }
      else if (assignment.getOperationSign() == OCTokenTypes.EQ) {
        // A plain "=" write takes the source expression as its element, or null when there is no
        // source.
        add(OCInstruction.InstructionKind.WRITE, symbol, assignment.getSourceExpression());
      }
      else {
        // A compound assignment such as "x += 1" reads x before it writes it; associateWith pairs
        // the two instructions.
        OCInstruction read = add(OCInstruction.InstructionKind.READ, symbol, assignment.getReceiverExpression());
        add(OCInstruction.InstructionKind.WRITE, symbol, assignment).associateWith(read);
      }
    }
    else if ((element instanceof OCPrefixExpression || element instanceof OCPostfixExpression) && findSymbol(incrementOperand(element)) != null) {
      // Increments and decrements of a local name are a read followed by a write, paired like a
      // compound assignment.
      OCSymbol symbol = findSymbol(incrementOperand(element));
      OCInstruction read = add(OCInstruction.InstructionKind.READ, symbol, incrementOperand(element));
      add(OCInstruction.InstructionKind.WRITE, symbol, element).associateWith(read);
    }
    else if (element instanceof OCUnaryExpression && findSymbol(((OCUnaryExpression)element).getOperand()) != null) {
      OCUnaryExpression unary = (OCUnaryExpression)element;
      OCSymbol symbol = findSymbol(unary.getOperand());
      if (unary.getOperationSign() == OCTokenTypes.AND) {
        // its address is taken: it may be written through the pointer
        add(OCInstruction.InstructionKind.WRITE, symbol, unary);
      }
      else if (unary.getOperationSign() == OCTokenTypes.PLUSPLUS || unary.getOperationSign() == OCTokenTypes.MINUSMINUS) {
        OCInstruction read = add(OCInstruction.InstructionKind.READ, symbol, unary.getOperand());
        add(OCInstruction.InstructionKind.WRITE, symbol, unary).associateWith(read);
      }
      else {
        // Any other unary operator only reads its operand.
        build(unary.getOperand());
      }
    }
    else if (element instanceof OCReferenceExpression) {
      // Names that are not parameters or locals of this fragment, such as fields and globals,
      // produce no instruction.
      OCSymbol symbol = findSymbol(element);
      if (symbol != null) add(OCInstruction.InstructionKind.READ, symbol, element);
    }
    else {
      buildChildren(element);
    }
  }

  private void buildChildren(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      build(child);
    }
  }

  /**
   * Keeps the order of the first list, then appends the members of the second it lacks.
   */
  private static List<OCInstruction> union(List<OCInstruction> first, List<OCInstruction> second) {
    List<OCInstruction> result = new ArrayList<OCInstruction>(first);
    for (OCInstruction each : second) {
      if (!result.contains(each)) result.add(each);
    }
    return result;
  }

  /**
   * Links the new instruction after every instruction in the current list, or makes it an entry
   * for the null marker, then makes it the only member of the current list.
   */
  private OCInstruction add(OCInstruction.InstructionKind kind, OCSymbol symbol, PsiElement element) {
    OCInstruction instruction = new OCInstruction(kind, symbol, element);
    for (OCInstruction each : myCurrent) {
      if (each == null) myEntries.add(instruction);
      else each.addSuccessor(instruction);
    }
    myInstructions.add(instruction);
    myCurrent = new ArrayList<OCInstruction>(Collections.singletonList(instruction));
    return instruction;
  }

  /** The local symbol a plain name refers to, in the innermost scope declaring it. */
  @Nullable
  private OCSymbol findSymbol(@Nullable PsiElement expression) {
    if (!(expression instanceof OCReferenceExpression)) return null;
    return findSymbol(expression.getText());
  }

  @Nullable
  private OCSymbol findSymbol(String name) {
    // The head of the stack is the innermost block, so the nearest declaration of the name wins.
    for (Map<String, OCSymbol> scope : myScopes) {
      OCSymbol symbol = scope.get(name);
      if (symbol != null) return symbol;
    }
    return null;
  }

  /**
   * Redeclaring a name in the same scope replaces the map entry, but both symbols stay in the
   * local symbol list.
   */
  private OCSymbol declare(PsiElement name, String text, String typeName, boolean pointer, OCSymbolKind kind) {
    OCFile file = (OCFile)myCodeFragment.getContainingFile();
    OCSymbol symbol = new OCDeclaratorSymbol(file.getProject(), file.getVirtualFile(), name.getTextOffset(), null, text,
                                             Collections.<String>emptyList(), typeOf(typeName, pointer, file, name.getTextOffset()), kind);
    myScopes.peek().put(text, symbol);
    myLocalSymbols.add(symbol);
    return symbol;
  }

  /** The type a declaration names: id, a pointer to a class of the project, or unknown. */
  @NotNull
  private static OCType typeOf(String typeName, boolean pointer, OCFile file, int offset) {
    // Removing the stars turns "NSString *" into "NSString" before the lookup.
    String name = typeName.replace("*", "").trim();
    if (name.equals("id") || name.startsWith("id<") || name.equals("instancetype")) return OCIdType.pointerToID(file.getProject());
    if (!pointer) return OCUnknownType.INSTANCE;
    final Ref<OCInterfaceSymbol> found = Ref.create(null);
    // Only pointer declarations are looked up, among the global symbols visible at the
    // declaration's offset.
    OCResolveUtil.processGlobalSymbols(name, null, file, offset, new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCInterfaceSymbol) found.set((OCInterfaceSymbol)symbol);
        // Returning false once an interface symbol is found stops the search at the first match.
        return found.isNull();
      }
    });
    return found.isNull() ? OCUnknownType.INSTANCE
                          : OCPointerType.to(new OCObjectType(found.get(), Collections.emptyList(), Collections.emptyList()));
  }

  /** The variable an increment or decrement ("++i", "i--") changes. */
  private static OCExpression incrementOperand(PsiElement element) {
    return element instanceof OCPrefixExpression ? ((OCPrefixExpression)element).getOperand() : ((OCPostfixExpression)element).getOperand();
  }
}
