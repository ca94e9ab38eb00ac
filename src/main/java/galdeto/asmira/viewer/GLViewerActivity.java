/*
 * Runs a video viewer that reads a saved server shortcut from the launching intent, asks for a
 * password when none is stored, and connects through the native interface, whose callbacks then
 * drive the screen. Server state updates change the toolbar status icon, and authentication
 * triggers a room list request; picking a room sends a join request, and each YUV frame is copied
 * and passed to an OpenGL renderer that draws only when asked. A background timer thread holds two
 * delayed tasks, a connection timeout and a waiting-for-video warning, which later callbacks
 * cancel. Location, weather and ping callbacks fill one shared info object that is pushed to a
 * hideable side panel, while touch gestures zoom, pan or toggle full screen.
 */
package galdeto.asmira.viewer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import galdeto.asmira.viewer.database.ServerShortcut;
import galdeto.asmira.viewer.databinding.ActivityGlViewerBinding;
import galdeto.asmira.viewer.dialog.PasswordEntryDialogFragment;
import galdeto.asmira.viewer.dialog.RoomListSelectionDialogFragment;
import galdeto.asmira.viewer.fragment.InfoPanelFragment;
import galdeto.asmira.viewer.fragment.SnackbarFragment;
import galdeto.asmira.viewer.helpers.ActivityAppbarManager;
import galdeto.asmira.viewer.helpers.WindowedFrameRateCounter;
import galdeto.asmira.viewer.jni.AsmiraData;
import galdeto.asmira.viewer.jni.AsmiraJNInterface;
import galdeto.asmira.viewer.opengl.GLCanvasRenderer;
import galdeto.asmira.viewer.tasks.TaskTimerThread;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as delegate for the native server callbacks and as listener for the password and room
 * list dialogs; inside the callbacks, view and info panel changes are posted with runOnUiThread
 * rather than made directly.
 */
