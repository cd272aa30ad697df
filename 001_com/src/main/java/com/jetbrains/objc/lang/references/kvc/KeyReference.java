/*
 * Represents one key, or one key-path segment, inside a string literal as a reference to a member
 * of a receiver class. The receiver class is supplied lazily, and resolveToSymbol finds the first
 * member with the key's name. resolve goes through the project's ResolveCache to that member's
 * definition. getVariants offers completion names from the same class, and isSoft marks the
 * "timestamp" key as soft on managed-object classes.
 */
package com.jetbrains.objc.lang.references.kvc;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.psi.OCResolvesToSymbol;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyReference extends PsiReferenceBase<OCLiteralExpression> implements OCReference<OCMemberSymbol> {

  @NotNull
  private OCResolvesToSymbol<OCClassSymbol> myReceiverClass;
  @NotNull
  private String myKey;

  @NotNull
  public OCResolvesToSymbol<OCClassSymbol> getReceiverClass() {
    OCResolvesToSymbol<OCClassSymbol> myReceiverClass1 = myReceiverClass;
    assert myReceiverClass1 != null;
    return myReceiverClass1;
  }

  @NotNull
  public String getKey() {
    String myKey1 = myKey;
    assert myKey1 != null;
    return myKey1;
  }

  /**
   * Handed to ResolveCache, which calls it on a cache miss and stores the result of resolveInner
   * for this reference.
   */
  private final ResolveCache.Resolver RESOLVER = new ResolveCache.Resolver() {
    @Override
    public PsiElement resolve(@NotNull PsiReference psiReference, boolean incompleteCode) {
      return resolveInner();
    }
  };

  @Nullable
  private PsiElement resolveInner() {
    OCMemberSymbol symbol = resolveToSymbol();
    return symbol != null ? symbol.locateDefinition() : null;
  }

  public KeyReference(@NotNull OCResolvesToSymbol<OCClassSymbol> receiverClass, @NotNull OCLiteralExpression literal,
                      @NotNull TextRange textRange, @NotNull String key) {
    // The initial soft flag depends on the key alone; isSoft refines it using the receiver class.
    super(literal, textRange, "timestamp".equals(key));
    myReceiverClass = receiverClass;
    myKey = key;
  }

  @Override
	public boolean isSoft() {
		if (myKey.equals("timestamp")) {
			OCClassSymbol ocClassSymbol = myReceiverClass.resolveToSymbol();
			if (ocClassSymbol != null) {
        OCType resolvedRecieverType = ocClassSymbol.getType().resolve(((OCLiteralExpression) getElement()).getContainingOCFile());
        if (resolvedRecieverType instanceof OCObjectType) {
          OCObjectType objType = (OCObjectType)resolvedRecieverType;
					String destType = "NSManagedObject";
					while (objType != null) {
						String className = objType.getClassName();
						if (className.equals(destType)) {
							mySoft = true;
							return true;
						}
            objType = objType.getSuperType();
					}
        }
			}
		}

		mySoft = false;
		return false;
	}

  @Override
  public OCMemberSymbol resolveToSymbol() {
    // Members are looked up by the key name, and the first one reported by processMembers wins;
    // the result is null when the class is unknown or has no such member.
    OCClassSymbol classSymbol = myReceiverClass.resolveToSymbol();
    if (classSymbol != null) {
      CommonProcessors.FindFirstProcessor<OCMemberSymbol> processor = new CommonProcessors.FindFirstProcessor<OCMemberSymbol>();
      classSymbol.processMembers(myKey, OCMemberSymbol.class, processor);
      return processor.getFoundValue();
    }
    return null;
  }

  @Override
  public PsiElement resolve() {
    return ResolveCache.getInstance(((OCLiteralExpression)getElement()).getProject()).resolveWithCaching(this, RESOLVER, false, false);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<LookupElement> variants = new ArrayList<LookupElement>();
    OCClassSymbol classSymbol = myReceiverClass.resolveToSymbol();
    if (classSymbol != null) {
      classSymbol.processMembers(OCMemberSymbol.class, new Processor<OCMemberSymbol>() {
        @Override
        public boolean process(OCMemberSymbol ocMemberSymbol) {
          String name = ocMemberSymbol.getName();
          // Only properties are offered, plus methods whose signature has no colon, so they take
          // no arguments, and whose return type is not void.
          if (ocMemberSymbol instanceof OCPropertySymbol ||
           ((ocMemberSymbol instanceof OCMethodSymbol) && !ocMemberSymbol.getSignature().contains(":") && !(((OCMethodSymbol)ocMemberSymbol).getReturnType() instanceof OCVoidType))) {
            variants.add(LookupElementBuilder.create(name));
          }
          // Returning true keeps the walk going over every member.
          return true;
        }
      });
    }
    Object[] lookupElements = variants.toArray(new LookupElement[variants.size()]);
    assert lookupElements != null;
    return lookupElements;
  }
}
