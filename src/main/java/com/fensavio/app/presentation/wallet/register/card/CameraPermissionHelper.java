/*
 * Routes the camera permission flow for card scanning in CardEntryFragment.
 * requestCameraPermissionWithCheck starts the scanner at once, shows a rationale that holds a
 * CameraPermissionRequest, or asks the system with request code 0. onCameraPermissionResult turns
 * the code-0 result into the scanner, a settings prompt or a denial message. Both methods call
 * package-level methods on the fragment, and they must share request code 0 because the result
 * handler ignores every other code.
 */
package com.fensavio.app.presentation.wallet.register.card;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    /**
     * Checks run in order: a granted permission launches the scanner with no prompt, and only an
     * ungranted one is considered for a rationale before a plain system request.
     */
    static void requestCameraPermissionWithCheck(CardEntryFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.launchCardScanner();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.showCameraRationale(new CameraPermissionRequest(fragment));
        } else {
            // Code 0 must match case 0 in onCameraPermissionResult, or the answer is dropped.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0);
        }
    }

    static void onCameraPermissionResult(CardEntryFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Below API 23 the grant results are not reliable, so check the actual permission state
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                    fragment.showCameraSettings();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.launchCardScanner();
                    break;
                }
                // After a refusal, no rationale flag means the fragment shows its denial message.
                // A set flag falls through to the settings prompt below.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                    fragment.onCameraPermissionDenied();
                    break;
                }
                fragment.showCameraSettings();
                break;
            default:
                break;
        }
    }

    // Lets the rationale continue or abort the camera permission request without leaking the fragment
    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * The weak reference lets the fragment be collected while the rationale is pending;
         * proceed and cancel then do nothing.
         */
        private final WeakReference<CardEntryFragment> fragmentReference;

        private CameraPermissionRequest(CardEntryFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CardEntryFragment fragment = fragmentReference.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            CardEntryFragment fragment = fragmentReference.get();
            if (fragment == null) {
                return;
            }
            fragment.showCameraSettings();
        }
    }
}
