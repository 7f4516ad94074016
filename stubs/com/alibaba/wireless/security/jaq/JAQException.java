// Stand-in for the Alibaba JAQ security SDK's JAQException, which no registry serves: thrown by
// every call of this stand-in SDK, which is never available.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    private static final long serialVersionUID = 1L;

    public JAQException(String message) {
        super(message);
    }
}
