/*
 * Checked exception that carries an ErrorCode next to the usual message and cause, so callers can
 * branch on getCode() rather than parse text.
 */
package com.sec.aegis.utils.exceptionhadler;

public class AegisException extends Exception {

    private final ErrorCode code;

    /**
     * No message is set here, so getMessage() is null and the text lives only in
     * getCode().getName().
     */
    public AegisException(ErrorCode code) {
        this.code = code;
    }

    public AegisException(String detailMessage, ErrorCode code) {
        super(detailMessage);
        this.code = code;
    }

    public AegisException(String detailMessage, Throwable throwable, ErrorCode code) {
        super(detailMessage, throwable);
        this.code = code;
    }

    public AegisException(Throwable throwable, ErrorCode code) {
        super(throwable);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
