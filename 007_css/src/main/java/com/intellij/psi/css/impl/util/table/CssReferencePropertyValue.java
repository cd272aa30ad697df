/*
 * Acts as an OR group whose children are borrowed from another property's value, found through the
 * name given to setRefName. The referenced descriptor is looked up on the first getChildren call
 * and cached, so the name must be set before then, and getRefDescriptor returns null until that
 * lookup.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CssReferencePropertyValue extends CssPropertyValueImpl {
  private CssPropertyDescriptor myRefDescriptor;

  public CssReferencePropertyValue() {
    super(CssTableValue.Type.OR);
  }

  @NotNull
  private CssPropertyValue getReferencedValue() {
    if (myRefDescriptor == null) {
      final String refName = getRefName();
      assert refName != null;

      myRefDescriptor = CssElementDescriptorFactory.getDescriptor(refName);
      assert myRefDescriptor != null : "descriptor for: \"" + refName + "\" wasn't found!";
    }

    final CssPropertyValue value = myRefDescriptor.getValue();

    assert value != null;

    return value;
  }

  @Override
  public List<CssPropertyValue> getChildren() {
    return getReferencedValue().getChildren();
  }

  public CssPropertyDescriptor getRefDescriptor() {
    return myRefDescriptor;
  }
}
