/*
 * Chains two type substitutions so that A is applied first and B is then applied to A's output.
 * substitute passes a type through both in that order. getSubstitutionFor asks A first, runs a
 * type answer through B, and otherwise defers to B's own mapping. Name lookups and dependency
 * checks succeed if either part does. Both parts are fixed at construction, and equality and
 * hashing are order-sensitive, so swapping A and B yields a different, unequal object.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import org.jetbrains.annotations.NotNull;

public class OCCompositeTypeSubstitution extends OCTypeSubstitution {
    private static final long serialVersionUID = -8163893661135363261L;

    /**
     * Applied first; its output is the input of mySubstitutionB.
     */
    @NotNull
    private final OCTypeSubstitution mySubstitutionA;
    /**
     * Applied second, to whatever mySubstitutionA produced.
     */
    @NotNull
    private final OCTypeSubstitution mySubstitutionB;

    @NotNull
    public OCTypeSubstitution getSubstitutionA() {
        OCTypeSubstitution substitution = mySubstitutionA;
        if (substitution == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.getSubstitutionA must not return null");
        }
        return substitution;
    }

    @NotNull
    public OCTypeSubstitution getSubstitutionB() {
        OCTypeSubstitution substitution = mySubstitutionB;
        if (substitution == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.getSubstitutionB must not return null");
        }
        return substitution;
    }

    /**
     * Both parts are required; a null argument throws IllegalArgumentException before any field is
     * set.
     */
    public OCCompositeTypeSubstitution(@NotNull OCTypeSubstitution substitutionA, @NotNull OCTypeSubstitution substitutionB) {
        if (substitutionA == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.<init> must not be null");
        }
        if (substitutionB == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.<init> must not be null");
        }
        this.mySubstitutionA = substitutionA;
        this.mySubstitutionB = substitutionB;
    }

    public OCType substitute(@NotNull OCType type) {
        if (type == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.substitute must not be null");
        }
        // Order matters: if A maps T to U and B maps U to int, T comes out as int, while applying
        // B first would leave U.
        return this.mySubstitutionB.substitute(this.mySubstitutionA.substitute(type));
    }

    public OCTypeArgument getSubstitutionFor(@NotNull OCTypeParameterSymbol argument) {
        if (argument == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.getSubstitutionFor must not be null");
        }
        OCTypeArgument substitution = this.mySubstitutionA.getSubstitutionFor(argument);
        // A type answer from A is passed through B. A null or non-type answer from A is dropped,
        // and B's own mapping for the parameter is returned instead, which may also be null.
        if ((substitution instanceof OCType)) {
            return this.mySubstitutionB.substitute((OCType) substitution);
        }
        return this.mySubstitutionB.getSubstitutionFor(argument);
    }

    public boolean hasSubstitutionForName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/objc/psi/types/visitors/OCCompositeTypeSubstitution.hasSubstitutionForName must not be null");
        }
        // Short-circuits, so B is not asked when A already has the name.
        return (this.mySubstitutionA.hasSubstitutionForName(name)) || (this.mySubstitutionB.hasSubstitutionForName(name));
    }

    protected boolean isDepends(OCTypeSubstitution substitution) {
        // True when either part depends on the given substitution, checked recursively through
        // nested composites.
        return (this.mySubstitutionA.isDepends(substitution)) || (this.mySubstitutionB.isDepends(substitution));
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        OCCompositeTypeSubstitution that = (OCCompositeTypeSubstitution) o;
        // A is compared with A and B with B, so the same pair in the other order is not equal.
        if (!this.mySubstitutionA.equals(that.mySubstitutionA)) return false;
        if (!this.mySubstitutionB.equals(that.mySubstitutionB)) return false;
        return true;
    }

    public int hashCode() {
        // The usual 31-multiplier hash over both parts in order, consistent with equals.
        int result = this.mySubstitutionA.hashCode();
        result = 31 * result + this.mySubstitutionB.hashCode();
        return result;
    }
}
