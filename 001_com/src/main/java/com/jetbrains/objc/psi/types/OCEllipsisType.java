package com.jetbrains.objc.psi.types;

/**
 * The type of the "..." that ends the parameters of a variadic function: any arguments may stand
 * there.
 */
public class OCEllipsisType extends OCMagicType {
  private static final long serialVersionUID = -2609437160930178874L;

  public static final OCEllipsisType INSTANCE = new OCEllipsisType();
}
