/*
 * Shows one Info record in a panel: video resolution, room name, streaming frame rate, a position
 * on a static map, and optional temperature, humidity and pressure. Callers push a record through
 * updateInfo. presentInfo writes it to the views, stores it in latestInfo and passes the
 * coordinates to moveMapMarker, which keeps lastLatitude and lastLongitude and redraws the marker
 * once the map is ready. Map gestures are off, and a tap on the map or its marker opens
 * MapPopupDialogFragment at the stored coordinates. onPause writes latestInfo into the fragment
 * arguments, and onViewCreated or onResume read it back, so the record outlives the view.
 */
package galdeto.asmira.viewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import galdeto.asmira.viewer.R;
import galdeto.asmira.viewer.databinding.FragmentInfoPanelBinding;
import galdeto.asmira.viewer.dialog.MapPopupDialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.Locale;

import timber.log.Timber;

public class InfoPanelFragment extends Fragment {

    /**
     * Key of the serialized Info inside the fragment arguments; saveInfoBundle writes it and
     * restoreInfoBundle reads it.
     */
    public static final String ARG_INFO_KEY = "Current Info";

    private FragmentInfoPanelBinding binding;

    private SupportMapFragment mapFragment;
    /**
     * Coordinates of the marker that is drawn. Both are 0 until an Info with a position arrives,
     * and refreshMapMarker reads the pair 0,0 as no location.
     */
    private float lastLatitude, lastLongitude;

