package com.intellij.ide.license.common;

/**
 * The web addresses the license screen links to for one product. The purchase page is a setting,
 * idea.purchase.url.PRODUCT; without it the screen offers no purchase button.
 */
public class StandardLicenseUrls {
  private final String myProductCode;

  public StandardLicenseUrls(String productCode) {
    myProductCode = productCode;
  }

  public String getPurchaseUrl() {
    // Null when the property is not set; for the product code "idea" the property is
    // idea.purchase.url.idea.
    return System.getProperty("idea.purchase.url." + myProductCode);
  }
}
