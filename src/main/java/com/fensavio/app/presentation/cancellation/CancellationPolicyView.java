/*
 * Callbacks the presenter uses to drive the policy screen: one delivers loaded content and the
 * rest report failure states.
 */
package com.fensavio.app.presentation.cancellation;

interface CancellationPolicyView {

    void showPolicy(String policyContent);

    void showError(String errorMessage);

    void showNoResults();

    void showNoBookmarks();

    void showLocationFetchError();
}
