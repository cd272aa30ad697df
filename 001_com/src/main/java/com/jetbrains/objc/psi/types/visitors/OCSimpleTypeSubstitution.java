/*
 * Maps template type parameters to type arguments and rewrites types by replacing each mapped
 * parameter, and uses that mapping to instantiate template symbols. applyArgumentsToTemplateSymbol
 * fills a map in one of two ways: by position from template parameters, defaults and arguments, or
 * by unifying a specialization's pattern arguments with the given ones. It then substitutes the
 * symbol. unify returns a score that resolveTemplateSpecialization uses to pick the best-matching
 * specialization, falling back to primary templates and then to predefinitions. The map-taking
 * constructor shares the caller's map, so entries added after construction affect later substitute
 * calls.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.intellij.openapi.util.Ref;
import com.intellij.util.containers.HashMap;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCConstantTypeArgument;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCTemplateSymbol;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSimpleTypeSubstitution extends OCTypeSubstitution {

    /**
     * Parameter-to-argument map read by substitute, getSubstitutionFor, isDepends,
     * hasSubstitutionForName and equals. A value is either a type or a non-type argument such as a
     * constant.
     */
    @NotNull
    public HashMap<OCTypeParameterSymbol, OCTypeArgument> mySubstitutions;
  /**
   * Score that marks a failed match. Real scores are never negative, so no sum of them can equal
   * this value, and callers compare against it directly.
   */
  private static final int CAN_NOT_BE_UNIFIED = Integer.MIN_VALUE;
  /**
   * Score for an exact match of a concrete leaf type or a constant. Binding a type parameter
   * scores 0, and each matched pointer, array, block, reference or function layer adds 1. So for
   * the argument int*, the pattern int* scores 101 while T* scores 1.
   */
  private static final int FULLY_UNIFIED = 100;

  public OCSimpleTypeSubstitution() {
  }

  /**
   * Keeps the given map itself, not a copy, so puts made by the caller afterward show up in this
   * substitution.
   */
  public OCSimpleTypeSubstitution(HashMap<OCTypeParameterSymbol, OCTypeArgument> substitutions) {
    mySubstitutions = substitutions;
  }

  public OCSimpleTypeSubstitution(OCSimpleTypeSubstitution origin) {
    // Works on a clone of origin's map instead of sharing it.
    this((HashMap<OCTypeParameterSymbol, OCTypeArgument>)origin.mySubstitutions.clone());
  }


  /**
   * @param first -- change this substitution
   * @param second -- apply this substitution and save it as usual
   */
  public OCSimpleTypeSubstitution(OCSimpleTypeSubstitution first, OCSimpleTypeSubstitution second) {
    // Composes the two: it starts from second's entries, then stores each type-valued entry of
    // first with second applied. Example: first {T -> U*} and second {U -> int} give {U -> int, T
    // -> int*}. A key in both takes first's rewritten value; non-type values of first are not
    // carried over.
    mySubstitutions = new HashMap<OCTypeParameterSymbol, OCTypeArgument>(second.mySubstitutions);
    for (Map.Entry<OCTypeParameterSymbol, OCTypeArgument> pair : first.mySubstitutions.entrySet()) {
      OCTypeArgument value = pair.getValue();
      if (value instanceof OCType) {
        mySubstitutions.put(pair.getKey(), second.substitute((OCType)value));
      }
    }
  }

  @Override
  public boolean hasSubstitutionForName(@NotNull String name) {
    // Matches by name only, so any key whose symbol has that name counts; the search is linear in
    // the number of entries.
    for (OCTypeParameterSymbol symbol : mySubstitutions.keySet()) {
      if (name.equals(symbol.getName())) return true;
    }
    return false;
  }

  @Override
  protected boolean isDepends(final OCTypeSubstitution substitution) {
    // Every type-valued entry is examined until one of them depends on the given substitution.
    for (OCTypeArgument argument : mySubstitutions.values()) {
      if (argument instanceof OCType) {
        // Answers whether this type mentions something the given substitution would rewrite: a
        // parameter named in it, a struct it reports as dependent, or a reference type whose
        // attached substitution depends on it. Function types and wrappers recurse into their
        // parts; the other leaves answer false.
        if (((OCType)argument).<Boolean>accept(new OCTypeVisitor<Boolean>() {
          @Override
          public Boolean visitEllipsisReferenceType(OCEllipsisType type) {
            return false;
          }

          @Override
          public Boolean visitFunctionType(OCFunctionType type) {
            if (type.getReturnType().<Boolean>accept(this)) return true;
            for (OCType arg : type.getArgumentTypes()) {
              if (arg.<Boolean>accept(this)) return true;
            }
            return false;
          }

          @Override
          public Boolean visitMagicType(OCMagicType type) {
            return false;
          }

          @Override
          public Boolean visitObjectType(OCObjectType type) {
            return false;
          }

          @Override
          public Boolean visitArrayType(OCArrayType type) {
            return type.getRefType().<Boolean>accept(this);
          }

          @Override
          public Boolean visitPointerType(OCPointerType type) {
            return type.getRefType().<Boolean>accept(this);
          }

          @Override
          public Boolean visitBlockPointerType(OCBlockPointerType type) {
            return type.getRefType().<Boolean>accept(this);
          }

          @Override
          public Boolean visitCppReferenceType(OCCppReferenceType type) {
            return type.getRefType().<Boolean>accept(this);
          }

          @Override
          public Boolean visitIdType(OCIdType type) {
            return false;
          }

          @Override
          public Boolean visitIntType(OCIntType type) {
            return false;
          }

          @Override
          public Boolean visitRealType(OCRealType type) {
            return false;
          }

          @Override
          public Boolean visitReferenceType(OCReferenceType type) {
            return type.getSubstitution().isDepends(substitution);
          }

          @Override
          public Boolean visitStructType(OCStructType type) {
            return substitution.isDependentSymbol(type.getSymbol());
          }

          @Override
          public Boolean visitUnknownType(OCUnknownType type) {
            return false;
          }

          @Override
          public Boolean visitVoidType(OCVoidType type) {
            return false;
          }

          @Override
          public Boolean visitTypeParameterType(OCTypeParameterType type) {
            return substitution.hasSubstitutionForName(type.getName());
          }

          @Override
          public Boolean visitAutoType(OCAutoType type) {
            return false;
          }
        })) return true;
      }
    }
    return false;
  }

  @Override
  public OCType substitute(@NotNull OCType type) {
    // Compared by identity with ID; for that object the type comes back as given, without a walk.
    if (this != ID) {
      return type.transformType(new OCTypeSubstituteVisitor());
    }
    return type;
  }

  /**
   * Rewriting visitor: the leaf kinds overridden here come back as the same object, reference
   * types get this substitution attached, and type parameters are replaced from the map.
   */
  private class OCTypeSubstituteVisitor extends OCTypeCloneVisitor {
    public OCTypeSubstituteVisitor() {
      super(false);
    }

    @Override
    public OCType visitEllipsisReferenceType(OCEllipsisType type) {
      return type;
    }

    @Override
    public OCType visitMagicType(OCMagicType type) {
      return type;
    }

    @Override
    public OCType visitIdType(OCIdType type) {
      return type;
    }

    @Override
    public OCType visitIntType(OCIntType type) {
      return type;
    }

    @Override
    public OCType visitRealType(OCRealType type) {
      return type;
    }

    @Override
    public OCType visitReferenceType(OCReferenceType type) {
      // The substitution is not pushed into the referenced type here; the new reference type
      // carries this substitution with it.
      return new OCReferenceType(type, OCSimpleTypeSubstitution.this);
    }

    @Override
    public OCType visitTypeParameterType(OCTypeParameterType type) {
      // Looked up by symbol, unlike hasSubstitutionForName, which matches by name.
      OCTypeArgument arg = mySubstitutions.get(type.getSymbol());
      if (arg != null) {
        if (arg instanceof OCType) {
          if (arg instanceof OCReferenceType) {
            // A reference-type argument is rewrapped with this substitution attached, the same way
            // visitReferenceType does.
            OCReferenceType result = new OCReferenceType((OCReferenceType)arg, OCSimpleTypeSubstitution.this);
            return type.isConst() ? result.cloneWithConstModifier() : result;
          }
          // The parameter's const qualifier carries over to the replacement, so const T with T ->
          // int yields a const int.
          return type.isConst() ? ((OCType)arg).cloneWithConstModifier() : (OCType)arg;
        } else {
          // A non-type argument, such as a constant, becomes a magic type named by its canonical
          // name.
          return new OCMagicType(arg.getCanonicalName(true,null));
        }
      } else {
        return type;
      }
    }
  }

  @Override
  public OCTypeArgument getSubstitutionFor(@NotNull OCTypeParameterSymbol param) {
    return mySubstitutions.get(param);
  }

  /**
   * Instantiates a template symbol. With a null specialization it binds parameters by position;
   * otherwise it unifies the specialization's patterns with the arguments and adds each score into
   * specializationCount. Non-template symbols, and templates for which nothing was bound, are
   * returned unchanged.
   */
  public static OCSymbol applyArgumentsToTemplateSymbol
    (OCSymbol symbol, List<OCTypeArgument> arguments, List<OCTypeArgument> specialization, OCSymbolReference.Memoization resolver,
     @Nullable Ref<Integer> specializationCount) {
    HashMap<OCTypeParameterSymbol, OCTypeArgument> substitutionMap = new HashMap<OCTypeParameterSymbol, OCTypeArgument>();
    // The substitution holds substitutionMap itself, so the bindings put by the loops below are
    // the ones applied at the end.
    final OCSimpleTypeSubstitution substitution = new OCSimpleTypeSubstitution(substitutionMap);
    if (symbol instanceof OCTemplateSymbol) {
      OCTemplateSymbol origin = (OCTemplateSymbol)symbol;

      if (specialization == null) {
        List<OCTypeParameterSymbol> parameters = origin.getTemplateParameters();

        // Runs to the longer of the two lists; arguments past the last parameter are resolved but
        // never bound.
        for (int i = 0; i < parameters.size() || i < arguments.size(); ++i) {
          OCTypeArgument argument;

          // A parameter without an argument falls back to its default, or stays unbound if it has
          // none. Example: parameters [T, U = T*] with arguments [int] bind T -> int, and U's
          // default then becomes int* because the entries bound so far are applied to it.
          if (i < parameters.size() && i >= arguments.size()) {
            OCTypeParameterSymbol param = parameters.get(i);
            if (param.getDefaultValue() != null) {
              argument = param.getDefaultValue();
            } else {
              continue;
            }
            if (argument instanceof OCType)
              argument = substitutionMap.isEmpty() ? argument : new OCSimpleTypeSubstitution(substitution).substitute((OCType)argument);
          }
          else
            argument = arguments.get(i);

          if (argument instanceof OCType) {
            // Each type argument is resolved first; one that is still a reference type afterward
            // is treated as unknown.
            argument = ((OCType)argument).transformType(new OCTypeResolveVisitor(resolver));
            if (argument instanceof OCReferenceType) argument = OCUnknownType.INSTANCE;
          }

          if (i < parameters.size()) {
            OCTypeParameterSymbol param = parameters.get(i);

            if (argument instanceof OCType)
              argument = resolver.getSubstitution().substitute((OCType)argument);

            substitutionMap.put(param, argument);
          }
        }
      } else {
        // Pairs patterns and arguments only up to the shorter list. Both sides are resolved the
        // same way as in the positional branch, and unify stores the pattern's parameter bindings
        // into substitutionMap as it goes.
        for (int i = 0; i < specialization.size() && i < arguments.size(); ++i) {
          OCTypeArgument spec = specialization.get(i);
          if (spec instanceof OCType) {
            spec = ((OCType)spec).transformType(new OCTypeResolveVisitor(resolver));
          }
          if (spec instanceof OCReferenceType)
            spec = OCUnknownType.INSTANCE;
          OCTypeArgument argument = arguments.get(i);
          if (argument instanceof OCType) {
            argument = ((OCType)argument).transformType(new OCTypeResolveVisitor(resolver));
            if (argument instanceof OCReferenceType) argument = OCUnknownType.INSTANCE;
          }
          // Adds this argument's unification score to the caller's running total.
          // specializationCount is dereferenced without a check, so a caller passing a non-null
          // specialization must also pass a non-null Ref. A failed pair sets the total to
          // Integer.MIN_VALUE, so the total stays strongly negative.
          int score = unify(spec, argument, substitutionMap, resolver.isMatchQualifierMode());
          specializationCount.set(score == CAN_NOT_BE_UNIFIED ? CAN_NOT_BE_UNIFIED : specializationCount.get() + score);
        }
      }
      // With no bindings, the original symbol object is returned rather than a substituted one.
      if (substitutionMap.isEmpty()) {
        return (OCSymbol)origin;
      } else {
        return (OCSymbol)substitution.substitute((OCSymbol)origin);
      }
    }
    return symbol;
  }

  /**
   * Deduces the template parameters that the pattern (a function parameter's type) holds from the
   * argument's type, as a call deduces them, into the map; false where the two don't match.
   */
  public static boolean deduce(@NotNull OCType pattern, @NotNull OCType argument, @NotNull HashMap<OCTypeParameterSymbol, OCTypeArgument> map) {
    // Bindings made before a mismatch stay in map even when false is returned, because unify does
    // not roll them back.
    return unify(pattern, argument, map, false) != CAN_NOT_BE_UNIFIED;
  }

  /**
   * Matches a pattern against an argument, binding the pattern's parameters into substitutionMap
   * and returning a score or CAN_NOT_BE_UNIFIED. In matchQualifierMode nothing is bound: a pattern
   * parameter matches only another parameter, and a magic argument no longer excuses a mismatch.
   */
  private static int unify(OCTypeArgument specialization, OCTypeArgument argument,
                           final HashMap<OCTypeParameterSymbol, OCTypeArgument> substitutionMap, final boolean matchQualifierMode) {
    if (specialization instanceof OCConstantTypeArgument) {
      if (argument instanceof OCConstantTypeArgument) {
        // A constant pattern matches only an equal constant, for the full score; a magic type
        // argument is accepted with 0, and anything else fails.
        if (specialization.equals(argument)) return FULLY_UNIFIED;
        return CAN_NOT_BE_UNIFIED;
      } else if (argument instanceof OCType && ((OCType)argument).isMagic()) {
        return 0;
      }
      return CAN_NOT_BE_UNIFIED;
    }
    else if (specialization instanceof OCType) {
      // General rule for the visitor below: an argument that fails the concrete comparison causes
      // failure only when isNotMagicType holds; a magic or non-type argument is let through with
      // 0.
      return ((OCType)specialization).<Integer>accept(new OCTypeVisitor<Integer>() {
        @Override
        public Integer visitEllipsisReferenceType(OCEllipsisType type) {
          if (argument instanceof OCEllipsisType) return FULLY_UNIFIED;
          if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return 0;
        }

        @Override
        public Integer visitFunctionType(OCFunctionType type) {
          // Needs the same arity. The result is the sum of the return and parameter scores plus 1
          // for the function layer, and any failing part fails the whole match.
          int result = 0;
          if (argument instanceof OCFunctionType &&
              type.getArgumentTypes().size() == ((OCFunctionType)argument).getArgumentTypes().size()) {
            int ok = OCSimpleTypeSubstitution.unify(type.getReturnType(), ((OCFunctionType)argument).getReturnType(), substitutionMap,
                                                    matchQualifierMode);
            if (ok == CAN_NOT_BE_UNIFIED)
              return ok;
            result += ok;
            for (int i = 0; i < type.getArgumentTypes().size(); ++i) {
              ok = OCSimpleTypeSubstitution.unify(type.getArgumentTypes().get(i), ((OCFunctionType)argument).getArgumentTypes().get(i),
                                                  substitutionMap, matchQualifierMode);
              if (ok == CAN_NOT_BE_UNIFIED)
                return ok;
              result += ok;
            }
            ++result;
          }
          else if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return result;
        }

        @Override
        public Integer visitMagicType(OCMagicType type) {
          // These pattern kinds accept every argument with score 0 and bind nothing, as do the id,
          // reference, unknown and auto patterns below.
          return 0;
        }

        @Override
        public Integer visitObjectType(OCObjectType type) {
          return 0;
        }

        @Override
        public Integer visitArrayType(OCArrayType type) {
          // The isPointerToConst flags must agree before recursing into the element type; the
          // matched layer adds 1 to the inner score.
          if (argument instanceof OCArrayType && type.isPointerToConst() == ((OCArrayType)argument).isPointerToConst()) {
            int ok = OCSimpleTypeSubstitution.unify(type.getRefType(), ((OCArrayType)argument).getRefType(), substitutionMap,
                                                    matchQualifierMode);
            if (ok == CAN_NOT_BE_UNIFIED) return ok;
            return ok + 1;
          } else if (isNotMagicType()) {
            return CAN_NOT_BE_UNIFIED;
          }
          return 0;
        }

        @Override
        public Integer visitPointerType(OCPointerType type) {
          if (argument instanceof OCPointerType && type.isPointerToConst() == ((OCPointerType)argument).isPointerToConst()) {
            int ok = OCSimpleTypeSubstitution.unify(type.getRefType(), ((OCPointerType)argument).getRefType(), substitutionMap,
                                                    matchQualifierMode);
            if (ok == CAN_NOT_BE_UNIFIED) return ok;
            return ok + 1;
          } else if (isNotMagicType()) {
            return CAN_NOT_BE_UNIFIED;
          }
          return 0;
        }

        @Override
        public Integer visitBlockPointerType(OCBlockPointerType type) {
          // Block pointers compare no constness flag, unlike arrays, pointers and C++ references.
          if (argument instanceof OCBlockPointerType) {
            int ok =
              OCSimpleTypeSubstitution.unify(type.getRefType(), ((OCBlockPointerType)argument).getRefType(), substitutionMap,
                                             matchQualifierMode);
            if (ok == CAN_NOT_BE_UNIFIED) return ok;
            return ok + 1;
          } else if (isNotMagicType()) {
            return CAN_NOT_BE_UNIFIED;
          }
          return 0;
        }

        @Override
        public Integer visitCppReferenceType(OCCppReferenceType type) {
          if (argument instanceof OCCppReferenceType && type.isReferenceToConst() == ((OCCppReferenceType)argument).isReferenceToConst()) {
            int ok = OCSimpleTypeSubstitution.unify(type.getRefType(), ((OCCppReferenceType)argument).getRefType(), substitutionMap,
                                                    matchQualifierMode);
            if (ok == CAN_NOT_BE_UNIFIED) return ok;
            return ok + 1;
          } else if (isNotMagicType()) {
            return CAN_NOT_BE_UNIFIED;
          }
          return 0;
        }

        @Override
        public Integer visitIdType(OCIdType type) {
          return 0;
        }

        @Override
        public Integer visitIntType(OCIntType type) {
          // A concrete leaf needs an argument equal to it to get the full score.
          if (argument.equals(type)) return FULLY_UNIFIED;
          if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return 0;
        }

        @Override
        public Integer visitRealType(OCRealType type) {
          if (argument.equals(type)) return FULLY_UNIFIED;
          if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return 0;
        }

        @Override
        public Integer visitReferenceType(OCReferenceType type) {
          return 0;
        }

        @Override
        public Integer visitStructType(OCStructType type) {
          if (argument.equals(type)) return FULLY_UNIFIED;
          if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return 0;
        }

        @Override
        public Integer visitUnknownType(OCUnknownType type) {
          return 0;
        }

        @Override
        public Integer visitVoidType(OCVoidType type) {
          if (argument.equals(type)) return FULLY_UNIFIED;
          if (isNotMagicType()) return CAN_NOT_BE_UNIFIED;
          return 0;
        }

        private boolean isNotMagicType() {
          // In matchQualifierMode this is true for any type argument; otherwise only for types
          // that are not OCMagicType. Non-type arguments always give false, so they never cause a
          // mismatch here.
          return argument instanceof OCType && (matchQualifierMode || !(argument instanceof OCMagicType));
        }

        @Override
        public Integer visitTypeParameterType(OCTypeParameterType type) {
          if (matchQualifierMode) {
            // Qualifier mode only checks that a parameter faces a parameter.
            return (argument instanceof OCTypeParameterType) ? FULLY_UNIFIED : CAN_NOT_BE_UNIFIED;
          }
          OCTypeArgument old = substitutionMap.get(type.getSymbol());
          // Binds a free parameter, keeps an equal binding, and lets a magic argument overwrite an
          // earlier binding; a different concrete argument conflicts. Example: patterns [T, T]
          // against [int, float] bind T -> int and then fail on float. Binding scores 0, so
          // generic patterns rank below concrete ones.
          if (old == null || old.equals(argument) || (argument instanceof OCType && ((OCType)argument).isMagic())) {
            substitutionMap.put(type.getSymbol(), argument);
            return 0;
          } else {
            return CAN_NOT_BE_UNIFIED;
          }
        }

        @Override
        public Integer visitAutoType(OCAutoType type) {
          return 0;
        }
      });
    }
    // A pattern that is neither a constant nor a type matches with 0.
    return 0;
  }

  /**
   * Chooses which candidate symbols to instantiate for these arguments: the best-scoring
   * specialization, otherwise the primary templates, otherwise the predefinitions and non-struct
   * symbols. Each is instantiated through applyArgumentsToTemplateSymbol.
   */
  public static Collection<OCSymbol> resolveTemplateSpecialization
    (ArrayList<OCSymbol> symbols, List<OCTypeArgument> arguments, final OCSymbolReference.Memoization resolver) {
    ArrayList<OCSymbol> predefinitions = new ArrayList<OCSymbol>();
    ArrayList<OCStructSymbol> noneSpecialized = new ArrayList<OCStructSymbol>();
    ArrayList<OCStructSymbol> specialized = new ArrayList<OCStructSymbol>();

    // An argument that resolves to something magic, or to a struct type with several candidate
    // structs, makes the match dependent. In that case no single winner is picked: every
    // specialization that did not fail is kept, along with the primary templates. Non-type
    // arguments are skipped here.
    boolean dependentType = false;
    for (OCTypeArgument argument : arguments) {
      if (!(argument instanceof OCType)) continue;
      argument = ((OCType)argument).transformType(new OCTypeResolveVisitor(resolver));
      if (argument instanceof OCStructType) {
        if ((((OCStructType)argument).getStructs().size() > 1) || ((OCStructType)argument).isMagic(resolver)) {
          dependentType = true;
          break;
        }
      }
      else if (((OCType)argument).isMagic()) {
        dependentType = true;
        break;
      }
    }

    for (OCSymbol symbol : symbols) {
      if (symbol instanceof OCStructSymbol) {
        // Predefinitions and any non-struct symbol form the last-resort group, structs with a
        // template specialization are scored, and the remaining structs are primary templates.
        if (symbol.isPredefinition()) {
          predefinitions.add(symbol);
        } else if (((OCStructSymbol)symbol).getTemplateSpecialization() != null) {
          specialized.add((OCStructSymbol)symbol);
        } else {
          noneSpecialized.add((OCStructSymbol)symbol);
        }
      } else {
        predefinitions.add(symbol);
      }
    }

    ArrayList<OCSymbol> result = new ArrayList<OCSymbol>();

    if (!specialized.isEmpty()) {
      OCSymbol bestSpecialization = null;
      // Starting at 0 means a failed specialization, whose total is negative, never wins, while
      // one scoring 0 can. Because of >=, a later candidate replaces an earlier one on a tie.
      // Example: for int*, <T*> scores 1 and <int*> scores 101, so <int*> wins.
      int bestSpecializationCount = 0;
      for (OCStructSymbol symbol : specialized) {
        Ref<Integer> count = new Ref<Integer>(0);
        OCSymbol substituted = applyArgumentsToTemplateSymbol(symbol, arguments, symbol.getTemplateSpecialization(), resolver, count);

        if (!dependentType && count.get() >= bestSpecializationCount) {
          bestSpecialization = substituted;
          bestSpecializationCount = count.get();
        } else if (dependentType && count.get() >= 0) {
          result.add(substituted);
        }
      }
      if (!dependentType && bestSpecialization != null) {
        result.add(bestSpecialization);
      }
    }

    // Primary templates are instantiated when no specialization was chosen, and in the dependent
    // case they are added next to the kept specializations.
    if (result.isEmpty() || dependentType) {
      for (OCStructSymbol symbol : noneSpecialized) {
        OCSymbol substituted = applyArgumentsToTemplateSymbol(symbol, arguments, null, resolver, null);
        result.add(substituted);
      }
    }

    // Predefinitions are used only if neither specializations nor primary templates produced a
    // result.
    if (result.isEmpty()) {
      for (OCSymbol symbol : predefinitions) {
        OCSymbol substituted = applyArgumentsToTemplateSymbol(symbol, arguments, null, resolver, null);
        result.add(substituted);
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Two substitutions are equal when they have the same keys and, for each key, values that pass
    // OCTypeEqualityVisitor (when both are types) and also equals. A null value matches only a key
    // that is present with null, and a ClassCastException or NullPointerException during the
    // comparison counts as unequal.
    if (o == null || getClass() != o.getClass()) return false;

    OCSimpleTypeSubstitution that = (OCSimpleTypeSubstitution)o;
    
    if (mySubstitutions.size() != that.mySubstitutions.size()) return false;

    try {
      for (Iterator<Map.Entry<OCTypeParameterSymbol, OCTypeArgument>> i = mySubstitutions.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry<OCTypeParameterSymbol, OCTypeArgument> e = i.next();
        OCTypeParameterSymbol key = e.getKey();
        OCTypeArgument value = e.getValue();

        if (value == null) {
          if (that.mySubstitutions.get(key) == null && that.mySubstitutions.containsKey(key)) {
            continue;
          }
          else {
            return false;
          }
        }

        OCTypeArgument argument = that.mySubstitutions.get(key);
        
        if (value instanceof OCType && argument instanceof OCType) {
          if (!((OCType) value).accept(new OCTypeEqualityVisitor((OCType) argument, false, false, false, false))) return false;
        }

        if (!value.equals(argument)) return false;
      }
    }
    catch (ClassCastException unused) {
      return false;
    }
    catch (NullPointerException unused) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the map as a whole, in step with the per-entry check in equals.
    return mySubstitutions.hashCode();
  }

  private static final long serialVersionUID = 2200851707851846580L;
}
