package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;

/**
 * The user name and key as they are being typed on the license screen.
 */
public class UserEntrySource extends FileLicenseSource {
  /**
   * Both start empty, not null, so a create() before any typing passes empty strings to the
   * factory.
   */
  private String myUserName = "";
  private String myKey = "";

  public UserEntrySource(LicenseFactory factory) {
    super(factory);
  }

  public String getUserName() {
    return myUserName;
  }

  public void setUserName(String userName) {
    myUserName = userName;
  }

  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
  }

  /**
   * Does nothing: the typed name and key are the only data and stay as they are.
   */
  public void restore() {
  }

  public void create() {
    // Replaces any earlier license with one built from the current name and key.
    myLicense = getFactory().createFromUser(myKey, myUserName);
  }

  /**
   * Reports the version and expiry of a key that decodes while it is typed; a key that does not
   * decode is refused when the user goes on with it.
   */
  public void validate() throws ValidationFailedException {
    // Before create() there is no license, and this passes without a check.
    if (myLicense != null && myLicense.isValid()) {
      super.validate();
    }
  }
}
