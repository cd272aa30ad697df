/*
 * Shows a read-only settings page with the Xcode location and display version in a two-column
 * form, with a small hint line below. The values are read from Xcode each time createComponent
 * builds the page. Nothing can be edited, so isModified always reports false and apply, reset and
 * disposeUIResources do nothing.
 */
package com.jetbrains.cidr.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.Xcode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.cidr.OCBundle.message;

public class XcodeConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  @NotNull
  @Override
  public String getId() {
    // Fixed id under which the settings framework registers and looks up this page.
    return "XcodeSettings";
  }

  @Override
  public Runnable enableSearch(String option) {
    // Null means the page offers no action for highlighting a searched option.
    return null;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return OCBundle.message("xcode");
  }

  @Override
  public String getHelpTopic() {
    return null;
  }

  @Override
  public JComponent createComponent() {
    // Both values are read once per component, so a later Xcode change shows only when the page is
    // rebuilt.
    JTextField xcodePath = new JTextField(Xcode.getBaseFile().getPath());
    JTextField xcodeVersion = new JTextField(Xcode.getDisplayVersion());
    configField(xcodePath);
    configField(xcodeVersion);

    JPanel form = new JPanel(new GridBagLayout());
    // Column 0 holds right-anchored labels with 8 px padding. Column 1 holds left-anchored fields
    // that take all spare width (weightx 1); cells fill horizontally.
    GridBag gb = new GridBag()
      .setDefaultPaddingX(0, 8)
      .setDefaultPaddingY(0, 8)
      .setDefaultAnchor(0, GridBagConstraints.EAST)
      .setDefaultAnchor(1, GridBagConstraints.WEST)
      .setDefaultWeightX(1, 1.)
      .setDefaultFill(GridBagConstraints.HORIZONTAL);

    form.add(new JLabel(message("settings.xcode.path")), gb.nextLine().next());
    form.add(xcodePath, gb.next());

    form.add(new JLabel(message("settings.xcode.version")), gb.nextLine().next());
    form.add(xcodeVersion, gb.next());

    // The hint spans the whole row and gets a top inset of 10 to set it apart from the fields
    // above.
    form.add(new JBLabel(OCBundle.message_settings_xcode_hint(), UIUtil.ComponentStyle.SMALL),
             gb.nextLine().insets(10, 0, -1, -1).coverLine());

    JPanel result = new JPanel(new BorderLayout());
    // Placing the form at NORTH keeps it at its preferred height at the top instead of stretching
    // it over the page.
    result.add(form, BorderLayout.NORTH);
    return result;
  }

  /**
   * Makes a text field look like a plain label, while its text can still be selected and copied,
   * unlike a JLabel.
   */
  private static void configField(JTextField label) {
    label.setEditable(false);
    label.setOpaque(false);
    label.setBorder(null);
    label.setBackground(null);
  }

  @Override
  public boolean isModified() {
    // The page only displays values, so there is never anything to apply.
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
  }

  @Override
  public void reset() {
  }

  @Override
  public void disposeUIResources() {
  }
}
