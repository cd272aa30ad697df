// Stand-in for the licensing library's RSA encoder: textbook RSA over BigInteger, no padding.
package org.jetbrains.rsa;

import java.math.BigInteger;

public class RSAEncoder {
  private final BigInteger myExponent;
  private final BigInteger myModulus;

  public RSAEncoder(BigInteger exponent, BigInteger modulus) {
    myExponent = exponent;
    myModulus = modulus;
  }

  public String encode(byte[] data) {
    return new BigInteger(1, data).modPow(myExponent, myModulus).toString(16);
  }
}
