package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCompoundInitializer;
import com.jetbrains.objc.psi.OCCompoundInitializerMember;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCDesignatedInitializer;
import com.jetbrains.objc.psi.OCQualifiedDesignator;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * "{1, 2, .z = 3}", the braced initializer of a struct, an array or (once) a scalar: its members in
 * order, and the slot each fills of the type that the declarator, the designator or the braces
 * around it give.
 */
public class OCCompoundInitializerImpl extends OCExpressionBase implements OCCompoundInitializer {
  public OCCompoundInitializerImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public List<OCCompoundInitializerMember> getInitializers() {
    return Arrays.asList(findChildrenByClass(OCCompoundInitializerMember.class));
  }

  @Nullable
  public OCType inferType() {
    PsiElement parent = getParent();
    if (parent instanceof OCDeclarator) {
      // a local has no symbol in the file's table: the type its declarator writes
      return ((OCDeclarator)parent).getType();
    }
    // A nested initializer under ".field =" takes the type of the field its designator resolves
    // to. It is null when the designator is missing or unresolved.
    if (parent instanceof OCDesignatedInitializer) {
      OCQualifiedDesignator designator = ((OCDesignatedInitializer)parent).getDesignation();
      OCSymbol field = designator == null ? null : designator.resolveToSymbol();
      return field == null ? null : field.getType();
    }
    // Nested braces ask the enclosing initializer to lay out all its members, then take this one's
    // slot. There is no slot past the last field or element.
    if (parent instanceof OCCompoundInitializer) {
      HashMap<PsiElement, Pair<OCType, OCSymbol>> childTypes = new HashMap<PsiElement, Pair<OCType, OCSymbol>>();
      ((OCCompoundInitializer)parent).inferChildTypes(childTypes);
      Pair<OCType, OCSymbol> slot = childTypes.get(this);
      return slot == null ? null : slot.first;
    }
    return null;
  }

  /**
   * The members without designator fill the fields of a struct, or the elements of an array (all of
   * them when its length is not known), in order; a field designator goes on from the field after
   * the one it names. A member past the last slot gets none.
   */
  public void inferChildTypes(HashMap<PsiElement, Pair<OCType, OCSymbol>> childTypes) {
    OCType type = inferType();
    // The type is resolved against the containing file before it is checked for struct or array.
    type = type == null ? null : type.resolve(getContainingOCFile());
    List<OCDeclaratorSymbol> fields = type instanceof OCStructType ? ((OCStructType)type).getFields() : null;
    int index = 0;
    for (OCCompoundInitializerMember member : getInitializers()) {
      if (member instanceof OCDesignatedInitializer) {
        OCQualifiedDesignator designator = ((OCDesignatedInitializer)member).getDesignation();
        OCSymbol field = designator == null ? null : designator.resolveToSymbol();
        // In "{.y = 5, 6}" for struct {x, y, z}, the 6 fills z, at index 2. A designator that
        // names no field of this struct leaves the index as it was. The designated member itself
        // gets no entry here.
        if (fields != null && field != null && fields.contains(field)) index = fields.indexOf(field) + 1;
        continue;
      }
      if (fields != null && index < fields.size()) {
        OCDeclaratorSymbol field = fields.get(index);
        childTypes.put(member, Pair.<OCType, OCSymbol>create(field.getType(), field));
      }
      else if (type instanceof OCArrayType && (((OCArrayType)type).getLength() < 0 || index < ((OCArrayType)type).getLength())) {
        childTypes.put(member, Pair.<OCType, OCSymbol>create(((OCArrayType)type).getRefType(), null));
      }
      // The index advances even when the member got no slot, so later members stay in step with
      // their positions.
      index++;
    }
  }
}
