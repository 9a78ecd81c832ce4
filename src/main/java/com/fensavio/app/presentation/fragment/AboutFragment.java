/*
 * Shows an about screen. The version line is filled in once the host activity exists, and four
 * text links share this fragment's single click handler. One link opens the licence screen; the
 * other three open the legal-info screen with a policy key of "legal", "privacy" or "promotional".
 */
package com.fensavio.app.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.util.AppVersion;
import com.fensavio.app.presentation.legal.LegalInfoActivity;
import com.fensavio.app.presentation.licence.LicenceActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private TextView openSourceLicencesView;
    private TextView versionText;
    private TextView legalInfoView;
    private TextView privacyView;
    private TextView promoLegalView;

    /**
     * The arguments bundle is left empty, and nothing in this fragment reads it back.
     */
    public static AboutFragment newInstance() {
        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        // The views are kept in fields because onActivityCreated and onClick use them after this
        // method returns.
        View v = inflater.inflate( R.layout.fragment_about_fensavio, container, false );
        versionText = (TextView) v.findViewById( R.id.version_text );

        openSourceLicencesView = (TextView) v.findViewById( R.id.tv_open_source_licences );
        openSourceLicencesView.setOnClickListener( this );

        legalInfoView = (TextView) v.findViewById( R.id.tv_legal_info );
        legalInfoView.setOnClickListener( this );

        privacyView = (TextView) v.findViewById( R.id.tv_privacy );
        privacyView.setOnClickListener( this );

        promoLegalView = (TextView) v.findViewById( R.id.tv_promo_legal );
        promoLegalView.setOnClickListener( this );

        return v;
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // This runs after onCreateView, so versionText is already assigned; the host activity
        // serves as the context for the version lookup.
        String version = AppVersion.getVersionString( getActivity() );
        versionText.setText( version );
    }

    private void openLicences() {
        Intent intent = LicenceActivity.Builder.newBuilder().createIntent( getActivity() );
        startActivity( intent );
    }

    /**
     * The key is handed to the builder's withPolicy, so one legal-info screen serves all three
     * policy links.
     */
    private void openLegalInfo( final String type ) {
        Intent intent = LegalInfoActivity.Builder.newBuilder().withPolicy( type ).createIntent( getActivity() );
        startActivity( intent );
    }

    @Override
    public void onClick( final View v ) {
        // Dispatch compares the clicked view with the stored fields; a view matching none of them
        // is ignored.
        if ( v.equals( openSourceLicencesView ) ) {
            openLicences();
        } else if ( v.equals( legalInfoView ) ) {
            openLegalInfo( "legal" );
        } else if ( v.equals( privacyView ) ) {
            openLegalInfo( "privacy" );
        } else if ( v.equals( promoLegalView ) ) {
            openLegalInfo( "promotional" );
        }
    }
}