public class GLViewerActivity extends AppCompatActivity
        implements AsmiraJNInterface.Delegate,
        PasswordEntryDialogFragment.Listener,
        RoomListSelectionDialogFragment.Listener
{
    /**
     * Key of the intent extra; its value is cast to ServerShortcut in onCreate, so any other
     * Serializable type makes that cast throw.
     */
    public static final String kServerShortcutExtra = "kServerShortcutExtra";
    /**
     * Lets the password dialog be shown and found again through the support fragment manager.
     */
    private static final String kPasswordDialogFragmentTag = "kPasswordDialogFragmentTag";
    /**
     * The only way getInfoPanel finds the panel, including the instance the fragment manager
     * restores after recreation.
     */
    private static final String kInfoPanelFragmentTag = "kInfoPanelFragmentTag";
    private static final String kRoomInfoDialogFragmentTag = "kRoomInfoDialogFragmentTag";
    /**
     * Delay after a connect call before the timeout error appears, unless an Authenticated state
     * cancels the task first.
     */
    private static final long kConnectionTimeoutMillis = 10 * 1000; // 10 seconds
    /**
     * Delay after a room is picked before the waiting-for-video text appears, unless the first
     * frame cancels the task first.
     */
    private static final long kWaitingForVideoWarningTimeoutMillis = 10 * 1000; // 10 seconds

    /**
     * Single thread that runs both delayed tasks; it is paused in onPause, resumed in onResume and
     * cancelled on back press and in onDestroy.
     */
    private TaskTimerThread delayedTaskThread;
    /**
     * Set when a room is picked and cleared when the first frame cancels it.
     */
    private TaskTimerThread.Task displayWaitingForVideoTask;
    /**
     * Replaced on each connect attempt and cleared once the server reports Authenticated.
     */
    private TaskTimerThread.Task serverResponseTimeoutTask;

    private ActivityGlViewerBinding binding; // view binding, to find view by id
    private GLES20SurfaceView gLView; // OpenGL view
    private AsmiraJNInterface jni; // ASMIRA native interface instance
    private ServerShortcut currentShortcut; // Gets set from intent extra
    /**
     * Both start at zero, so the first frame of any real size is seen as a change and updates the
     * panel.
     */
    private int previousFrameWidth; // This gets set when we receive a new frame from the server
    private int previousFrameHeight; // Same
    /**
     * Shared by all info callbacks; each one changes only its own fields and then pushes the whole
     * object, so the panel always shows the latest value from every source.
     */
    InfoPanelFragment.Info latestInfo = new InfoPanelFragment.Info();
    /**
     * Advanced once for each ping after the first frame; its result becomes the framerate shown in
     * the panel.
     */
    private WindowedFrameRateCounter fpsCounter = new WindowedFrameRateCounter(12);
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector scrollGestureDetector;
    private GestureDetector tapGestureDetector;
    /**
     * Gates the zoom and pan gestures and the FPS updates; the first frame sets it and nothing
     * resets it.
     */
    private boolean receivedFirstFrame = false;
    private MenuItem serverConnectionMenuItem;
    /**
     * Remembered so onCreateOptionsMenu can choose the right icon when a state arrives before the
     * menu is inflated.
     */
    AsmiraData.VideoServerState lastServerState = AsmiraData.VideoServerState.Undef;
    private boolean isInfoPanelHidden = false;
    private boolean isToolbarHidden = false; // for fullscreen
    /**
     * True from Authenticated until Disconnected or AuthenticateError; decides whether a
     * disconnect is reported to the user.
     */
    private boolean isAuthenticated;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Init the delayed task thread
        delayedTaskThread = new TaskTimerThread(1000);
        // Started before any connection attempt, because connectToCurrentShortcut adds its timeout
        // task to this thread.
        delayedTaskThread.start();

        // Init binding
        binding = ActivityGlViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Starts with the status bar visible but the layout already drawn behind it, matching the
        // full screen mode so toggling does not shift content.
        setupStatusBarForFullScreen(false);

        // Before we do the rest, add the (initially hidden) InfoPanelFragment
        if(savedInstanceState == null){ // but only the first time
            // The panel is added only on a fresh start; after recreation the fragment manager
            // restores it, so adding it again would leave two panels under the same tag.
            InfoPanelFragment infoPanelFragment = new InfoPanelFragment();
            // runOnCommit hides the panel as soon as the add is applied, so it never appears open
            // at start.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.infoPanelFragFrame, infoPanelFragment, kInfoPanelFragmentTag)
                    .runOnCommit(() -> setInfoPanelHidden(true, false))
                    .commit();
        }

        // Instantiate OpenGL View
        gLView = new GLES20SurfaceView(this);
        // The renderer exists as soon as the view is built, so the logo below can be set at once.
        binding.glFrame.addView(gLView);

        // Make a frame to show the logo with some padding
        int drawableSize = 500;
        // The logo stays on screen until the first received frame replaces this buffer.
        gLView.renderer.setFrameBufferFromDrawable(R.drawable.asmira_logo_centred_500,
                drawableSize, drawableSize);

        // Show progress bar and hide "waiting for video frames message".
        binding.progressBar.setVisibility(View.VISIBLE);
        // The waiting text is shown later only by the delayed task started when a room is picked.
        binding.waitingForFrameText.setVisibility(View.GONE);

        // Init server connection interface
        jni = new AsmiraJNInterface(this);

        // Get and validate the extra carrying the ServerShortcut selected by user
        Serializable serverShortcutSerializable = getIntent().getSerializableExtra(kServerShortcutExtra);
        // Without the extra no connection is attempted; the spinner is hidden and the logo stays
        // on screen.
        if(serverShortcutSerializable != null){
            currentShortcut = (ServerShortcut) serverShortcutSerializable;
            // A null and an empty password are treated alike: both open the password dialog.
            if(
                    currentShortcut.password == null ||
                    currentShortcut.password.isEmpty()
            ){
                // No password was stored by user when saving shortcut.
                // Will connect after getting password from user
                PasswordEntryDialogFragment dialog = PasswordEntryDialogFragment.newInstance(currentShortcut);
                // The dialog answers through passwordDialogOnConnect or passwordDialogCancel.
                dialog.show(getSupportFragmentManager(), kPasswordDialogFragmentTag);
            } else {
                // Password was stored. Connect immediately
                connectToCurrentShortcut();
            }
        } else {
            Timber.e("No server login information found");
            binding.progressBar.setVisibility(View.GONE);
        }

        // Sets up the toolbar from the inflated layout.
        ActivityAppbarManager toolbarManager = new ActivityAppbarManager(this);
        toolbarManager.setupToolbar();

        // Pinch to zoom the video canvas
        scaleGestureDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener()
                {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector)
                    {
                        // Before the first frame, zoom is ignored so the logo keeps its default
                        // scale.
                        if(!receivedFirstFrame) return false;

                        float scaleFactor = detector.getScaleFactor(); // Get scale factor from the detector
                        float oldZoomFactor = gLView.renderer.getZoomScale();
                        // Scaling compounds: an old zoom of 1.5 and a detector factor of 1.2 give
                        // 1.8.
                        float newZoomFactor = oldZoomFactor * scaleFactor; // Multiply old factor by new scale factor
                        gLView.renderer.setZoomScale(newZoomFactor);
                        gLView.requestRender();
                        // Any zoom or pan reveals the reset button, which hides itself again after
                        // restoring the view.
                        binding.canvasResizeButton.setVisibility(View.VISIBLE);

                        return true;
                    }
                }
        );

        scrollGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener()
                {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if(!receivedFirstFrame) return false;

                        // The distances are measured from the previous scroll event, so the offset
                        // accumulates as the finger moves.
                        gLView.renderer.incrementCentreOffset(distanceX, distanceY);
                        gLView.requestRender();
                        binding.canvasResizeButton.setVisibility(View.VISIBLE);

                        return true;
                    }
                }
        );

        tapGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Taps toggle full screen even before any frame arrives.
                        toggleFullScreen();
                        return true;
                    }
                });

        // Setup resize button
        binding.canvasResizeButton.setOnClickListener(v -> {
            // Restores the default view: no offset and a zoom scale of 1.
            gLView.renderer.setCentreOffset(0, 0);
            gLView.renderer.setZoomScale(1);
            gLView.requestRender();
            binding.canvasResizeButton.setVisibility(View.GONE);
        });
        binding.canvasResizeButton.setVisibility(View.GONE);
    }

    /**
     * Each detector is fed every event and their results are ignored, so one touch can feed more
     * than one detector; returning true consumes all touches here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * Let the gesture detectors inspect all events.
         */
        scaleGestureDetector.onTouchEvent(event);
        scrollGestureDetector.onTouchEvent(event);
        tapGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The subclass below also pauses the renderer after the GL thread stops.
        gLView.onPause();
        // Holds the delayed tasks while the activity is not in front.
        delayedTaskThread.setPaused(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        gLView.onResume();
        delayedTaskThread.setPaused(false);
    }

    @Override
    public void onBackPressed()
    {
        // The super call runs first; the disconnect and cleanup below follow it.
        super.onBackPressed();
        Timber.i("Disconnecting from ASMIRA server");
        jni.disconnect();
        delayedTaskThread.cancel();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each fragment is removed with commitNow, so removal finishes before the method returns.
        fragmentManager.getFragments().forEach(fragment
                -> fragmentManager.beginTransaction()
                .remove(fragment)
                .commitNow()
        );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Also when it is left without the back button, e.g. on a turn of the phone, so no
        // connection or timer thread outlives the viewer.
        jni.disconnect();
        // Disconnect and cancel come before freeing native memory.
        delayedTaskThread.cancel();
        // Remember to call this on exit to prevent blowing up in memory usage:
        jni.freeNativeMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewer_main_toolbar_menu, menu);
        // Kept for later icon changes; it stays null until the menu is inflated, which is why
        // onServerStateUpdate checks it.
        serverConnectionMenuItem = menu.findItem(R.id.item_connection_status);

        // Set status icon according to connection state
        switch(lastServerState) {
            case Undef:
                serverConnectionMenuItem.setIcon(
                        getResources().getDrawable(R.drawable.icon_connecting, null));
                break;
            case Connected:
            case Authenticated:
                serverConnectionMenuItem.setIcon(
                        getResources().getDrawable(R.drawable.icon_connected, null));
                break;
            case Disconnected:
            case AuthenticateError:
                serverConnectionMenuItem.setIcon(
                        getResources().getDrawable(R.drawable.icon_disconnected, null));
                break;
        }

        return true;
    }

    @Override
    public void passwordDialogOnConnect(String password) {
        // Only the in-memory copy of the shortcut gets the password.
        currentShortcut.password = password; // save locally
        connectToCurrentShortcut();
    }

    /**
     * Declining to enter a password closes the viewer.
     */
    @Override
    public void passwordDialogCancel(){ finish(); }

    /**
     * The port is cast to short, so a port above 32767 is passed as a negative value with the same
     * bits, e.g. 40000 becomes -25536.
     */
    private void connectToCurrentShortcut(){
        Timber.d("user %s", currentShortcut.username);
        jni.connectVideoClient(currentShortcut.serverHost, (short) currentShortcut.port,
                currentShortcut.username, currentShortcut.password);

        // If we don't get a response, show a message to the user
        if(serverResponseTimeoutTask != null)
            delayedTaskThread.cancelTask(serverResponseTimeoutTask);

        // Any earlier timeout was cancelled just above, so at most one is pending; this one shows
        // an error that stays until OK is pressed.
        serverResponseTimeoutTask = new TaskTimerThread.Task(kConnectionTimeoutMillis, () -> {
            // Show error message
            showErrorMessage(String.format(getString(R.string.timeout_while_connecting_to_server_fmt),
                    currentShortcut.serverHost, currentShortcut.port));
        });
        delayedTaskThread.addTask(serverResponseTimeoutTask);
    }

    private void setupStatusBarForFullScreen(boolean fullScreen){
        // LAYOUT_FULLSCREEN is set in both modes so the content does not shift when the status bar
        // hides or shows.
        if(fullScreen) {
            // FULLSCREEN hides the status bar; LAYOUT_STABLE keeps the insets reported to the
            // layout unchanged when it hides.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
        // Lets the content drawn behind the status bar show through it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void toggleFullScreen()
    {
        // Reads the current mode, changes the UI, then flips the flag at the end.
        if(!isToolbarHidden) {
            binding.toolbarLayout.setVisibility(View.GONE);
            setupStatusBarForFullScreen(true);
            // If panel is opened, close it
            setInfoPanelHidden(true, false);
        } else{
            binding.toolbarLayout.setVisibility(View.VISIBLE);
            setupStatusBarForFullScreen(false);
        }
        // Flipped only after the UI change, so each tap alternates between the two modes.
        isToolbarHidden = !isToolbarHidden;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The icon is chosen from the state before toggling: a hidden panel is about to open, so
        // it gets the pressed icon.
        if (item.getItemId() == R.id.item_info) {
            if(isInfoPanelHidden)
                item.setIcon(getResources().getDrawable(R.drawable.ic_help_depress));
            else
                item.setIcon(getResources().getDrawable(R.drawable.ic_help));
            setInfoPanelHidden(!isInfoPanelHidden, false);
            return true;
        }
        else if (item.getItemId() == R.id.item_connection_status) {
            // Tapping the status icon explains the current state in a snackbar.
            switch(lastServerState){
                case Undef:
                    // There's nothing to show to user about this
                    break;
                case Connected:
                    showSuccessMessage(String.format(getString(R.string.connected_not_yet_auth_fmt),
                            currentShortcut.serverHost, currentShortcut.port));
                    break;
                case Authenticated:
                    showSuccessMessage(userFacingConnectedMessage(currentShortcut));
                    break;
                case Disconnected:
                case AuthenticateError:
                    // Short duration, so showErrorMessage adds no OK button.
                    showErrorMessage(getString(R.string.lost_server_connection),
                            Snackbar.LENGTH_SHORT);
                    break;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * backOut only adds slide animations, and every call in this class passes false.
     */
    private void setInfoPanelHidden(boolean hidden, boolean backOut){
        InfoPanelFragment fragment = getInfoPanel();
        if(fragment == null){
            Timber.e("setInfoPanelHidden: Couldn't find InfoPanelFragment");
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(backOut)
            transaction.setCustomAnimations(R.animator.slide_in_from_end, R.animator.slide_out_end);
        if(hidden)
            transaction.hide(fragment);
        else
            transaction.show(fragment);
        transaction.commit();
        // The flag changes when the commit is scheduled, before the fragment manager applies it.
        isInfoPanelHidden = hidden;
    }

    private InfoPanelFragment getInfoPanel(){
        Fragment returned = getSupportFragmentManager().findFragmentByTag(kInfoPanelFragmentTag);
        // Returns null both when no fragment has the tag and when it has another type.
        if(returned instanceof InfoPanelFragment) return (InfoPanelFragment)returned;
        return null;
    }

    /**
     * Errors default to indefinite, so they stay until the OK button is pressed.
     */
    private void showErrorMessage(String errorMessage) { showErrorMessage(errorMessage, Snackbar.LENGTH_INDEFINITE); }
    private void showErrorMessage(String errorMessage, int timeLength)
    {
        Timber.d("Error message posted: %s", errorMessage);
        SnackbarFragment infoSnackbar = SnackbarFragment.make(
                errorMessage,
                timeLength,
                getResources().getColor(R.color.dark_red));
        // Only indefinite messages get an OK button that dismisses them.
        if(timeLength == Snackbar.LENGTH_INDEFINITE)
            infoSnackbar.setActionButton(getString(R.string.ok),
                    getResources().getColor(R.color.light_grey), infoSnackbar::dismiss);
        infoSnackbar.show(R.id.snackbarFragFrame, getSupportFragmentManager());
    }

    /**
     * Shown in green for a short time, with no action button.
     */
    private void showSuccessMessage(String errorMessage)
    {
        Timber.d("Success message posted: %s", errorMessage);
        SnackbarFragment infoSnackbar = SnackbarFragment.make(
                errorMessage,
                Snackbar.LENGTH_SHORT,
                getResources().getColor(R.color.green));
        infoSnackbar.show(R.id.snackbarFragFrame, getSupportFragmentManager());

    }

    @Override
    public void onReceiveFrameYUV420P(
            int width,
            int height,
            ByteBuffer y,
            ByteBuffer u,
            ByteBuffer v
    ) {
        // Hide waiting for frame text when we receive the first frame
        if(!receivedFirstFrame) {
            // The first frame cancels the waiting warning so it never appears afterwards.
            if(displayWaitingForVideoTask != null){
                delayedTaskThread.cancelTask(displayWaitingForVideoTask); // stop timer for message
                displayWaitingForVideoTask = null;
            }
            // Hides the spinner and stops the fading waiting text, which may be animating if the
            // warning already fired.
            runOnUiThread(() -> {
                binding.progressBar.setVisibility(View.GONE);
                binding.waitingForFrameText.clearAnimation();
                binding.waitingForFrameText.setVisibility(View.GONE);
            });
        }
        // Set after the check, so every later frame skips the block above.
        receivedFirstFrame = true;

        // we clone the buffers since the native lib later reuses
        // them in memory while writing new frames
        gLView.renderer.setFrameBufferYUV420P(
                clone(y),
                clone(u),
                clone(v),
                width,
                height);

        // The view renders only when dirty, so nothing new is drawn without this call.
        gLView.requestRender();

        // update info panel because of frame size changed
        refreshFrameInfoIfNeeded(width, height);
    }

    /**
     * Only a size change updates the panel; frames of 1280x720 followed by more at 1280x720 cause
     * a single update.
     */
    private void refreshFrameInfoIfNeeded(int frameWidth, int frameHeight){
        if(
                previousFrameWidth != frameWidth ||
                previousFrameHeight != frameHeight
        ) {
            InfoPanelFragment infoPanelFragment = getInfoPanel();
            if (infoPanelFragment == null)
                Timber.e("onReceiveFrameYUV420P: Couldn't find InfoPanelFragment");
            else runOnUiThread(() -> {
                // The stored size changes inside the posted task, on the UI thread, together with
                // the info object.
                previousFrameWidth = frameWidth;
                previousFrameHeight = frameHeight;
                latestInfo.setFrameWidth(frameWidth);
                latestInfo.setFrameHeight(frameHeight);
                infoPanelFragment.updateInfo(latestInfo);
            });
        }
    }

    @Override
    public void onPing()
    {
        // Pings before the first frame neither advance the counter nor update the panel.
        if(!receivedFirstFrame) return; // no point in showing FPS until a frame is received
        // update info panel because of framerate changed
        InfoPanelFragment infoPanelFragment = getInfoPanel();
        if(infoPanelFragment == null)
            Timber.e("onPing: Couldn't find InfoPanelFragment");
        else runOnUiThread(() -> {
            // The counter advances on each ping, so the framerate shown follows ping timing.
            latestInfo.setFramerate(fpsCounter.framerateForNewFrame());
            infoPanelFragment.updateInfo(latestInfo);
        });
    }

    @Override
    public void onLocationUpdate(float i_latitude, float i_longitude, float i_altitude,
                                 float i_groundSpeed, float i_groundDirection, float i_verticalAcc)
    {
        InfoPanelFragment infoPanelFragment = getInfoPanel();
        if(infoPanelFragment == null)
            Timber.e("onLocationUpdate: Couldn't find InfoPanelFragment");
        else runOnUiThread(() -> {
            // Altitude and vertical value are received but not stored in the info object.
            latestInfo.setLatitude(i_latitude);
            latestInfo.setLongitude(i_longitude);
            latestInfo.setSpeed(i_groundSpeed);
            latestInfo.setHeading(i_groundDirection);
            infoPanelFragment.updateInfo(latestInfo);
        });
    }

    @Override
    public void onMeteoUpdate(float humidity, float pressureHPa, float temperature)
    {
        InfoPanelFragment infoPanelFragment = getInfoPanel();
        if(infoPanelFragment == null)
            Timber.e("onMeteoUpdate: Couldn't find InfoPanelFragment");
        else runOnUiThread(() -> {
            latestInfo.setHumidity(humidity);
            latestInfo.setPressure(pressureHPa);
            latestInfo.setTemperature(temperature);
            // Marks that weather data exists so the panel can show it.
            latestInfo.setHasMeteoInfo(true);
            infoPanelFragment.updateInfo(latestInfo);
        });
    }

    @Override
    public void onServerStateUpdate(AsmiraData.VideoServerState state)
    {
        // Stored before posting, so a menu inflated afterwards already sees the new state.
        lastServerState = state; // just storing to set menu item before it inflates
        runOnUiThread(() -> {
            switch(state){
                case Undef:
                    if(serverConnectionMenuItem != null)
                        serverConnectionMenuItem.setIcon(getResources().
                            getDrawable(R.drawable.icon_connecting, null));
                    break;
                case Connected:
                    if(serverConnectionMenuItem != null)
                        serverConnectionMenuItem.setIcon(getResources().
                                getDrawable(R.drawable.icon_connected, null));
                    break;
                // The icon is left as set by Connected; onCreateOptionsMenu also shows connected
                // for this state.
                case Authenticated:
                    isAuthenticated = true;
                    // Disable the response timeout
                    delayedTaskThread.cancelTask(serverResponseTimeoutTask);
                    serverResponseTimeoutTask = null;
                    // The answer arrives in onRoomListing, which opens the room picker.
                    jni.sendServerRoomListRequest();
                    break;
                case Disconnected:
                    if(serverConnectionMenuItem != null)
                        serverConnectionMenuItem.setIcon(getResources().
                                getDrawable(R.drawable.icon_disconnected, null));
                    // A failed first connection gives no message here; only losing an
                    // authenticated connection is reported.
                    if(isAuthenticated) // Only alert user if it used to be connected
                        showErrorMessage(getString(R.string.lost_server_connection),
                                Snackbar.LENGTH_LONG);
                    isAuthenticated = false;
                    break;
                case AuthenticateError:
                    String text = String.format(getString(R.string.incorrect_credentials_for_server_fmt),
                            currentShortcut.serverHost, currentShortcut.port);
                    isAuthenticated = false;
                    // Wrong credentials give an indefinite error that waits for OK.
                    showErrorMessage(text);
                    break;
            }
        });
    }

    @Override
    public void onRoomListing(List<AsmiraData.VideoClientRoomInfo> roomList)
    {
        // The dialog is built on the calling thread and shown on the UI thread.
        RoomListSelectionDialogFragment dialog = RoomListSelectionDialogFragment.newInstance(roomList);
        runOnUiThread(() -> dialog.show(getSupportFragmentManager(), kRoomInfoDialogFragmentTag));
    }

    @Override
    public void onRoomEvent(AsmiraData.VideoClientRoomEvent event)
    {
        InfoPanelFragment infoPanelFragment = getInfoPanel();
        // A join updates the room name and confirms the connection; any other event asks for the
        // room list again, which reopens the room picker through onRoomListing.
        if(event.type == AsmiraData.RoomEventType.Join) {
            if(infoPanelFragment != null) runOnUiThread(() -> {
                latestInfo.setRoomName(event.name);
                infoPanelFragment.updateInfo(latestInfo);
                showSuccessMessage(userFacingConnectedMessage(currentShortcut));
            });
        } else{
            // For simplicity, let's just ask for the room info if any room event occurs
            jni.sendServerRoomListRequest();
        }
    }

    @Override
    public void roomListDialogOnSelection(String roomName) {
        // The warning shows only if no frame arrives within the delay after a room is picked.
        displayWaitingForVideoTask = new TaskTimerThread.Task(
                kWaitingForVideoWarningTimeoutMillis,
                () -> {
                    binding.waitingForFrameText.setVisibility(View.VISIBLE);
                    Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade);
                    binding.waitingForFrameText.startAnimation(alphaAnimation);
        });

        delayedTaskThread.addTask(displayWaitingForVideoTask);

        // Sent after the warning task is queued.
        jni.sendRoomJoinRequest(roomName);
    }

    @Override
    public void roomListDialogCancel() {
        // Declining to pick a room leaves the viewer the same way as the back button. A list closed
        // because the viewer itself is being destroyed is no choice of the user's.
        if (!isDestroyed()) onBackPressed();
    }

    /**
     * A non-empty nickname selects the message that includes it; otherwise only host and port are
     * shown.
     */
    private String userFacingConnectedMessage(ServerShortcut shortcut){
        if(shortcut.nickname != null && !shortcut.nickname.isEmpty()){
            return String.format(getString(R.string.connected_to_server_fmt),
                    shortcut.nickname,
                    shortcut.serverHost,
                    shortcut.port
            );
        }
        return String.format(getString(R.string.connected_to_server_no_nickname_fmt),
                shortcut.serverHost,
                shortcut.port
        );
    }

    // Cloning is necessary in our use case because the native lib reuses memory buffers
    public static ByteBuffer clone(ByteBuffer original) {
        // The copy is sized by capacity; after rewind, put copies from index 0 up to the
        // original's limit.
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        ((Buffer) original).rewind();//copy from the beginning
        // The original is rewound again after the copy, so its position ends at 0 rather than at
        // its limit.
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();
        // After flip the copy reads from 0 up to the number of bytes copied.
        return clone;
    }
    /**
     * A GLSurfaceView that owns the renderer the activity draws frames into.
     */
    class GLES20SurfaceView extends GLSurfaceView {

        GLCanvasRenderer renderer;

        public GLES20SurfaceView(Context context){
            super(context);
            // Requests an OpenGL ES 2 context; it must be set before setRenderer.
            setEGLContextClientVersion(2);
            renderer = new GLCanvasRenderer(GLViewerActivity.this.getApplicationContext());
            setRenderer(renderer);
            // Draws only when requestRender is called, not in a continuous loop.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onPause() {
            super.onPause();
            // The renderer is notified after the GL thread has paused.
            renderer.onPause();
        }
    }
}
