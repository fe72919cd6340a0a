package com.common.upgrade.jwt.net;

/**
 * The update service's answer: a code (0 for success) and its data.
 */
public class UFOResult<T> {
    private int code;
    private final T data;

    public UFOResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only the code can change after construction; the data stays fixed.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }
}
