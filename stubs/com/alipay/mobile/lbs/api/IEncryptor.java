// Stand-in for mPaaS LBS (not served): reversible encryption of stored location values.
package com.alipay.mobile.lbs.api;

public interface IEncryptor {
    String encrypt(String plain);

    String decrypt(String encrypted);
}
