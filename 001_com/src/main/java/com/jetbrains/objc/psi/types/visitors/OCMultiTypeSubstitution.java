/*
 * Applies an ordered list of simple substitutions to a type through a private clone visitor.
 * Ellipsis, magic, id, int and real types are returned unchanged. Reference types are wrapped with
 * this whole substitution attached. A type parameter is looked up in each entry's map in list
 * order, and once a type is found, every later entry is applied to it in turn. Lookups by
 * parameter or by name scan the list in order and stop at the first hit. The constructor stores
 * the caller's list as is and getSubstitutions returns that same list, so later changes to it
 * change this object's results.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class OCMultiTypeSubstitution extends OCTypeSubstitution {
    /**
     * Order is significant: earlier entries win in lookups, and later entries refine a type found
     * by an earlier one.
     */
    private ArrayList<OCSimpleTypeSubstitution> mySubstitutions;

    public OCMultiTypeSubstitution(ArrayList<OCSimpleTypeSubstitution> substitutions) {
        this.mySubstitutions = substitutions;
    }

    public OCType substitute(@NotNull OCType type) {
        if (type == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCMultiTypeSubstitution.substitute must not be null");
        }
        // A new visitor is made per call; as an inner class it reads this object's list and is
        // bound to this instance.
        return type.accept(new OCTypeSubstituteVisitor());
    }

    public OCTypeArgument getSubstitutionFor(@NotNull OCTypeParameterSymbol argument) {
        if (argument == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCMultiTypeSubstitution.getSubstitutionFor must not be null");
        }
        Iterator iterator = this.mySubstitutions.iterator();
        while (iterator.hasNext()) {
            OCTypeSubstitution substitution = (OCSimpleTypeSubstitution) iterator.next();
            OCTypeArgument result = substitution.getSubstitutionFor(argument);
            // The first entry giving a non-null answer wins; null when no entry maps the
            // parameter.
            if (result != null) return result;
        }
        return null;
    }

    public boolean hasSubstitutionForName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCMultiTypeSubstitution.hasSubstitutionForName must not be null");
        }
        Iterator iterator =this.mySubstitutions.iterator();
        while (iterator.hasNext()) {
            OCTypeSubstitution substitution = (OCSimpleTypeSubstitution) iterator.next();
            if (substitution.hasSubstitutionForName(name)) return true;
        }
        return false;
    }

    private class OCTypeSubstituteVisitor extends OCTypeCloneVisitor {
        public OCTypeSubstituteVisitor() {
            super(false);
        }

        /**
         * These leaf types are returned as the same instance rather than cloned.
         */
        public OCType visitEllipsisReferenceType(OCEllipsisType type) {
            return type;
        }

        public OCType visitMagicType(OCMagicType type) {
            return type;
        }

        public OCType visitIdType(OCIdType type) {
            return type;
        }

        public OCType visitIntType(OCIntType type) {
            return type;
        }

        public OCType visitRealType(OCRealType type) {
            return type;
        }

        public OCType visitReferenceType(OCReferenceType type) {
            // The reference is not walked into; it is wrapped together with this substitution
            // instead.
            return new OCReferenceType(type, OCMultiTypeSubstitution.this);
        }

        /**
         * Example: for list [S1, S2, S3] where S1 has no entry for T and S2 maps T to type X, the
         * result is S3.substitute(X); S1 only took part through its lookup.
         */
        public OCType visitTypeParameterType(OCTypeParameterType type) {
            OCType partiallySubstitutedType = null;
            for (OCSimpleTypeSubstitution substitution : mySubstitutions) {
                if (partiallySubstitutedType != null) {
                    partiallySubstitutedType = substitution.substitute(partiallySubstitutedType);
                } else {
                    // Reads the entry's map directly by the parameter's symbol, not through
                    // getSubstitutionFor.
                    OCTypeArgument arg = (OCTypeArgument) substitution.mySubstitutions.get(type.getSymbol());
                    if (arg != null) {
                        if ((arg instanceof OCType)) {
                            // A reference-type argument is returned at once, wrapped with this
                            // substitution, so later entries are not applied to it here; constness
                            // of the parameter use is kept.
                            if ((arg instanceof OCReferenceType)) {
                                OCReferenceType result = new OCReferenceType((OCReferenceType) arg, OCMultiTypeSubstitution.this);
                                return type.isConst() ? result.cloneWithConstModifier() : result;
                            }
                            partiallySubstitutedType = (OCType) arg;
                        } else {
                            // An argument that is not a type becomes a magic type built from its
                            // canonical name.
                            return new OCMagicType(arg.getCanonicalName(true, null));
                        }
                    }
                }
            }
            if (partiallySubstitutedType != null) {
                // A const use of the parameter stays const after substitution.
                return type.isConst() ? partiallySubstitutedType.cloneWithConstModifier() : partiallySubstitutedType;
            }
            // No entry maps the parameter, so it is left unchanged.
            return type;
        }
    }

    protected boolean isDepends(OCTypeSubstitution substitution) {
        // True when any entry depends on the given substitution.
        for (OCTypeSubstitution inner : this.mySubstitutions) {
            if (inner.isDepends(substitution)) return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        OCMultiTypeSubstitution that = (OCMultiTypeSubstitution) o;
        // List equality compares elements pairwise in order; two null lists count as equal.
        if (this.mySubstitutions != null ? !this.mySubstitutions.equals(that.mySubstitutions) : that.mySubstitutions != null)
            return false;
        return true;
    }

    public int hashCode() {
        // A null list hashes to 0, which agrees with equals treating two null lists as equal.
        return this.mySubstitutions != null ? this.mySubstitutions.hashCode() : 0;
    }

    /**
     * Returns the stored list itself, so callers that modify it also change this substitution.
     */
    public ArrayList<OCSimpleTypeSubstitution> getSubstitutions() {
        return mySubstitutions;
    }
}
