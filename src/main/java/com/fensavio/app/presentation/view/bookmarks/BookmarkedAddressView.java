/*
 * Shows one bookmarked location either as an empty-state message or as a title and address row,
 * inside an inflated layout. initViews reads the icon, empty message and title from the view's XML
 * attributes. setAddress stores the Location and, when it is non-null, switches which of the two
 * states is visible based on the location's long name. Click listeners go to the inner root
 * layout, which also receives the enabled state. updateTitle checks the address text already on
 * screen, so its result depends on whether setAddress has shown an address.
 */
package com.fensavio.app.presentation.view.bookmarks;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;

public class BookmarkedAddressView extends FrameLayout {

    private LinearLayout rootLayout;

    private TextView emptyView, titleView, addressView;

    private LinearLayout setAddressLayout;

    private Location address;

    private String titleText;

    public BookmarkedAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BookmarkedAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_bookmarked_address, this);
        rootLayout = findViewById(R.id.ll_root);
        emptyView = findViewById(R.id.tv_empty);
        setAddressLayout = findViewById(R.id.ll_set_address);
        titleView = findViewById(R.id.tv_title);
        addressView = findViewById(R.id.tv_address);
        ImageView iconView = findViewById(R.id.iv_icon);

        // Only the attribute set and theme are consulted here, because the default style attribute
        // and resource are both 0. The indexes below are positions in the BookmarkedAddressView
        // styleable: 0 is the icon, 1 is the empty message and 2 is the title. A missing icon
        // yields resource id 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BookmarkedAddressView, 0, 0);

        try {
            String emptyMessageText = typedArray.getString(1);
            emptyView.setText(emptyMessageText);
            iconView.setImageResource(typedArray.getResourceId(0, 0));
            titleText = typedArray.getString(2);
            titleView.setText(titleText);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the setters above throws.
            typedArray.recycle();
        }
    }

    /**
     * Null or empty text selects the empty state. INVISIBLE keeps the hidden view's space, so the
     * row's height stays the same when it switches state. The empty branch leaves any earlier
     * address text in addressView.
     */
    private void setAddressString(String value) {
        if (TextUtils.isEmpty(value)) {
            emptyView.setVisibility(View.VISIBLE);
            setAddressLayout.setVisibility(View.INVISIBLE);
        } else {
            addressView.setText(value);
            emptyView.setVisibility(View.INVISIBLE);
            setAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    public Location getAddress() {
        return address;
    }

    /**
     * A null address is stored, but the visible state is left as it was.
     */
    public void setAddress(Location address) {
        this.address = address;

        if (address != null) {
            setAddressString(address.getLongName());
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        rootLayout.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        rootLayout.setEnabled(enabled);
        // A disabled row is drawn at 60% opacity.
        rootLayout.setAlpha(enabled ? 1f : 0.6f);
    }

    /**
     * The prefix is applied only while no address text is shown. The formatted result replaces
     * titleText itself, so it becomes the input for any later call.
     */
    public void updateTitle() {
        if (TextUtils.isEmpty(addressView.getText().toString())) {
            titleText = getResources().getString(R.string.edit_prefix, titleText);
            titleView.setText(titleText);
        }
    }
}
