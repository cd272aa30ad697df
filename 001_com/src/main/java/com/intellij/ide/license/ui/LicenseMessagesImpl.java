/*
 * Implements the license messages with Swing option dialogs titled with the product name, and
 * opens the license screen through LicenseDataEditPanel. A subclass sets the agreement resource
 * names and entry lines through the with setters after construction; setRegistering and
 * setShowLicenseEntryAsDialog must be called before showLicenseEntryScreen to affect its title and
 * whether evaluation is offered.
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.license.GeneralLicenseEntry;
import com.intellij.ide.license.LicenseMessages;
import com.intellij.ide.license.common.StandardLicenseUrls;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.openapi.application.ApplicationNamesInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The license check's dialogs and the license screen. The agreement texts are read from the
 * resources under /license/, by the names given for each kind of license.
 */
public class LicenseMessagesImpl implements LicenseMessages {
  private final StandardLicenseUrls myUrls;
  private final int myEvaluationDays;
  private String myDefaultLicenseName;
  private String myOpenSourceLicenseName;
  private String myAcademicLicenseName;
  private String myPersonalLicenseName;
  private String myClassroomLicenseName;
  /**
   * Height of the key entry area; one line unless a subclass sets more.
   */
  private int myLicenseEntryLines = 1;
  private boolean myRegistering;
  private boolean myShowLicenseEntryAsDialog;

  public LicenseMessagesImpl(StandardLicenseUrls urls, int evaluationDays) {
    myUrls = urls;
    myEvaluationDays = evaluationDays;
  }

  public void withDefaultLicenseName(String name) {
    myDefaultLicenseName = name;
  }

  public void withOpenSourceLicenseName(String name) {
    myOpenSourceLicenseName = name;
  }

  public void withAcademicLicenseName(String name) {
    myAcademicLicenseName = name;
  }

  public void withPersonalLicenseName(String name) {
    myPersonalLicenseName = name;
  }

  public void withClassroomLicenseName(String name) {
    myClassroomLicenseName = name;
  }

  public void withLicenseEntryLines(int lines) {
    myLicenseEntryLines = lines;
  }

  public int getLicenseEntryLines() {
    return myLicenseEntryLines;
  }

  public String getPurchaseUrl() {
    return myUrls.getPurchaseUrl();
  }

  private static String productName() {
    return ApplicationNamesInfo.getInstance().getProductName();
  }

  private static void showError(String message) {
    JOptionPane.showMessageDialog(null, message, productName(), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * The days are shown as given; evaluation switches the wording between the evaluation and a
   * license.
   */
  public boolean showWillExpireWarning(long daysBeforeExpiration, boolean evaluation) {
    String what = evaluation ? "The evaluation of " + productName() : "Your " + productName() + " license";
    int option = JOptionPane.showConfirmDialog(null, what + " expires in " + daysBeforeExpiration + " days.\nEnter a license now?",
                                               productName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // True only for Yes; No or closing the dialog counts as no.
    return option == JOptionPane.YES_OPTION;
  }

  public void showLicenseCorruptMessage() {
    showError(IdeBundle.message("message.license.is.corrupt"));
  }

  public boolean askUserToEnterKeyBecauseEvaluationExpired() {
    String[] options = {"Enter License", "Exit"};
    int option = JOptionPane.showOptionDialog(null, "The " + myEvaluationDays + "-day evaluation of " + productName() + " has expired.",
                                              productName(), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    // Any answer but Enter License, including closing the dialog (-1), ends the process with exit
    // status -1.
    if (option != 0) {
      System.exit(-1);
    }
    // Reached only after Enter License, so the result is always true.
    return true;
  }

  public void showLicenseInvalidMessage() {
    showError(IdeBundle.message("message.invalid.license.data"));
  }

  public void showLicenseExpired() {
    showError(IdeBundle.message("message.license.expired"));
  }

  public void showNeedUpgradeMessage(GeneralLicenseEntry entry) {
    showError("The license is not valid for this version of " + productName() + ".");
  }

  public boolean doesUserAcceptLicense(LicenseData license) {
    JTextArea text = new JTextArea(agreementText(license), 20, 70);
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    String[] options = {"Accept", "Decline"};
    int option = JOptionPane.showOptionDialog(null, new JScrollPane(text), "License Agreement", JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
    // Only an explicit Accept counts; Decline and closing the dialog both return false.
    return option == 0;
  }

  private String agreementText(LicenseData license) {
    // The first matching kind wins, in this order: open source, classroom, non-commercial with the
    // academic text, personal, else the default; a license both open source and personal gets the
    // open source text.
    String name = license.isOpenSource() ? myOpenSourceLicenseName
                : license.isYearAcademic() ? myClassroomLicenseName
                : license.isNonCommercial() ? myAcademicLicenseName
                : license.isPersonal() ? myPersonalLicenseName
                : myDefaultLicenseName;
    InputStream in = LicenseMessagesImpl.class.getResourceAsStream("/license/" + name);
    // A missing resource for the chosen name falls back to the default agreement.
    if (in == null) in = LicenseMessagesImpl.class.getResourceAsStream("/license/" + myDefaultLicenseName);
    // Without either resource the dialog asks a one-line question instead of showing a text.
    if (in == null) return "Do you accept the license agreement of " + productName() + "?";
    try {
      try {
        // Read whole as UTF-8; the inner finally closes the stream whether or not reading
        // succeeds.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      return "Do you accept the license agreement of " + productName() + "?";
    }
  }

  public void setRegistering(boolean registering) {
    myRegistering = registering;
  }

  public void setShowLicenseEntryAsDialog(boolean asDialog) {
    myShowLicenseEntryAsDialog = asDialog;
  }

  /** From the Help menu the screen takes a license for the running product: no new evaluation. */
  public void showLicenseEntryScreen(GeneralLicenseEntry entry) {
    // The evaluation choice is offered only when the screen is not shown as a dialog.
    new LicenseDataEditPanel(entry, this, !myShowLicenseEntryAsDialog)
      .show((myRegistering ? "Register " : "License Activation: ") + productName());
  }

  public String getUsageRestrictionsMessage(LicenseData license) {
    // Same precedence as agreementText, so the restriction matches the agreement shown; an
    // unrestricted license gets an empty string.
    if (license.isOpenSource()) return "For use in open source projects only";
    if (license.isYearAcademic()) return "For classroom use only";
    if (license.isNonCommercial()) return "For non-commercial use only";
    if (license.isPersonal()) return "For personal use only";
    return "";
  }
}
