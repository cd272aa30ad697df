package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.GridBag;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.objc.lang.OCLanguage;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCDebuggerSettingsConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  private static final Object DRIVER_KEY = DebuggerBackend.class.getSimpleName();
  private JPanel myRoot;
  private JPanel debuggerPanel;
  private List<JRadioButton> debuggerBackendButtons;

  @NotNull
  private final OCDebuggerSettings mySetting;
  private JCheckBox myEnableRenderersCheckBox;
  private JCheckBox myEnableCocoaRenderersCheckBox;
  private JCheckBox myEnableSTLRenderersCheckBox;
  private JCheckBox myShowAddressesCheckBox;

  public OCDebuggerSettingsConfigurable(@NotNull final OCDebuggerSettings setting) {
    mySetting = setting;
    $$$setupUI$$$();

    myEnableRenderersCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateControls();
      }
    });
  }

  private void updateControls() {
    boolean selected = myEnableRenderersCheckBox.isSelected();
    myEnableCocoaRenderersCheckBox.setEnabled(selected);
    myEnableSTLRenderersCheckBox.setEnabled(selected);
  }

  @Override
  @NotNull
  public String getId() {
    return "Debugger." + OCLanguage.getInstance().getID();
  }

  @Override
  @Nls
  public String getDisplayName() {
    return OCLanguage.getInstance().getDisplayName();
  }

  @Override
  public String getHelpTopic() {
    return null;
  }

  @Override
  public Runnable enableSearch(String option) {
    return null;
  }

  @Override
  public JComponent createComponent() {
    return myRoot;
  }

  private void createUIComponents() {
    debuggerBackendButtons = new ArrayList<JRadioButton>();

    debuggerPanel = new JPanel(new GridBagLayout());

    GridBag g = new GridBag()
      .setDefaultInsets(0, 0, 10, 0);

    JLabel debuggerLabel = new JLabel(OCBundle.message("run.configuration.debugger") + ":");
    debuggerPanel.add(debuggerLabel, g.nextLine().next().fillCellHorizontally());

    ButtonGroup group = new ButtonGroup();
    for (DebuggerBackend eachBackend : DebuggerBackend.values()) {
      final boolean _disabled = (eachBackend == DebuggerBackend.LLDB) && !DebuggerBackend.canSelectLLDB();
      String name = eachBackend.getName();
      if (_disabled) {
        name += " " + OCBundle.message("build.configuration.dialog.lldbNotAvailableHint");
      }
      final JRadioButton button = new JRadioButton(name);
      button.setEnabled(!_disabled);
      button.putClientProperty(DRIVER_KEY, eachBackend);
      group.add(button);
      debuggerPanel.add(button, g.next().weightx(0));
      debuggerBackendButtons.add(button);
    }

    debuggerPanel.add(Box.createGlue(), g.next().weightx(1).fillCellHorizontally());
  }


  @Override
  public void disposeUIResources() {

  }

  @Override
  public boolean isModified() {
    return mySetting.getDebugger() != getSelectedDebugger()
           || (mySetting.RENDERERS_ENABLED != myEnableRenderersCheckBox.isSelected())
           || (mySetting.COCOA_RENDERERS_ENABLED != myEnableCocoaRenderersCheckBox.isSelected())
           || (mySetting.STL_RENDERERS_ENABLED != myEnableSTLRenderersCheckBox.isSelected())
           || (mySetting.SHOW_ADDRESSES != myShowAddressesCheckBox.isSelected());
  }

  @Override
  public void apply() throws ConfigurationException {
    mySetting.setDebugger(getSelectedDebugger());
    mySetting.RENDERERS_ENABLED = myEnableRenderersCheckBox.isSelected();
    mySetting.COCOA_RENDERERS_ENABLED = myEnableCocoaRenderersCheckBox.isSelected();
    mySetting.STL_RENDERERS_ENABLED = myEnableSTLRenderersCheckBox.isSelected();
    mySetting.SHOW_ADDRESSES = myShowAddressesCheckBox.isSelected();
  }

  @Override
  public void reset() {
    setSelectedDebugger(mySetting.getDebugger().getAvailable());
    myEnableRenderersCheckBox.setSelected(mySetting.RENDERERS_ENABLED);
    myEnableCocoaRenderersCheckBox.setSelected(mySetting.COCOA_RENDERERS_ENABLED);
    myEnableSTLRenderersCheckBox.setSelected(mySetting.STL_RENDERERS_ENABLED);
    myShowAddressesCheckBox.setSelected(mySetting.SHOW_ADDRESSES);
    updateControls();
  }

  @NotNull
  private DebuggerBackend getSelectedDebugger() {
    if (DebuggerBackend.canSelectLLDB()) {
      for (JRadioButton eachButton : debuggerBackendButtons) {
        if (eachButton.isSelected()) {
          return (DebuggerBackend)eachButton.getClientProperty(DRIVER_KEY);
        }
      }
    }

    return mySetting.getDebugger();
  }

  private void setSelectedDebugger(@Nullable DebuggerBackend debugger) {
    for (JRadioButton eachButton : debuggerBackendButtons) {
      if (debugger == eachButton.getClientProperty(DRIVER_KEY)) {
        eachButton.setSelected(true);
        break;
      }
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myRoot = new JPanel();
    myRoot.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JCheckBox checkBox1 = new JCheckBox();
    myEnableRenderersCheckBox = checkBox1;
    loadButtonText(checkBox1, ResourceBundle.getBundle("com.jetbrains.cidr.OCBundle").getString("debug.settings.enableValueRenderers.checkbox"));
    myRoot.add(checkBox1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myRoot.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                            1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JCheckBox checkBox2 = new JCheckBox();
    myShowAddressesCheckBox = checkBox2;
    loadButtonText(checkBox2, ResourceBundle.getBundle("com.jetbrains.cidr.OCBundle").getString("debug.settings.shodAddresses.checkbox"));
    myRoot.add(checkBox2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox checkBox3 = new JCheckBox();
    myEnableCocoaRenderersCheckBox = checkBox3;
    loadButtonText(checkBox3, ResourceBundle.getBundle("com.jetbrains.cidr.OCBundle").getString("debug.settings.enableCocoaRenderers.checkbox"));
    myRoot.add(checkBox3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                              null, 1));
    final JCheckBox checkBox4 = new JCheckBox();
    myEnableSTLRenderersCheckBox = checkBox4;
    loadButtonText(checkBox4, ResourceBundle.getBundle("com.jetbrains.cidr.OCBundle").getString("debug.settings.enableSTLRenderers.checkbox"));
    myRoot.add(checkBox4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myRoot.add(debuggerPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                  null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myRoot;
  }

  /**
   * Load text for labels and buttons.
   * <p/>
   * Note: if text contains '&' character then one symbol after it is considered as mnemonics and
   * button's mnemonics is set to that symbol and '&' is removed from the text.
   *
   * @param component component which text is being processed
   * @param text      new text
   */
  private void loadButtonText(final AbstractButton component, final String text) {
    final StringBuffer plainText = new StringBuffer();
    int mnemonicIndex = -1;
    boolean hasMnemonic = false;
    char mnemonic = 0;

    loop:
    for (int i = 0; i < text.length(); i++) {
      final char ch = text.charAt(i);
      switch (ch) {
        case '&':
          i++;
          if (i == text.length()) {
            break loop;
          }
          if (!hasMnemonic && text.charAt(i) != '&') {
            hasMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = plainText.length();
          }
          break;
      }
      plainText.append(text.charAt(i));
    }
    component.setText(plainText.toString());
    if (hasMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }


}
