// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): Identity, who the
// support requests are made as.
package com.zendesk.sdk.model.access;

public interface Identity {
}
