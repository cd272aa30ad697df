/*
 * Holds the shared rules for key-value coding references. It keeps a table of the selectors whose
 * argument is a key or a key path, and checks that a literal sits in that argument. It also
 * converts a pointer type to its class symbol and filters out keys that should not get a
 * reference. The filter and its helpers walk a class's superclass chain by name, comparing each
 * name against fixed lists of excluded classes and excluded class/key pairs. All members are
 * static and the private constructor prevents instances.
 */
package com.jetbrains.objc.lang.references.kvc;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KVCUtil {

  public static boolean isValidKeyForReferring(@NotNull String key) {
    return !key.contains("@");
  }

  /**
   * A key qualifies only when it passes isValidKeyForReferring, the class is known, and its type
   * does not resolve to a pointer to id. Neither the class nor any superclass may be named in
   * EXCLUDED_CLASSES. Finally, each excluded pair whose key equals this key rejects the class if
   * it is that pair's class or a descendant of it.
   */
  public static boolean isValidPairForReferring(@Nullable OCClassSymbol aClass, @NotNull String key,
                                                @NotNull OCFile context) {
    if (!isValidKeyForReferring(key))
      return false;
    if (aClass == null) {
      return false;
    }
    OCType type = aClass.getType();
    if (type.resolve(context).isPointerToID()) {
      return false;
    }

    if (classIsKindOfClasses(EXCLUDED_CLASSES, aClass, context)) {
      return false;
    }
    // EXCLUDED_PAIRS is read two entries at a time: the even index holds the class name and the
    // following odd index holds the key, so its length must stay even.
    for (int i = 0; i < EXCLUDED_PAIRS.length; i += 2) {
      String forbiddenClass = EXCLUDED_PAIRS[i];
      String forbiddenKey = EXCLUDED_PAIRS[i + 1];
      if (forbiddenKey.equals(key)) {
        if (!checkClassPair(aClass, forbiddenClass, context))
          return false;
      }
    }
    return true;
  }

  /**
   * True when the class is neither the forbidden class nor a descendant of it.
   */
  private static boolean checkClassPair(OCClassSymbol aClass, String forbiddenClass, OCFile context) {
    return !classIsKindOfClasses(new String[]{forbiddenClass}, aClass, context);

  }

  /**
   * One table row: the selector text, whether its key argument is a single key or a dotted path,
   * and the zero-based position of that argument.
   */
  private static class KVCMethod {
    private String myMessageSelector;
    private KVCType myType;
    private int myArgumentIndex;

    public String getMessageSelector() {
      return myMessageSelector;
    }

    public KVCType getType() {
      return myType;
    }

    public int getArgumentIndex() {
      return myArgumentIndex;
    }

    private KVCMethod(String messageSelector, KVCType type, int argumentIndex) {
      myMessageSelector = messageSelector;
      myType = type;
      myArgumentIndex = argumentIndex;
    }
  }

  /**
   * Both the selector and the kind must match; otherwise null is returned.
   */
  @Nullable
  private static KVCMethod getKVCMethod(String selector, KVCType type) {
    for (KVCMethod kvcMethod : KVC_METHODS) {
      if (kvcMethod.getMessageSelector().equals(selector) && kvcMethod.getType() == type) {
        return kvcMethod;
      }
    }
    return null;
  }

  /**
   * Takes the argument index from the first table row with this selector, ignoring its kind. For
   * "setValue:forKey:" the index is 1, so only a literal that is the second argument matches. An
   * unknown selector leaves the index at -1, which no argument position equals, so the result is
   * false.
   */
  public static boolean isLiteralOnRightPlace(@NotNull OCLiteralExpression literal, @NotNull OCSendMessageExpression sendMessageExpression) {
    int index = -1;
    String selector = sendMessageExpression.getMessageSelector();
    for (KVCMethod method : KVC_METHODS) {
      if (method.getMessageSelector().equals(selector)) {
        index = method.getArgumentIndex();
        break;
      }
    }

    int i = 0;
    for (OCMessageArgument argument : sendMessageExpression.getArguments()) {
      // Compared by identity, so the literal must be that argument's own expression object.
      if (argument.getArgumentExpression() == literal && i == index)
        return true;
      ++i;
    }
    return false;
  }

  private KVCUtil() {
  }

  /**
   * Row order matters for isLiteralOnRightPlace, which stops at the first row with a matching
   * selector.
   */
  static KVCMethod[] KVC_METHODS = new KVCMethod[]{
    new KVCMethod("valueForKey:", KVCType.KEY, 0),
    new KVCMethod("valueForKeyPath:", KVCType.KEY_PATH, 0),
    new KVCMethod("mutableArrayValueForKey:", KVCType.KEY, 0),
    new KVCMethod("mutableArrayValueForKeyPath:", KVCType.KEY_PATH, 0),
    new KVCMethod("mutableSetValueForKey:", KVCType.KEY, 0),
    new KVCMethod("mutableSetValueForKeyPath:", KVCType.KEY_PATH, 0),
    new KVCMethod("setValue:forKeyPath:", KVCType.KEY_PATH, 1),
    new KVCMethod("setNilValueForKey:", KVCType.KEY, 0),
    new KVCMethod("setValue:forKey:", KVCType.KEY, 1),
    new KVCMethod("addObserver:forKeyPath:options:context:", KVCType.KEY_PATH, 1),
    new KVCMethod("removeObserver:forKeyPath:", KVCType.KEY_PATH, 1),
    new KVCMethod("willChangeValueForKey:", KVCType.KEY, 0),
    new KVCMethod("didChangeValueForKey:", KVCType.KEY, 0),
    new KVCMethod("willChange:valuesAtIndexes:forKey:", KVCType.KEY, 2),
    new KVCMethod("didChange:valuesAtIndexes:forKey:", KVCType.KEY, 2),
    new KVCMethod("willChangeValueForKey:withSetMutation:usingObjects:", KVCType.KEY, 0),
    new KVCMethod("didChangeValueForKey:withSetMutation:usingObjects:", KVCType.KEY, 0)
  };
  private final static String[] EXCLUDED_CLASSES = {"NSDictionary", "NSArray", "NSUserDefaults", "NSManagedObject"};
  private final static String[] EXCLUDED_PAIRS = {"NSManagedObject", "timeStamp"};

  /**
   * The class type is resolved in the given file first; a type that does not resolve to an object
   * type never matches.
   */
  private static boolean classIsKindOfClasses(final String[] classNames,
                                              final OCClassSymbol classSymbol, OCFile context) {
    OCType declarations = classSymbol.getType().resolve(context);
    return declarations instanceof OCObjectType && findAncestorOfClass((OCObjectType)declarations, classNames, context) != null;
  }

  /**
   * Checks the type's own name, then recurses through getSuperType until a name in classNames is
   * found or the chain ends with null.
   */
  @Nullable
  private static OCObjectType findAncestorOfClass(@NotNull OCObjectType decl,
                                                       @NotNull String[] classNames, @Nullable PsiElement context) {
    String currentClassName = decl.getName(context);
    for (String string : classNames) {
      if (string.equals(currentClassName)) {
        return decl;
      }
    }
    OCObjectType superDeclaration = decl.getSuperType();
    if (superDeclaration != null) {
      return findAncestorOfClass(superDeclaration, classNames, context);
    }
    return null;
  }

  public enum KVCType {
    KEY, KEY_PATH;
  }

  public static boolean isKVCMethod(String messageSelector, KVCType type) {
    return getKVCMethod(messageSelector, type) != null;
  }

  /**
   * Only a pointer whose target resolves to an object type gives a class symbol; a null type, a
   * non-pointer, or a pointer to anything else gives null.
   */
  @Nullable
  public static OCClassSymbol getReceiverClass(OCType receiverType, OCFile file) {
    if (receiverType instanceof OCPointerType) {
      OCType refType = ((OCPointerType)receiverType).getRefType();
      OCType type = refType.resolve(file);
      if (type instanceof OCObjectType) {
        OCObjectType objectDeclaration = (OCObjectType)type;
        return objectDeclaration.getClassSymbol();
      }
    }
    return null;
  }
}
