// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): ZendeskCallback, the
// answer to a call to the support service.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
