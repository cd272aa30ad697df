// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public interface ListItemDescriptor {
  String getTextFor(Object value);

  String getTooltipFor(Object value);

  Icon getIconFor(Object value);

  boolean hasSeparatorAboveOf(Object value);

  String getCaptionAboveOf(Object value);
}
