/*
 * Shows one library's name and licence text in a card. Tapping the card opens the library's URL,
 * which setLicenceInfo stores as the tag of the name view and onClick reads back from it.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class SingleLicenceView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView licenceView;

    public SingleLicenceView(Context context) {
        super(context);
        initView(context);
    }

    public SingleLicenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        inflate(context, R.layout.view_single_licence, this);
        nameView = (TextView) findViewById(R.id.lib_name);
        licenceView = (TextView) findViewById(R.id.lib_licence);

        CardView cardView = (CardView) findViewById(R.id.cv_licence);
        cardView.setOnClickListener(this);
    }

    public void setLicenceInfo(String libName, String libUrl, String libLicence) {
        nameView.setText(libName);
        nameView.setTag(libUrl);
        // trim removes leading and trailing whitespace and newlines from the licence text before
        // it is shown.
        licenceView.setText(libLicence.trim());
    }

    @Override
    public void onClick(View v) {

        String libUrl = nameView.getTag().toString();
        // An empty URL makes the tap do nothing. Otherwise an ACTION_VIEW intent lets the system
        // choose an app that handles the parsed URI.
        if (!TextUtils.isEmpty(libUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(libUrl));
            getContext().startActivity(intent);
        }
    }
}
