// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): ErrorResponse, why a
// call to the support service failed.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
