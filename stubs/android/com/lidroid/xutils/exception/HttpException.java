// Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2): the failure handed to
// RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Carries no status code; xUtils adds getExceptionCode.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
