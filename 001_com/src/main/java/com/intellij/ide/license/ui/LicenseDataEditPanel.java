/*
 * Builds one edit choice per supported source of the entry; show() lays them out in a modal dialog
 * with OK and Cancel and blocks until it closes. Each choice calls select() when its radio button
 * fires and calls enableOkAction or disableOkAction as its input changes. When the dialog closes,
 * the source picked by OK goes to the entry's proceed(); any other close goes to cancel().
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.license.GeneralLicenseEntry;
import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.impl.BuiltInEvaluationSource;
import com.intellij.ide.license.impl.FileLicenseSource;
import com.intellij.ide.license.impl.LicenseServerSource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The license screen: one choice for each license source, OK to go on with the selected one and
 * Cancel. The screen is modal; the entry goes on once it is closed.
 */
public class LicenseDataEditPanel {
  private final GeneralLicenseEntry myEntry;
  private final List<BaseLicenseDataEdit<?>> myEdits = new ArrayList<BaseLicenseDataEdit<?>>();
  private final JButton myOkButton = new JButton("OK");
  private BaseLicenseDataEdit<?> mySelected;
  /**
   * Set only by OK; it stays null after Cancel or closing the window, which show() turns into
   * cancel().
   */
  private LicenseSource mySourceToProceed;

  public LicenseDataEditPanel(GeneralLicenseEntry entry, LicenseMessagesImpl messages, boolean offerEvaluation) {
    myEntry = entry;
    // UserEntrySource extends FileLicenseSource, so it also gets the key panel; a source of no
    // listed type gets no choice.
    for (LicenseSource source : entry.getSources()) {
      if (source instanceof FileLicenseSource) {
        myEdits.add(new UserKeyEditPanel((FileLicenseSource)source, this, messages.getLicenseEntryLines(), messages.getPurchaseUrl()));
      }
      else if (source instanceof LicenseServerSource) {
        myEdits.add(new LicenseServerEditPanel((LicenseServerSource)source, this));
      }
      else if (source instanceof BuiltInEvaluationSource && offerEvaluation) {
        myEdits.add(new EvaluationEditPanel((BuiltInEvaluationSource)source, this));
      }
    }
  }

  public void enableOkAction() {
    myOkButton.setEnabled(true);
  }

  public void disableOkAction() {
    myOkButton.setEnabled(false);
  }

  /**
   * Other choices are disabled first, so the selected one's enabledControls sets the OK button
   * last.
   */
  void select(BaseLicenseDataEdit<?> selected) {
    mySelected = selected;
    for (BaseLicenseDataEdit<?> edit : myEdits) {
      if (edit != selected) edit.disableControls();
    }
    selected.getTypeSelector().setSelected(true);
    selected.enabledControls();
  }

  /** Shows the screen and goes on with the chosen source, or cancels the entry. */
  public void show(String title) {
    // Modal with no owner: setVisible below blocks until the dialog is disposed.
    final JDialog dialog = new JDialog((java.awt.Frame)null, title, true);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    JPanel choices = new JPanel();
    choices.setLayout(new BoxLayout(choices, BoxLayout.Y_AXIS));
    choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    ButtonGroup group = new ButtonGroup();
    BaseLicenseDataEdit<?> initial = null;
    for (BaseLicenseDataEdit<?> edit : myEdits) {
      edit.init();
      group.add(edit.getTypeSelector());
      choices.add(edit.getPanel());
      // Starts on the first choice, replaced by any later one whose source is the entry's selected
      // source; with several matches the last wins.
      if (initial == null || edit.getLicenseSource() == myEntry.getSelectedSource()) initial = edit;
    }
    // With no choices mySelected stays null and OK leaves the dialog open.
    if (initial != null) select(initial);

    myOkButton.addActionListener(e -> {
      mySourceToProceed = mySelected == null ? null : mySelected.getLicenseSourceToProceed();
      // A null result for incomplete input keeps the dialog open to correct or cancel.
      if (mySourceToProceed != null) dialog.dispose();
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(myOkButton);
    buttons.add(cancelButton);
    dialog.getContentPane().add(choices, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.getRootPane().setDefaultButton(myOkButton);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);

    if (mySourceToProceed != null) {
      myEntry.proceed(mySourceToProceed);
    }
    else {
      myEntry.cancel();
    }
  }
}
