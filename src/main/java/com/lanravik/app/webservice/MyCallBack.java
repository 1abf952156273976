/*
 * Reports an async result: a value on success, an error otherwise.
 */
package com.lanravik.app.webservice;

public interface MyCallBack<T> {

    void onSuccess(T t);
    void onFail(Throwable t);
}
