/*
 * Modal dialog in which the user picks a target directory and types a name for a new stylesheet.
 * The browse button opens a chooser limited to single folders under the file-reference contexts of
 * the starting directory. Each pick is kept in mySelectedDir and shown as a path relative to its
 * root. Pressing OK runs validateInput and closes the dialog only when that returns no message.
 * After the dialog closes, the caller reads getSelectedDir and getFileName; the latter adds the
 * default CSS extension when the typed name is not already a CSS file.
 */
package com.intellij.psi.css.actions.ruleset;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileSystemItemUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NewFileChooserDialog extends DialogWrapper {
  private JTextField myTextField;
  private final PsiDirectory myContextDirectory;
  /**
   * Starts as the context directory and is replaced by each non-empty chooser pick. Validation and
   * getSelectedDir both read it, so it always names the directory currently shown in the field.
   */
  private VirtualFile mySelectedDir;

  public NewFileChooserDialog(@NotNull PsiDirectory contextDirectory) {
    super(contextDirectory.getProject(), false);
    myContextDirectory = contextDirectory;
    mySelectedDir = myContextDirectory.getVirtualFile();
    setTitle(CssBundle.message("css.inspections.create.style.new.file.dialog"));
    setResizable(false);
    setModal(true);
    // init() builds the UI through createCenterPanel, which reads myContextDirectory and
    // mySelectedDir, so both fields must be assigned before this call.
    init();
  }

  @Nullable
  protected JComponent createCenterPanel() {
    final JPanel result = new JPanel();
    final FileReferenceHelper helper = FileReferenceHelperRegistrar.getNotNullHelper(myContextDirectory);

    TextFieldWithBrowseButton fieldWithBrowseButton = new TextFieldWithBrowseButton();
    // The field is read-only, so the directory can change only through the chooser and always
    // matches mySelectedDir.
    fieldWithBrowseButton.setEditable(false);
    fieldWithBrowseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The flags allow choosing folders only, never files or jars, and disallow multiple
        // selection, so at most one directory comes back.
        final FileChooserDescriptor fileChooserDescriptor = new FileChooserDescriptor(false, true, false, false, false, false) {
          public String getName(VirtualFile virtualFile) {
            return virtualFile.getName();
          }

          @Nullable
          public String getComment(VirtualFile virtualFile) {
            return virtualFile.getPresentableUrl();
          }
        };
        // Only the reference contexts of the starting directory become chooser roots, so the user
        // cannot leave the tree that the helper can resolve paths against.
        final Collection<PsiFileSystemItem> contexts = helper.getContexts(myContextDirectory.getProject(), myContextDirectory.getVirtualFile());
        for (PsiFileSystemItem context : contexts) {
          fileChooserDescriptor.addRoot(context.getVirtualFile());
        }
        final FileChooserDialog fileChooser = FileChooserFactory.getInstance().createFileChooser(fileChooserDescriptor, result);
        VirtualFile[] files = fileChooser.choose(mySelectedDir, myContextDirectory.getProject());
        // A cancelled chooser returns an empty array; the earlier directory and text are then left
        // unchanged.
        if (files.length > 0) {
          mySelectedDir = files[0];
          PsiFileSystemItem root = helper.findRoot(myContextDirectory.getProject(), mySelectedDir);
          // The text shows the chosen directory relative to its root rather than as an absolute
          // path, matching how the initial value is computed below.
          String relativePath = PsiFileSystemItemUtil.getRelativePath(root, helper.getPsiFileSystemItem(myContextDirectory.getProject(), mySelectedDir));
          fieldWithBrowseButton.setText(relativePath);
        }

      }
    });
    // Fills the field for the starting directory so it is not blank before the user browses.
    PsiFileSystemItem root = helper.findRoot(myContextDirectory.getProject(), mySelectedDir);
    String relativePath = PsiFileSystemItemUtil.getRelativePath(root, helper.getPsiFileSystemItem(myContextDirectory.getProject(), mySelectedDir));
    fieldWithBrowseButton.setText(relativePath);
    // Two-row grid: labels in column 0, the directory field and the name field in column 1, each
    // with 3-pixel insets and stretched horizontally.
    result.setLayout(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(3, 3, 3, 3);
    c.gridx = 0;
    c.gridy = 0;
    result.add(new JLabel(CssBundle.message("css.inspections.create.style.directory.title")), c);
    c.gridx = 1;
    c.gridy = 0;
    result.add(fieldWithBrowseButton, c);
    c.gridx = 0;
    c.gridy = 1;
    result.add(new JLabel(CssBundle.message("css.inspections.create.style.filename.title")), c);
    c.gridx = 1;
    c.gridy = 1;

    // Sized to 30 columns. getPreferredFocusedComponent returns it, so typing goes straight into
    // the name.
    myTextField = new JTextField(30);
    result.add(myTextField, c);
    return result;
  }

  public JComponent getPreferredFocusedComponent() {
    return myTextField;
  }

  @NotNull
  private static String prepareFileName(@NotNull String validName) {
    final FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(validName);
    final String fileName;
    if (fileType == CssFileType.INSTANCE) {
      fileName = validName;
    }
    else {
      fileName = validName + "." + CssFileType.INSTANCE.getDefaultExtension();
    }
    return  fileName;
  }



  @Nullable
  private static String validateInput(@Nullable String fileName, @NotNull VirtualFile dir) {
    if ((fileName == null) || fileName.trim().length() == 0) {
      return CssBundle.message("css.inspections.create.style.error.empty.name");
    }

    if (!VirtualFile.isValidName(fileName)) {
      return CssBundle.message("css.inspections.create.style.error.invalid.name");
    }

    if (dir.findChild(fileName) != null) {
      return CssBundle.message("css.inspections.create.style.error.existing.file", fileName);
    }

    return null;
  }

  protected void doOKAction() {
    final String message = validateInput(myTextField.getText(), mySelectedDir);
    if (message == null) {
      super.doOKAction();
    }
    else {
      // On error the message is shown and the dialog stays open, so the user can correct the name
      // without re-choosing the directory.
      Messages.showErrorDialog(getContentPane(), message);
    }
  }

  public String getFileName() {
    return prepareFileName(myTextField.getText());
  }

  public VirtualFile getSelectedDir() {
    return mySelectedDir;
  }
}
