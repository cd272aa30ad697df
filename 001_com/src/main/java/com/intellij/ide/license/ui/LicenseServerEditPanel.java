/*
 * Lets the user enter a license server address: init fills the field from the stored server data
 * and re-checks it on each edit, and going on stores the trimmed address in the source as a fresh
 * server entry.
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.impl.LicenseServerSource;
import com.intellij.ide.license.impl.ServerLicenseData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * The choice to take a license from a license server at the address the user enters.
 */
public class LicenseServerEditPanel extends BaseLicenseDataEdit<LicenseServerSource> {
  private final JRadioButton myTypeSelector = new JRadioButton("License server");
  private final JTextField myServerUrl = new JTextField(30);
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public LicenseServerEditPanel(LicenseServerSource licenseSource, LicenseDataEditPanel panel) {
    super(licenseSource, panel);
    myPanel.add(myTypeSelector, BorderLayout.NORTH);
    myPanel.add(new JLabel("Server address:"), BorderLayout.WEST);
    myPanel.add(myServerUrl, BorderLayout.CENTER);
  }

  public void init() {
    super.init();
    // Done before the document listener is added, so filling the field here does not touch the OK
    // button.
    restoreLicenseData();
    if (licenseSource.getLicense() != null) {
      myServerUrl.setText(((ServerLicenseData)licenseSource.getLicense()).getServerUrl());
    }
    myServerUrl.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        // Each edit recomputes from the new text whether OK is enabled.
        enabledControls();
      }
    });
  }

  protected void disableControls() {
    myServerUrl.setEnabled(false);
  }

  protected void enabledControls() {
    myServerUrl.setEnabled(true);
    // Blank or whitespace-only text, such as "  ", leaves OK disabled.
    if (StringUtil.isEmpty(myServerUrl.getText().trim())) {
      panel.disableOkAction();
    }
    else {
      panel.enableOkAction();
    }
  }

  public JRadioButton getTypeSelector() {
    return myTypeSelector;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public LicenseSource getLicenseSourceToProceed() {
    String url = myServerUrl.getText().trim();
    // A blank address returns null, which keeps the license screen open.
    if (StringUtil.isEmpty(url)) return null;
    licenseSource.setServerUrl(url);
    return licenseSource;
  }
}
