// Stand-in for Google Play services maps (play-services-maps): SupportMapFragment. Maps is a
// renderer that is not on the host; this fragment shows a plain empty view and hands out a
// GoogleMap (see there) that keeps what the app draws.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        // Like the library, the map is handed out on the main thread after the view is made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverMap();
            }
        });
        return view;
    }

    /**
     * Hands the map to the callback on the main thread: at once if the map is ready, otherwise
     * once its view is made.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No thread check here, unlike the library, which throws IllegalStateException when
        // getMapAsync is called off the main thread.
        if (map != null && pendingCallbacks.isEmpty()) {
            callback.onMapReady(map);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /** The map, or null before the fragment's view is made. */
    public final GoogleMap getMap() {
        return map;
    }

    private void deliverMap() {
        while (map != null && !pendingCallbacks.isEmpty()) {
            pendingCallbacks.remove(0).onMapReady(map);
        }
    }
}
