package com.jetbrains.objc.daemon;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.quickfixes.OCImplementAllMethodsIntentionAction;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCProtocol;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The checks of classes against what declares them: an implementation defines the methods its
 * interface declares, a method is declared once in its class, a method definition belongs in an
 * implementation, and @synthesize names a property of the class.
 */
public class OCImplementationChecker extends OCAnnotator {
  public void checkInterfaceDeclaration(@NotNull OCInterface anInterface) {
    checkMethodsDeclaredOnce(anInterface);
  }

  public void checkProtocolDeclaration(@NotNull OCProtocol protocol) {
    checkMethodsDeclaredOnce(protocol);
  }

  /** Each method the class's interface declares (not optional, not a property's accessor) is defined in the implementation. */
  public void checkInterfaceImplementation(@NotNull OCImplementation implementation) {
    // Duplicates are reported for implementations as well, before the checks below that may return
    // early.
    checkMethodsDeclaredOnce(implementation);
    OCClassSymbol symbol = implementation.getSymbol();
    // Only a class implementation is checked against its interface; a category implementation
    // returns here.
    if (!(symbol instanceof OCImplementationSymbol) || symbol.getCategoryName() != null) return;
    final OCInterfaceSymbol anInterface = symbol.getInterface();
    // The warnings sit on the class name, so without one there is nothing to attach them to.
    final PsiElement name = implementation.getNameIdentifier();
    if (anInterface == null || name == null) return;
    final Set<String> defined = new HashSet<String>();
    symbol.processMembers(OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
      public boolean process(OCMethodSymbol method) {
        // The key joins the kind and the name, "+" for a class method and "-" for an instance
        // method, so "+new" and "-new" count as different methods.
        defined.add((method.isStatic() ? "+" : "-") + method.getName());
        return true;
      }
    });
    final List<OCMethodSymbol> missing = new ArrayList<OCMethodSymbol>();
    anInterface.processAllMethods(null, new Processor<OCMethodSymbol>() {
      public boolean process(OCMethodSymbol method) {
        // Optional protocol methods and accessors generated from properties need not be written
        // out, so they are never reported.
        if (!method.isOptional() && method.getGeneratedFromProperty() == null && !defined.contains((method.isStatic() ? "+" : "-") + method.getName())) {
          missing.add(method);
        }
        return true;
      }
    }, null, implementation);
    // One warning per missing method, all on the name; each carries the same fix, which implements
    // every method at once.
    for (OCMethodSymbol method : missing) {
      registerQuickFix(addWarningAnnotation(name, OCInspections.NotImplementedMethods.class,
                                            "Method '" + method.getName() + "' from " + method.getParent().getNameWithKindLowercase() + " is not implemented"),
                       new OCImplementAllMethodsIntentionAction(symbol));
    }
  }

  /** A method definition outside an @implementation has no class to belong to. */
  public void checkMethod(@NotNull OCMethod method) {
    OCClassDeclaration container = method.getContainingClass();
    boolean hasBody = method.getNode().findChildByType(com.jetbrains.objc.lang.OCElementTypes.BLOCK_STATEMENT) != null;
    // A method with a body and no containing class is not reported here; only one inside an
    // interface or protocol is.
    if (hasBody && container != null && !(container instanceof OCImplementation)) {
      addErrorAnnotation(method, OCInspections.OutsideOfMethod.class, "Method definition is not allowed in " +
                                                                     (container instanceof OCProtocol ? "a protocol" : "an interface"));
    }
  }

  /** @synthesize names a property the class declares (or a protocol it adopts). */
  public void checkSynthesize(@NotNull OCSynthesizeProperty property) {
    PsiElement name = property.getFirstChild();
    OCImplementation implementation = com.intellij.psi.util.PsiTreeUtil.getParentOfType(property, OCImplementation.class);
    OCClassSymbol symbol = implementation != null ? implementation.getSymbol() : null;
    OCInterfaceSymbol anInterface = symbol != null ? symbol.getInterface() : null;
    if (name == null || anInterface == null) return;
    final String propertyName = name.getText();
    // A one-element array, so the anonymous processor can set it; the processor stops at the first
    // property of that name.
    final boolean[] found = {false};
    // of the class, its categories or the protocols it adopts
    implementation.getType().processMembers(propertyName, OCPropertySymbol.class, new Processor<OCPropertySymbol>() {
      public boolean process(OCPropertySymbol each) {
        found[0] = true;
        return false;
      }
    }, false, true);
    if (!found[0]) {
      addErrorAnnotation(name, OCInspections.NoAttributeForProperty.class, "Property '" + propertyName + "' is not declared in " + anInterface.getNameWithKindLowercase());
    }
  }

  /** Each selector is declared once in a class, as class method and as instance method. */
  private void checkMethodsDeclaredOnce(@NotNull OCClassDeclaration declaration) {
    Set<String> seen = new HashSet<String>();
    OCMethod[] methods = com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(declaration, OCMethod.class);
    // getChildrenOfType gives null rather than an empty array when there are no methods.
    if (methods == null) return;
    for (OCMethod method : methods) {
      String key = (method.isInstanceMethod() ? "-" : "+") + method.getSelector();
      // The first declaration passes and each later one with the same key gets the error, so of
      // three declarations two are marked.
      if (!seen.add(key)) {
        addErrorAnnotation(method, OCInspections.DuplicateDeclarations.class, "Duplicate declaration of method '" + method.getSelector() + "'");
      }
    }
  }
}
