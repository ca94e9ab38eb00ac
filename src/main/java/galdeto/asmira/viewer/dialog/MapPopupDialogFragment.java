/*
 * Shows a map inside a dialog, with one marker at the latitude and longitude given to newInstance.
 * The map is a SupportMapFragment hosted as a child fragment under a fixed tag. A recreated dialog
 * therefore reuses the one the child manager restored instead of adding a second one. Once the map
 * is ready, the coordinates are read back from the arguments, and the map is cleared, marked and
 * animated to them.
 */
package galdeto.asmira.viewer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import galdeto.asmira.viewer.R;
import galdeto.asmira.viewer.databinding.DialogFragmentMapPopupBinding;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapPopupDialogFragment extends DialogFragment {
    private DialogFragmentMapPopupBinding binding;
    private SupportMapFragment mapFragment;

    public MapPopupDialogFragment() { super(); }

    /**
     * Stored as floats under "lat" and "lon", the keys the map callback reads back.
     */
    public static MapPopupDialogFragment newInstance(float latitude, float longitude) {
        MapPopupDialogFragment fragment = new MapPopupDialogFragment();

        Bundle args = new Bundle();
        args.putFloat("lat", latitude);
        args.putFloat("lon", longitude);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentMapPopupBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager childFragmentManager = getChildFragmentManager();

        // After recreation the child manager restores the map fragment under this tag, so it is
        // looked up before a new one is made.
        mapFragment = (SupportMapFragment) childFragmentManager.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();

            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.mapPopupDialog_rootContainer, mapFragment, "mapFragment");
            fragmentTransaction.commit();
            // Runs the add at once, so the map fragment is attached before getMapAsync is called
            // on it.
            childFragmentManager.executePendingTransactions();
        }

        mapFragment.getMapAsync(googleMap -> {
            Bundle args = getArguments();

            // Without arguments the map keeps its default view and shows no marker.
            if (args != null) {
                refreshMapMarker(googleMap, args.getFloat("lat"), args.getFloat("lon"));
            }
        });
    }

    private void refreshMapMarker(GoogleMap googleMap, float latitude, float longitude) {
        // Clearing first leaves exactly one marker if this runs again on the same map.
        googleMap.clear();

        LatLng location = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(location));

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 6.f));
    }
}
