// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Shows each list item as its descriptor gives it (text, icon, tool tip), under a separator with
// the descriptor's caption where it asks for one.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListItemDescriptor;
import com.intellij.ui.SeparatorWithText;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class GroupedItemsListRenderer implements ListCellRenderer {
  protected final ListItemDescriptor myDescriptor;
  protected final SeparatorWithText mySeparatorComponent = new SeparatorWithText();
  protected JLabel myTextLabel;
  private JComponent myComponent;
  private JComponent myItemComponent;

  public GroupedItemsListRenderer(ListItemDescriptor descriptor) {
    myDescriptor = descriptor;
  }

  protected JComponent createItemComponent() {
    myTextLabel = new JLabel();
    myTextLabel.setOpaque(true);
    JPanel result = new JPanel(new BorderLayout());
    result.add(myTextLabel, BorderLayout.CENTER);
    return result;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if (myComponent == null) {
      myItemComponent = createItemComponent();
      myComponent = new JPanel(new BorderLayout());
      myComponent.add(mySeparatorComponent, BorderLayout.NORTH);
      myComponent.add(myItemComponent, BorderLayout.CENTER);
    }
    myTextLabel.setText(myDescriptor.getTextFor(value));
    myTextLabel.setIcon(myDescriptor.getIconFor(value));
    myTextLabel.setToolTipText(myDescriptor.getTooltipFor(value));
    myTextLabel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    myTextLabel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    myItemComponent.setBackground(myTextLabel.getBackground());
    // The separator stands above the first item of a group in the list, not on a combo box's shown value.
    mySeparatorComponent.setVisible(index >= 0 && myDescriptor.hasSeparatorAboveOf(value));
    mySeparatorComponent.setCaption(myDescriptor.getCaptionAboveOf(value));
    customizeComponent(list, value, isSelected);
    return myComponent;
  }

  protected void customizeComponent(JList list, Object value, boolean isSelected) {
  }
}