    /**
     * Record last passed to presentInfo, possibly null; onPause saves it and getCurrentInfo
     * returns it.
     */
    private Info latestInfo;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = FragmentInfoPanelBinding.inflate(layoutInflater, viewGroup, false);
        // The map is a nested fragment found by id in the child fragment manager; the cast assumes
        // that id holds a SupportMapFragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // All three sections start hidden; the map callback and presentInfo reveal whichever ones
        // the data supports.
        binding.mapHolder.setVisibility(View.GONE);
        binding.noLocationInfoText.setVisibility(View.GONE);
        binding.otherInfoLayout.setVisibility(View.GONE);
        // Obtain map and make it static; clicks open the popup instead
        mapFragment.getMapAsync(googleMap -> {
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);

            GoogleMap.OnMapClickListener userClickedMapListener = new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    userClickedMap();
                }
            };

            googleMap.setOnMapClickListener(userClickedMapListener);
            // Returning true consumes the marker click, so the map's default marker behaviour does
            // not run. The tap goes to the same popup as a map click, whose LatLng argument is
            // ignored.
            googleMap.setOnMarkerClickListener(marker -> {
                userClickedMapListener.onMapClick(null);
                return true;
            });

            // The callback reads the fields when it runs, so it draws whatever presentInfo stored
            // in the meantime. That includes a first Info at 0,0, which moveMapMarker skips
            // because the fields already hold 0,0.
            refreshMapMarker(googleMap, lastLatitude, lastLongitude);
        });

        // The record comes from the arguments saved at the last onPause; it is null when the
        // arguments hold none.
        latestInfo = restoreInfoBundle();
        presentInfo(latestInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInfoBundle(latestInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the copy saved at onPause only when nothing is held, so an Info passed to
        // updateInfo in between is kept.
        if (latestInfo == null) latestInfo = restoreInfoBundle();
        presentInfo(latestInfo);
    }

    /**
     * Never returns null: with nothing held, callers get a fresh Info with every number 0, no room
     * name and no meteo flag.
     */
    public Info getCurrentInfo() {
        return latestInfo == null ? new Info() : latestInfo;
    }

    /**
     * presentInfo also replaces latestInfo, so this record is the one saved at the next onPause.
     */
    public void updateInfo(Info info) {
        presentInfo(info);
    }

    final void userClickedMap() {
        // The popup receives the coordinates of the drawn marker, not those of the tapped point.
        MapPopupDialogFragment.newInstance(lastLatitude, lastLongitude).show(getFragmentManager(), "MapPopup");
    }

    private void moveMapMarker(final float latitude, final float longitude) {
        // Exact float comparison: an Info at the same position as the last one triggers no map
        // work, so repeated updates do not clear and re-animate the map.
        if (latitude == lastLatitude && longitude == lastLongitude)
            return; // No need to update

        lastLatitude = latitude;
        lastLongitude = longitude;

        // The lambda reads the fields rather than the parameters. If several moves queue up before
        // the map is ready, each callback draws the newest position.
        mapFragment.getMapAsync(googleMap ->
            refreshMapMarker(googleMap, lastLatitude, lastLongitude)
        );
    }

    private void refreshMapMarker(GoogleMap googleMap, final float latitude, final float longitude) {
        // Clearing first keeps at most one marker on the map.
        googleMap.clear();

        // Only exactly 0,0 counts as no position. A point such as 0,12.5, with a single coordinate
        // at 0, is still drawn.
        if (latitude == 0 && longitude == 0) {
            binding.mapHolder.setVisibility(View.GONE);
            binding.noLocationInfoText.setVisibility(View.VISIBLE);
        } else {
            // Add map marker and move camera
            binding.mapHolder.setVisibility(View.VISIBLE);
            binding.noLocationInfoText.setVisibility(View.GONE);
            LatLng latLng = new LatLng(latitude, longitude);

            googleMap.addMarker(new MarkerOptions().position(latLng));
            // The move is animated, so each new position pans the camera from the previous view.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 4));

            Timber.d("Refreshing map marker to %f,%f", latitude, longitude);
        }
    }

    /**
     * The parameter shadows the field and is written back at the end, so a null argument also
     * clears latestInfo.
     */
    private void presentInfo(Info latestInfo) {
        if (latestInfo != null) {
            // Resolution text
            if (latestInfo.getFrameWidth() == 0 && latestInfo.getFrameHeight() == 0) {
                binding.resolutionText.setText(R.string.video_undefined);
            } else {
                // A width of 1280 and height of 720 give Video: 1280x720. Only 0x0 falls to the
                // undefined text, so 1280x0 prints as Video: 1280x0.
                String resolutionInfoText = String.format(Locale.getDefault(), "Video: %dx%d", latestInfo.getFrameWidth(), latestInfo.getFrameHeight());
                binding.resolutionText.setText(resolutionInfoText);
            }

            String roomTitleText = "Room: ";
            // A null or empty name shows as Room: -.
            if (latestInfo.roomName != null && !latestInfo.roomName.isEmpty()) {
                roomTitleText += latestInfo.roomName;
            } else {
                roomTitleText += "-";
            }
            binding.roomTitleText.setText(roomTitleText);

            // A frame rate of 29.97 prints Streaming FPS: 29.97. The default locale decides the
            // decimal separator, so some locales show 29,97.
            String fpsInfoText = String.format(Locale.getDefault(), "Streaming FPS: %2.2f", latestInfo.getFramerate());
            binding.fpsText.setText(fpsInfoText);

            // Map
            moveMapMarker(latestInfo.getLatitude(), latestInfo.getLongitude());

            // Other info
            binding.otherInfoLayout.setVisibility(latestInfo.hasMeteoInfo() ? View.VISIBLE : View.GONE);
            // The texts are rewritten only when meteo data is present; otherwise the layout is
            // hidden and keeps its older values.
            if (latestInfo.hasMeteoInfo()) {
                String temperatureInfoText = String.format(Locale.getDefault(), "Temperature: %2.1f", latestInfo.getTemperature());
                // %% prints a literal percent sign, so 55.5 becomes Humidity: 55.5%.
                String humidityInfoText = String.format(Locale.getDefault(), "Humidity: %2.1f%%", latestInfo.getHumidity());
                String pressureInfoText = String.format(Locale.getDefault(), "Air Pressure: %2.1f", latestInfo.getPressure());

                binding.otherTemperatureText.setText(temperatureInfoText);
                binding.otherHumidityText.setText(humidityInfoText);
                binding.otherPressureText.setText(pressureInfoText);
            }
        } else {
            // A null record blanks only the frame rate and resolution; the room, map and meteo
            // views keep what they showed.
            binding.fpsText.setText("");
            binding.resolutionText.setText("");
        }

        this.latestInfo = latestInfo; // Keep for saving
    }

    private void saveInfoBundle(Info info) {
        // A fresh bundle replaces all previous arguments, so a null info leaves the key absent and
        // the next restore yields null.
        Bundle newArgs = new Bundle();
        if (info != null) {
            newArgs.putSerializable(ARG_INFO_KEY, info);
        }

        Timber.d("Saving info panel details");

        setArguments(newArgs);
    }

    private Info restoreInfoBundle() {
        Bundle bundle = getArguments();
        Info info = null;
        if (bundle != null) {
            Timber.d("Restoring info panel details");

            // Yields null when the arguments lack the key.
            info = (Info) bundle.getSerializable(ARG_INFO_KEY);
        }
        return info;
    }

    /**
     * Plain value record, Serializable so it can go into the arguments Bundle with
     * putSerializable. Fields default to 0, false and null, and presentInfo treats a 0x0 size and
     * a 0,0 position as unknown.
     */
    public static class Info implements Serializable {
        private boolean hasMeteoInfo;
        private float temperature, humidity, pressure;
        private float speed, heading, latitude, longitude;
        private float framerate;
        private int frameWidth, frameHeight;
        private String roomName;

        @Override
        public String toString() {
            // Uses the default locale, so decimal separators in the coordinates and frame rate
            // follow the device settings.
            return String.format(Locale.getDefault(), "Info - Room '%s' at %f,%f, framerate %f, size %dx%d", roomName, latitude, longitude, framerate, frameWidth, frameHeight);
        }

        public void setHasMeteoInfo(boolean hasMeteoInfo) { this.hasMeteoInfo = hasMeteoInfo; }
        public boolean hasMeteoInfo() { return hasMeteoInfo; }

        public float getTemperature() { return temperature; }
        public void setTemperature(float temperature) { this.temperature = temperature; }

        public float getHumidity() { return humidity; }
        public void setHumidity(float humidity) { this.humidity = humidity; }

        public float getPressure() { return pressure; }
        public void setPressure(float pressure) { this.pressure = pressure; }

        public float getSpeed() { return speed; }
        public void setSpeed(float speed) { this.speed = speed; }

        public float getHeading() { return heading; }
        public void setHeading(float heading) { this.heading = heading; }

        public float getLatitude() { return latitude; }
        public void setLatitude(float latitude) { this.latitude = latitude; }

        public float getLongitude() { return longitude; }
        public void setLongitude(float longitude) { this.longitude = longitude; }

        public float getFramerate() { return framerate; }
        public void setFramerate(float framerate) { this.framerate = framerate; }

        public int getFrameWidth() { return frameWidth; }
        public void setFrameWidth(int frameWidth) { this.frameWidth = frameWidth; }

        public int getFrameHeight() { return frameHeight; }
        public void setFrameHeight(int frameHeight) { this.frameHeight = frameHeight; }

        public String getRoomName() { return roomName; }
        public void setRoomName(String roomName) { this.roomName = roomName; }
    }
}
