package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message send: "[receiver selector:argument]".
 */
public class OCSendMessageExpressionImpl extends OCExpressionBase implements OCSendMessageExpression {
  public OCSendMessageExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitSendMessageExpression(this);
  }

  @Nullable
  public OCExpression getReceiverExpression() {
    // The first expression child is taken as the receiver; null while it is missing.
    return findChildByClass(OCExpression.class);
  }

  public String getMessageSelector() {
    StringBuilder selector = new StringBuilder();
    // Keywords are joined in source order with no separator added.
    for (OCMessageArgument argument : getArguments()) selector.append(argument.getArgumentSelector().getSelectorName());
    return selector.toString();
  }

  @NotNull
  public List<OCMessageArgument> getArguments() {
    return Arrays.asList(findChildrenByClass(OCMessageArgument.class));
  }

  /**
   * The methods of the selector in the project's symbol tables; the one responder is known when
   * only one method has the selector.
   */
  public ProbableResponders getProbableResponders() {
    // Searched once per call; the returned object answers from that one list.
    final List<OCMethodSymbol> methods = findMethods(getProject(), getMessageSelector());
    return new ProbableResponders() {
      public OCMethodSymbol getKnownResponder() {
        // Both no match and two or more matches give null.
        return methods.size() == 1 ? methods.get(0) : null;
      }

      @NotNull
      public List<OCMethodSymbol> getAllResponders() {
        return methods;
      }
    };
  }

  /**
   * The methods of the selector that the classes and protocols of the project's symbol tables
   * declare or define.
   */
  @NotNull
  public static List<OCMethodSymbol> findMethods(@NotNull Project project, final String selector) {
    final List<OCMethodSymbol> methods = new ArrayList<OCMethodSymbol>();
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);
    // Every table of every cached file is scanned, so the cost grows with the project.
    for (VirtualFile file : cache.getCachedFiles()) {
      for (FileSymbolTable table : cache.allTablesForFile(file)) {
        table.processFile(new Processor<OCSymbol>() {
          public boolean process(OCSymbol symbol) {
            if (symbol instanceof OCClassSymbol) {
              ((OCClassSymbol)symbol).processMembers(selector, new Processor<OCMemberSymbol>() {
                public boolean process(OCMemberSymbol member) {
                  // The contains check drops a method already collected from another table; it is
                  // linear, so the collecting is quadratic in the number of matches.
                  if (member instanceof OCMethodSymbol && !methods.contains(member)) methods.add((OCMethodSymbol)member);
                  // Returning true keeps both scans going so that every match is collected.
                  return true;
                }
              });
            }
            return true;
          }
        });
      }
    }
    return methods;
  }

  @Nullable
  public OCObjectTypeContext getReceiverContext() {
    OCExpression receiver = getReceiverExpression();
    return receiver == null ? null : receiver.getTypeContext(null, true, true);
  }

  /**
   * The method the selector resolves to on the receiver's class (a class method for a class, an
   * instance method for an instance), else the one responder of the selector.
   */
  @Nullable
  public OCMethodSymbol resolveToMethod() {
    final OCObjectTypeContext context = getReceiverContext();
    // Without a receiver type only the project-wide search is left, which gives a method only when
    // the selector is unique.
    if (context == null) return getProbableResponders().getKnownResponder();
    final OCMethodSymbol[] result = new OCMethodSymbol[1];
    context.getType().processMembers(getMessageSelector(), OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
      public boolean process(OCMethodSymbol method) {
        // Skips class methods for an instance and instance methods for a class, and keeps looking.
        if (!context.fitsStaticness(method)) return true;
        result[0] = method;
        return false;
      }
    }, true, true);
    // Null when the receiver's class has no fitting method; there is no fallback to the responders
    // here.
    return result[0];
  }

  /**
   * The return type of the method the message resolves to (for "instancetype", a pointer to the
   * receiver's class); unknown when none is found.
   */
  @NotNull
  @Override
  public OCType getType() {
    OCMethodSymbol method = resolveToMethod();
    OCType type = method == null ? null : method.getReturnType();
    OCObjectTypeContext context = getReceiverContext();
    // "instancetype" is replaced only when the receiver's context is known; otherwise it stays as
    // returned.
    if (context != null && type instanceof OCReferenceType && "instancetype".equals(((OCReferenceType)type).getName(null))) {
      type = OCPointerType.to(context.getType());
    }
    return type != null ? type : super.getType();
  }

  @NotNull
  public List<OCExpression> getArgumentExpressions() {
    List<OCExpression> result = new ArrayList<OCExpression>();
    for (OCMessageArgument argument : getArguments()) {
      if (argument.getArgumentExpression() != null) result.add(argument.getArgumentExpression());
    }
    return result;
  }

  /** The message's selector refers to the methods that answer it, from each of its keywords. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiReference[] result = new PsiReference[getArguments().size()];
    // One reference per argument, by index; no arguments gives an empty array.
    for (int i = 0; i < result.length; i++) result[i] = new OCMessageReference(this, i);
    return result;
  }
}
