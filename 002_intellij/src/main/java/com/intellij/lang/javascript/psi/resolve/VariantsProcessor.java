package com.intellij.lang.javascript.psi.resolve;

/**
 * What the completion variants of a place are ranked by.
 */
public class VariantsProcessor {
  /**
   * The rank of a variant: one with the name of the parameter the completed argument is passed to
   * first, then the members of the class the place is in, then the locals, those of the innermost
   * function first, then the rest.
   */
  public static class LookupPriority {
    /**
     * 0 for the locals of the innermost function, 1 and 2 for those of the functions around it, 3
     * for the members of the place's class, -1 for none of these (globals, libraries).
     */
    public int localNestingLevel = -1;
    /** Whether the variant has the name of the parameter the argument being completed is passed to. */
    public boolean matchesReferencedParameterName;

    /** The priority of the lookup item: the greater comes first. */
    public int getValue() {
      // Worked values: level 3 gives 4; levels 0, 1 and 2 give 3, 2 and 1; -1 gives 0. A level
      // above 3 would give less than 0. A parameter-name match adds 5, which outranks any
      // locality: a match at level 0 scores 8.
      int locality = localNestingLevel == 3 ? 4 : localNestingLevel >= 0 ? 3 - localNestingLevel : 0;
      return (matchesReferencedParameterName ? 5 : 0) + locality;
    }
  }
}
