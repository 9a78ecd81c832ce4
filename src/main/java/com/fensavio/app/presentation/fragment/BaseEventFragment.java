package com.fensavio.app.presentation.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import de.greenrobot.event.EventBus;

/*
 * Events can only be received while the fragment is visible and in foreground
 * Events are unregistered once the fragment is hidden
 */

public abstract class BaseEventFragment extends Fragment {

    private Dialog dialog;

    @Override
    public void onDetach() {
        onError();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        onSuccess();
    }

    @Override
    public void onPause() {
        // Unregisters and drops the tracked dialog before super.onPause. Only the most recent
        // dialog passed to showDialog is tracked.
        onError();
        if ( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    private void onSuccess() {
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }

    private void onError() {
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
    }

    /**
     * The default does nothing with the event.
     */
    public void onEvent( Object event ) {
        //Overriden by child fragments if needed
    }

    protected void showDialog( AlertDialog.Builder dialogBuilder ) {
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
