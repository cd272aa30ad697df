/*
 * Creates license objects, along with the validator and license file that go with them, and keeps
 * evaluation licenses in a small per-product file under the config directory. An evaluation
 * license is written as the bitwise complement of its generation time in milliseconds by
 * storeEvaluationLicense. findExistingEvaluationLicense reads that value back and rebuilds the
 * license through createEvaluationLicenseData. The file name comes from the product short name and
 * an evaluation selector, both returned by overridable methods, so subclasses can give other
 * products their own files and ids.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;
import com.intellij.ide.license.LicenseMessages;
import com.intellij.ide.license.LicenseValidator;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.LicenseDataImpl;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.licenseServer.Products;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseFactoryImpl implements LicenseFactory {
  private final LicenseMessages messages;

  public LicenseFactoryImpl(LicenseMessages messages) {
    this.messages = messages;
  }

  public LicenseMessages getLicenseMessages() {
    return messages;
  }

  public LicenseValidator getLicenseValidator() {
    return new GeneralLicenseValidator();
  }

  public LicenseFile getLicenseFile() {
    return LicenseFile.create();
  }

  public ServerLicenseData createServerLicense(String ticketId, long prolongationPeriod, String serverUrl, String license, int licenseType) {
    return new ServerLicenseData(ticketId, prolongationPeriod, serverUrl, license, licenseType, getProductId());
  }

  public LicenseData createFromUser(String key, String userName) {
    LicenseData license = new LicenseDataImpl(key, userName);
    // Marks the license as typed in by the user and not yet accepted, so a failed isValid check in
    // GeneralLicenseValidator reports it as invalid rather than corrupted.
    license.setFromUser(true);
    license.setAccepted(false);
    return license;
  }

  @Nullable
  public LicenseData findExistingEvaluationLicense() {
    File licenseFile = evalLicenseFile();
    if (licenseFile.exists()) {
      try {
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(licenseFile));
        // Undoes the complement applied in storeEvaluationLicense, recovering the generation time.
        long lastEvaluationRun = ~dataInputStream.readLong();

        dataInputStream.close();

        return createEvaluationLicenseData(lastEvaluationRun);
      }
      catch (IOException e) {
        // An unreadable file is treated the same as having no evaluation license.
        return null;
      }
    }
    return null;
  }

  protected EvaluationLicenseData createEvaluationLicenseData(long lastEvaluationRun) {
    // The evaluation license is built only from the start date, the running build's EAP flag, the
    // product id and the fixed value 30.
    return new EvaluationLicenseData(
      new Date(lastEvaluationRun), getAppInfo().isEAP(), getProductId(), 30);
  }

  @NotNull
  public EvaluationLicenseData createEvaluationLicense() {
    long currDate = (new Date()).getTime();
    // A new evaluation starts now; it is not written to disk until storeEvaluationLicense is
    // called.
    return createEvaluationLicenseData(currDate);
  }

  public boolean storeEvaluationLicense(EvaluationLicenseData license) {
    try {
      File layoutFile = evalLicenseFile();
      FileUtil.createIfDoesntExist(layoutFile);
      DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(layoutFile));
      dataOutputStream.writeLong(~license.getGenerationDate().getTime());
      dataOutputStream.close();
    }
    catch (IOException e) {
      // On a write failure, the user sees a dialog with the exception message and the caller gets
      // false.
      JOptionPane.showMessageDialog(null, "Error saving evaluation license: " + e.getMessage());
      return false;
    }
    return true;
  }

  protected File evalLicenseFile() {
    ApplicationInfoEx appInfo = getAppInfo();
    // The build string is used only for an EAP build when the release selector is not forced; with
    // the default constants the selector "6" is used, giving config/eval/idea6.evaluation.key.
    String appVer = appInfo.isEAP() && !isForceReleaseEvaluationSelector() ? appInfo.getBuild().asString() : getCurrentEvaluationSelector();
    return new File(PathManager.getConfigPath() + File.separator + "eval" + File.separator + getProductShortName() +
                    appVer + ".evaluation.key");
  }

  protected static ApplicationInfoEx getAppInfo() {
    return ApplicationInfoImpl.getShadowInstance();
  }

  public UUID getProductFamily() {
    return Products.IDEA;
  }

  public int getCurrentMajorVersion() {
    return GeneralLicenseValidator.CURRENT_MAJOR_VERSION;
  }

  public String getCurrentEvaluationSelector() {
    return GeneralLicenseValidator.CURRENT_EVALUATION_SELECTOR;
  }

  public boolean isForceReleaseEvaluationSelector() {
    return GeneralLicenseValidator.FORCE_RELEASE_EVALUATION_SELECTOR;
  }

  public String getProductShortName() {
    return "idea";
  }

  public int getProductId() {
    return 1;
  }
}
