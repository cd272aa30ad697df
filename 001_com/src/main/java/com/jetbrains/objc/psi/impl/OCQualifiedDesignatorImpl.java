/*
 * Works out, for each designator of a designated initializer, the type it selects into and the
 * field it names. getParentType and the private getType call each other: a designator wrapping
 * another (".b" wrapping ".a" in ".a.b") takes its parent type from that one's type, while the
 * first designator climbs to the braced initializer and reads the type of the declarator or outer
 * designated initializer that the braces belong to. resolveToSymbol then looks the name up among
 * that struct type's fields.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCQualifiedDesignator;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A designator of a designated initializer; ".a.b" nests the designator ".a" in ".b".
 */
public class OCQualifiedDesignatorImpl extends OCElementBase implements OCQualifiedDesignator {
  public OCQualifiedDesignatorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public OCType getParentType() {
    PsiElement first = getFirstChild();
    // For ".b" of ".a.b" the first child is ".a", so the parent type is whatever ".a" selects,
    // such as the type of field a.
    if (first instanceof OCQualifiedDesignatorImpl) return ((OCQualifiedDesignatorImpl)first).getType();
    // the first designator (".origin" of ".origin.x"): the type the braces around its initializer
    // initialize
    PsiElement initializer = getParent();
    while (initializer instanceof OCQualifiedDesignator) initializer = initializer.getParent();
    // Climbs past enclosing designators to the designated initializer, then to its list; only a
    // compound (braced) initializer leads on to what it initializes, else the result is null.
    PsiElement list = initializer == null ? null : initializer.getParent();
    PsiElement target = list != null && list.getNode().getElementType() == OCElementTypes.COMPOUND_INITIALIZER ? list.getParent() : null;
    if (target instanceof OCDeclarator) {
      // a local has no symbol in the file's table: the type its declaration names
      OCSymbol symbol = ((OCDeclarator)target).getSymbol();
      // The written type is sought among the children of the declarator's parent, the declaration.
      OCTypeElement typeElement = PsiTreeUtil.getChildOfType(target.getParent(), OCTypeElement.class);
      // The symbol's type wins over the written one; either is resolved against the file so the
      // struct and array checks in getType see the resolved type.
      OCType type = symbol != null ? symbol.getType() : typeElement != null ? typeElement.getType() : null;
      return type == null ? null : type.resolve(getContainingOCFile());
    }
    // Nested braces, as "{ .origin = { .x = 1 } }": for ".x" the target is the designated
    // initializer ".origin = {...}", whose first child ".origin" gives the type of origin as the
    // parent type.
    if (target != null && target.getNode().getElementType() == OCElementTypes.DESIGNATED_INITIALIZER) {
      PsiElement designator = target.getFirstChild();
      return designator instanceof OCQualifiedDesignatorImpl ? ((OCQualifiedDesignatorImpl)designator).getType() : null;
    }
    return null;
  }

  /**
   * The type of what this designator names: the field's type, or the array's element type.
   */
  @Nullable
  private OCType getType() {
    OCType parentType = getParentType();
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    // A designator without a name is an array index, as "[2]", and selects the element type; on a
    // parent that isn't an array it gives null.
    if (name == null) return parentType instanceof OCArrayType ? ((OCArrayType)parentType).getRefType().resolve(getContainingOCFile()) : null;
    // A name on anything but a struct, or a name the struct has no field for, gives null.
    OCDeclaratorSymbol field = parentType instanceof OCStructType ? ((OCStructType)parentType).findField(name.getText()) : null;
    return field == null ? null : field.getType().resolve(getContainingOCFile());
  }

  @Nullable
  public com.jetbrains.objc.psi.OCExpression getArrayStartIndexer() {
    // The first child expression, as the 2 of "[2]"; null when there is no index expression.
    return findChildByClass(com.jetbrains.objc.psi.OCExpression.class);
  }

  @Nullable
  public com.jetbrains.objc.psi.OCExpression getArrayStopIndexer() {
    com.jetbrains.objc.psi.OCExpression[] indexes = findChildrenByClass(com.jetbrains.objc.psi.OCExpression.class);
    // The second child expression, as the 3 of a range "[1 ... 3]"; with fewer than two
    // expressions it is null.
    return indexes.length > 1 ? indexes[1] : null;
  }

  /**
   * The field the designator names; null for an array designator.
   */
  @Nullable
  public OCSymbol resolveToSymbol() {
    OCType parentType = getParentType();
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    // Repeats getType's field lookup but returns the field symbol rather than its type; null also
    // when the parent type is unknown or isn't a struct.
    return name != null && parentType instanceof OCStructType ? ((OCStructType)parentType).findField(name.getText()) : null;
  }
}
