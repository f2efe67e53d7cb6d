/*
 * Stand-in for the Facebook SDK's FacebookCallback, which no registry here serves: the answer to
 * a sign-in request.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();
}
