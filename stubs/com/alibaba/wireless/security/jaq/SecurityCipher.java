// Stand-in for the Alibaba JAQ security SDK's SecurityCipher, which no registry serves: it decrypts
// nothing; every decryption fails with JAQException because the SDK is not available.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityCipher {
    public SecurityCipher(Context context) {
    }

    public String decryptString(String encrypted, String key) throws JAQException {
        throw new JAQException("Alibaba JAQ security SDK is not available");
    }
}
