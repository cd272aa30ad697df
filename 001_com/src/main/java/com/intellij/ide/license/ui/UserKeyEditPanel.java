/*
 * Provides a panel where the user types a user name and a license key. The panel checks them as
 * they are typed, shows a status message and turns the dialog's OK action on or off. The
 * constructor builds the Swing form. init() then fills the fields from the license the file source
 * already holds and attaches one document listener to both text areas. Each edit copies the
 * trimmed text into a UserEntrySource, which builds and validates a license. When the dialog
 * proceeds, getLicenseSourceToProceed validates again and stores the result in the file source.
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.impl.FileLicenseSource;
import com.intellij.ide.license.impl.LicenseExpiredException;
import com.intellij.ide.license.impl.LicenseNeedUpgradeException;
import com.intellij.ide.license.impl.UserEntrySource;
import com.intellij.ide.license.impl.ValidationFailedException;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.MaintenanceDueAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserKeyEditPanel extends BaseLicenseDataEdit<FileLicenseSource> {

  private JTextArea licenseKeyArea;
  private JLabel licenseStatus;
  private JRadioButton dataType;
  private JPanel mainPanel;
  private JTextArea nameField;
  private JBScrollPane licenseKeyScroll;
  private JButton myBuyNowButton;

  /**
   * Assigned only in init(), so updateStatusMessages and getLicenseSourceToProceed depend on
   * init() having run first.
   */
  private UserEntrySource entrySource;
  /**
   * Number of rows for the key area, never below 1. A value of 1 also makes init() force the key
   * area into single-line entry.
   */
  private int licenseKeyLines;

  public UserKeyEditPanel(@NotNull FileLicenseSource licenseSource, LicenseDataEditPanel panel, int licenseKeyLines, final String purchaseUrl) {
    super(licenseSource, panel);
    // The form has to be built first because myBuyNowButton, used just below, is created there.
    $$$setupUI$$$();
    // Non-positive values are raised to 1: 0 or -3 becomes 1, while 7 stays 7.
    this.licenseKeyLines = licenseKeyLines>0?licenseKeyLines:1;
    // With no purchase URL the Buy Now button is hidden, so it never shows without an action.
    if (purchaseUrl == null) {
      myBuyNowButton.setVisible(false);
    } else {
      myBuyNowButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          BrowserUtil.launchBrowser(purchaseUrl);
        }
      });
    }
  }

  /**
   * Seeds a new entry source with the name and key of the given license when there is one, then
   * copies the source's values into both fields so the form starts matching the source.
   */
  private UserEntrySource createEntrySource(@Nullable LicenseData license) {
    UserEntrySource source = new UserEntrySource(licenseSource.getFactory());
    if (license != null) {
      source.setUserName(license.getUserName());
      source.setKey(license.getKey());
    }
    nameField.setText(source.getUserName());
    licenseKeyArea.setText(source.getKey());
    return source;
  }

  /**
   * A non-null license enables OK. A null result (blank name or key) or any caught validation
   * exception disables it and sets the status text to match.
   */
  private void updateStatusMessages() {
    try {
      LicenseData license = updatedLicense();
      licenseStatus.setText(describeLicense(license));
      if (license == null) {
        panel.disableOkAction();
      } else {
        panel.enableOkAction();
      }
    }
    catch (LicenseNeedUpgradeException e) {
      licenseStatus.setText("This license is not compatible with current product version");
      panel.disableOkAction();
    }
    catch (LicenseExpiredException e) {
      licenseStatus.setText("This license is expired");
      panel.disableOkAction();
    }
    catch (ValidationFailedException e) {
      // describeLicense(null) gives the same two-space text that an invalid license gets, which
      // blanks the message.
      licenseStatus.setText(describeLicense(null));
      panel.disableOkAction();
    }
  }

  /**
   * Blank input returns null before create/validate are reached. Otherwise the source builds and
   * validates the license and throws if validation fails.
   */
  @Nullable
  private LicenseData updatedLicense() throws ValidationFailedException {
    if (StringUtil.isEmpty(entrySource.getKey()) || StringUtil.isEmpty(entrySource.getUserName())) return null;
    entrySource.create();
    entrySource.validate();
    return entrySource.getLicense();
  }

  /**
   * The first branch applies only when the license will expire and its expiry date is still in the
   * future. A license with willExpire true but an expiry date of yesterday falls through and is
   * described as maintenance-aware or perpetual.
   */
  private String describeLicense(@Nullable LicenseData license) {
    if (license == null || !license.isValid()) return "  ";
    if (license.willExpire() && license.getExpirationDate() != null && license.getExpirationDate().after(new Date())) {
      return IdeBundle.message("license.panel.expirable.license.description", license.getExpirationDate());
    } else if (license instanceof MaintenanceDueAware) {
      return IdeBundle.message("license.panel.maintenance.aware.license.description", ((MaintenanceDueAware) license).getMaintenanceDueDate());
    } else {
      return IdeBundle.message("license.panel.perpetual.license.description");
    }
  }

  @Override
  public void init() {
    super.init();
    restoreLicenseData();
    // The name field is always single-line. The key area is single-line only when licenseKeyLines
    // is 1.
    LicenseEntryUtil.setSingleLine(nameField);
    if (licenseKeyLines==1)
      LicenseEntryUtil.setSingleLine(licenseKeyArea);
    LicenseEntryUtil.fixFocusTraversal(nameField);
    LicenseEntryUtil.fixFocusTraversal(licenseKeyArea);
    licenseKeyArea.setRows(licenseKeyLines);
    licenseKeyArea.setVisible(true);
    licenseKeyScroll.setVisible(true);
    LicenseEntryUtil.installCutCopyPasteKeyStrokes(licenseKeyArea);
    LicenseEntryUtil.installCutCopyPasteKeyStrokes(nameField);
    // Runs before the listener is attached, so filling the fields here does not start a validation
    // with a half-updated source.
    entrySource = createEntrySource(licenseSource.getLicense());
    // Both documents share one listener. A change in either field re-reads both fields, trimmed,
    // so the source always holds the current pair; for example " abc " is stored as "abc".
    DocumentListener listener = new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        try {
          entrySource.setUserName(nameField.getDocument().getText(0, nameField.getDocument().getLength()).trim());
          entrySource.setKey(licenseKeyArea.getDocument().getText(0, licenseKeyArea.getDocument().getLength()).trim());
          updateStatusMessages();
        }
        catch (BadLocationException ignored) {
        }
      }
    };
    nameField.getDocument().addDocumentListener(listener);
    licenseKeyArea.getDocument().addDocumentListener(listener);
    // An initial pass makes the status and OK state reflect the restored license before any
    // typing.
    updateStatusMessages();
  }

  @Override
  protected void disableControls() {
    super.disableControls();
    nameField.setEditable(false);
    nameField.setEnabled(false);
    licenseKeyArea.setEnabled(false);
    licenseKeyArea.setEditable(false);
    // The status is blanked while the fields are locked. enabledControls recomputes it.
    licenseStatus.setText("  ");
  }

  @Override
  protected void enabledControls() {
    super.enabledControls();
    nameField.setEditable(true);
    nameField.setEnabled(true);
    licenseKeyArea.setEnabled(true);
    licenseKeyArea.setEditable(true);
    nameField.requestFocus();
    // Recomputes the message that disableControls blanked, and sets OK again from the current
    // input.
    updateStatusMessages();
  }


  @Override
  public JRadioButton getTypeSelector() {
    return dataType;
  }

  @Override
  public JPanel getPanel() {
    return mainPanel;
  }

  /**
   * Validates the current input again, marks the license as entered by the user and keeps the
   * accepted flag of the previously stored license (false when there is none). The license is then
   * stored in the file source. Returns null on blank input or failed validation.
   */
  @Override
  @Nullable
  public LicenseSource getLicenseSourceToProceed() {
    try {
      LicenseData license = updatedLicense();
      if (license == null) return null;
      license.setFromUser(true);
      LicenseData prevLicense = licenseSource.getLicense();
      license.setAccepted(prevLicense != null && prevLicense.isAccepted());
      licenseSource.create(license);
      return licenseSource;
    }
    catch (ValidationFailedException e) {
      return null;
    }
  }

  /**
   * Builds the form's components and layout.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    // Seven rows by two columns. Row 0 holds the radio button and Buy Now; the rows below hold the
    // name label, name field, key label, key area and status, and a spacer in the last row takes
    // the leftover height.
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayoutManager(7, 2, new Insets(10, 0, 0, 0), -1, -1, false, false));
    dataType = new JRadioButton();
    dataType.setText("Enter license data");
    mainPanel.add(dataType, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label1 = new JLabel();
    label1.setText("User name:");
    mainPanel.add(label1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    final JLabel label2 = new JLabel();
    label2.setText("License Key:");
    mainPanel.add(label2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    licenseKeyScroll = new JBScrollPane();
    licenseKeyScroll.setHorizontalScrollBarPolicy(31);
    licenseKeyScroll.setVerticalScrollBarPolicy(20);
    // A preferred width of 500 with height -1 leaves the height to the component.
    mainPanel.add(licenseKeyScroll, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(500, -1), null, null, 3));
    licenseKeyArea = new JTextArea();
    licenseKeyArea.setColumns(30);
    licenseKeyArea.setFont(UIManager.getFont("TextField.font"));
    licenseKeyArea.setRows(1);
    licenseKeyScroll.setViewportView(licenseKeyArea);
    licenseStatus = new JLabel();
    // Placeholder text only; init() replaces it through updateStatusMessages.
    licenseStatus.setText("Label");
    mainPanel.add(licenseStatus, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
    final Spacer spacer1 = new Spacer();
    mainPanel.add(spacer1, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    scrollPane1.setHorizontalScrollBarPolicy(31);
    scrollPane1.setVerticalScrollBarPolicy(21);
    mainPanel.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 3));
    nameField = new JTextArea();
    nameField.setFont(UIManager.getFont("TextField.font"));
    scrollPane1.setViewportView(nameField);
    myBuyNowButton = new JButton();
    myBuyNowButton.setText("Buy Now");
    mainPanel.add(myBuyNowButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }
}
