// Stand-in for the Alibaba JAQ security SDK's SecurityInit, which no registry serves: the SDK is not
// available, so initialising always fails with JAQException.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    public static void Initialize(Context context) throws JAQException {
        throw new JAQException("Alibaba JAQ security SDK is not available");
    }

    private SecurityInit() {
    }
}
