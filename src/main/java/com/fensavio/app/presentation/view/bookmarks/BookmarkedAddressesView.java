/*
 * Holds two BookmarkedAddressView children, home and work, inflated from a layout and stacked
 * vertically. Each setter and listener call is passed to the matching child, and setEnabled and
 * updateTitles apply to both children. The getters return the Location object stored in the child
 * after stamping a display-name override from string resources onto it. The caller therefore
 * receives the child's own object, already modified.
 */
package com.fensavio.app.presentation.view.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;

public class BookmarkedAddressesView extends LinearLayout {

    private BookmarkedAddressView homeView, workView;

    public BookmarkedAddressesView(Context context) {
        super(context);
        initViews(context);
    }

    public BookmarkedAddressesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookmarkedAddressesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_bookmarked_addresses, this);

        // These ids must exist in view_bookmarked_addresses, since every public method
        // dereferences the two fields.
        homeView = findViewById(R.id.bav_home);
        workView = findViewById(R.id.bav_work);
    }

    public void setHomeAddress(Location homeAddress) {
        homeView.setAddress(homeAddress);
    }

    public void setWorkAddress(Location workAddress) {
        workView.setAddress(workAddress);
    }

    public void setHomeOnClickListener(View.OnClickListener l) {
        homeView.setOnClickListener(l);
    }

    public void setWorkOnClickListener(View.OnClickListener l) {
        workView.setOnClickListener(l);
    }

    /**
     * The override is set on the child's stored Location, so it stays on that object. The result
     * is null when no home address has been set.
     */
    public Location getHomeAddress() {
        Location address = homeView.getAddress();
        if (address != null) {
            address.setDisplayNameOverride(getResources().getString(R.string.home));
        }

        return address;
    }

    /**
     * This works the same way as getHomeAddress, using the work string.
     */
    public Location getWorkAddress() {
        Location address = workView.getAddress();
        if (address != null) {
            address.setDisplayNameOverride(getResources().getString(R.string.work));
        }

        return address;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        homeView.setEnabled(enabled);
        workView.setEnabled(enabled);
    }

    /**
     * A child changes its title only while it shows no address text.
     */
    public void updateTitles() {
        homeView.updateTitle();
        workView.updateTitle();
    }
}
