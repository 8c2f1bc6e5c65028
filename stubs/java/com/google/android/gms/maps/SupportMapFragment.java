// Stand-in for the Play services class of this name, for running the app under Robolectric.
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

/**
 * A new GoogleMap (starting at the options' camera) is made with each view and dropped with it.
 * getMapAsync calls back once: posted to the main looper if the view exists, otherwise from
 * onViewCreated.
 */
public class SupportMapFragment extends Fragment {
    private static final String ARG_OPTIONS = "MapOptions";

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike Play services, this does not throw IllegalStateException when called off the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(callback));
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleMapOptions options = getArguments() == null
                ? null : (GoogleMapOptions) getArguments().getSerializable(ARG_OPTIONS);
        map = new GoogleMap(options == null ? null : options.getCamera());
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(0xFFA8D5A2); // a plain placeholder where the map's tiles would be
        return area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback c : callbacks) {
            c.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    private void deliver(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback); // the view went away before the post ran
        }
    }
}
