/*
 * Drives a radio player screen whose playback and recording run in MyService, which this activity
 * starts, binds to and steers almost entirely through broadcasts with the action strings below,
 * while playback progress arrives back as EventBus events. A set of mode fields decides what is on
 * screen and what list the service holds: category (catalog, with 2 meaning TV channels),
 * favoritesMode, folderMode and recordedMode, and searchState for a filtered list. Loaders such as
 * loadStations, loadFavorites and loadRecordedFiles rebuild the shared stations list or the
 * recordings list, and refreshStationList then pushes the current list to the service, so
 * positions sent later refer to that list. Firebase supplies the ad unit IDs under "Ads" and the
 * TV stream URLs under "TV", and SharedPreferences keep the favorites. The options menu must exist
 * before most of these methods run, since they read the stored menu field without checking it.
 */
package com.ValleVo.home.radio;

import android.Manifest;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.ValleVo.home.radio.drawer.DrawerAdapter;
import com.ValleVo.home.radio.drawer.DrawerItem;
import com.ValleVo.home.radio.recordings.RecordedFile;
import com.ValleVo.home.radio.recordings.RecordedFileAdapter;
import com.ValleVo.home.radio.stations.Station;
import com.ValleVo.home.radio.stations.StationAdapter;
import com.ValleVo.home.radio.stations.StationCatalog;
import com.launch.tracker.LaunchTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles search text, station taps and long presses, sleep-timer results and rewarded-ad events
 * in one place, so each callback below reads and changes the same mode fields.
 */
public class MainActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        StationAdapter.OnStationClickListener,
        TimerDialogFragment.OnTimerSetListener,
        RewardedVideoAdListener {

    /**
     * Actions shared with the service; every receiver here is registered with
     * MyService.BROADCAST_PERMISSION, so only senders holding that permission can deliver to them.
     */
    private static final String ACTION_UPDATE_SEEKBAR = "com.ValleVo.home.radio.updateSeekBar";
    private static final String ACTION_DESTROY_MAIN = "com.ValleVo.home.radio.destroyMainActivity";
    private static final String ACTION_START_RECORDING = "com.ValleVo.home.radio.startRecording";
    private static final String ACTION_STOP_RECORDING = "com.OnlineRadio.home.radio.stopRecording";
    private static final String ACTION_BUTTON_STATUS = "com.ValleVo.home.radio.buttonStatusChange";
    private static final String ACTION_REFRESH_DATA = "com.ValleVo.home.radio.refreshlistdata";
    private static final String ACTION_SEEK_TO = "com.ValleVo.home.radio.seekTo";
    private static final String ACTION_LOAD_RECORDED_FILES = "com.ValleVo.home.radio.loadRecordedFiles";
    private static final String ACTION_PLAY_NEW_AUDIO = "com.ValleVo.home.radio.playNewAudio";
    private static final String ACTION_VIEW = "com.OnlineRadio.home.radio.action.VIEW";
    private static final String REMOVE_NOTIFICATION = "com.ValleVo.home.radio.removeNotification";
    /**
     * FAVORITE names the prefs file holding the "spfavorite" JSON list and is also the prefix of
     * the per-title keys; IS_FAVORITE names the prefs file holding those per-title flags and the
     * "count" of favorites.
     */
    private static final String FAVORITE = "Favorite";
    private static final String IS_FAVORITE = "IsFavorite";
    /**
     * A launch intent carrying this extra with value 1 makes onCreate call finish at once.
     */
    private static final String STOP_ACTION = "kill";
    private static final String EXTRA_POSITION = "position";

    /**
     * Scratch fields reused by onStationLongClick; whatever favoriteJson holds when that method
     * ends is what gets written back to preferences.
     */
    private JSONObject favoriteJson;
    private JSONArray favoriteArray;
    private JSONObject favoriteItem;

    private RecyclerView recyclerView;
    private StationAdapter stationAdapter;
    /**
     * stations is the same list instance handed to StationAdapter, so it is always changed in
     * place and followed by notify calls; allStations is the full catalog used by loadStations and
     * the snapshot that search filters from.
     */
    private ArrayList<Station> stations;
    private ArrayList<Station> allStations;

    /**
     * Matches the drawer position: 0 and 1 pick the two audio catalogs, 2 picks TV channels, which
     * turns off recording, favorites, folder and search.
     */
    private int category;
    /**
     * This is a static handler shared by all instances. The sleep-timer runnable is posted here
     * and removed again in onTimerSet, when the timer runs out and in onDestroy.
     */
    public static Handler timerHandler = new Handler();
    /**
     * Remaining sleep-timer time in milliseconds, counted down by timerRunnable; 0 means no timer.
     */
    private long timerMillis;
    private void requestStoragePermission() {
        // Request code 1718 is the one onRequestPermissionsResult answers.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1718);
    }

    private void registerSeekBarReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_SEEKBAR);
        registerReceiver(seekBarReceiver, filter, MyService.BROADCAST_PERMISSION, null);
    }
    private void registerDestroyReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_DESTROY_MAIN);
        registerReceiver(destroyReceiver, filter, MyService.BROADCAST_PERMISSION, null);
    }

    /**
     * The unit ID is read from adConfig under "rewardedVideo", so the Firebase Ads data must have
     * arrived before this runs.
     */
    private void loadRewardedVideo() {
        rewardedVideoAd.loadAd(adConfig.get("rewardedVideo"), new AdRequest.Builder().build());
    }

    /**
     * The clicked view sits inside a list row, so its parent is the row used to find the position.
     * If the deleted file was the last one the screen leaves folder mode with the same steps as
     * the folder menu toggle; otherwise the folder is read again, which also sends the new name
     * list to the service.
     */
    private void showDeleteConfirmation(final View view) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Confirmation");
        builder.setMessage("Etes-vous sûr de vouloir supprimer cet enregistrement");
        builder.setPositiveButton("Confirmer",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int position = recordedListView.getPositionForView((View) view.getParent());
                        RecordedFile item = recordedFiles.get(position);
                        File file = new File(recordingDirectory, "/" + item.getName());
                        file.delete();
                        // The adapter still holds the deleted entry here, so a count of 1 means
                        // the folder is now empty.
                        int count = recordedListView.getAdapter().getCount();
                        if (count == 1) {
                            menu.findItem(R.id.itemFolder).setIcon(R.drawable.ic_folder_idl);
                            folderMode = false;
                            recordButton.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recordedListView.setVisibility(View.GONE);
                            positionText.setVisibility(View.INVISIBLE);
                            durationText.setVisibility(View.INVISIBLE);
                            seekBar.setVisibility(View.GONE);
                            showStationsView();
                            if (!favoritesMode) {
                                menu.findItem(R.id.itemSearch).setVisible(true);
                            }
                        } else {
                            loadRecordedFiles();
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private ImageView stationImage;
    private TextView stationName;
    private ImageButton playButton;

    private ImageButton recordButton;
    /**
     * Set only in onServiceConnected and null until the first connection.
     */
    private MyService musicService;

    private ListView recordedListView;
    private RelativeLayout adContainer;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Values from the Firebase "Ads" node, read under the keys appID, bannerID, popID and
     * rewardedVideo.
     */
    private Map<String, String> adConfig;
    private DatabaseReference adsRef;
    private ValueEventListener adsListener;

    /**
     * maxSeek is the track length in milliseconds while the seek bar works in whole seconds;
     * seeking is true during a drag so progress events do not move the thumb under the finger.
     */
    private int  maxSeek;
    private int seekTo;
    private boolean seeking;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView positionText;

    /**
     * Mirrors the last "ON" or "OFF" sent to the service; loadFavorites, loadStations and
     * loadRecordedFiles each send "OFF" first when it is true.
     */
    private boolean recording;

    /**
     * searchState is 1 while stations holds a filtered result and 0 otherwise; searchReset true
     * means the next non-empty query takes a fresh snapshot of stations, and in playStation's path
     * it also marks the filtered list as already sent to the service.
     */
    private boolean searchReset;
    private String searchQuery;
    private int searchState;
    public boolean searchFocused;

    boolean serviceBound;

    /**
     * recordedMode means positions index recordedNames instead of stations; folderMode means the
     * recordings list is on screen. loadRecordedFiles sets both, but they are cleared in different
     * places.
     */
    private boolean recordedMode;
    private ArrayList<RecordedFile> recordedFiles;
    public String recordingDirectory;

    public String[] recordedNames;
    public FirebaseAnalytics analytics;

    private boolean favoritesMode;
    public String favoritesJson;

    private boolean folderMode;

    /**
     * 10 means ads are active, and every ad check compares against exactly 10; onRewarded sets it
     * to 10 plus the reward amount, so a reward of 1 gives 11 and all those checks fail until the
     * next onCreate sets 10 again.
     */
    private int adState;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Only an intent whose "stopRecording" extra is true resets the record button and flag.
     */
    private BroadcastReceiver stopRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean stopRecording = intent.getBooleanExtra("stopRecording",false);
            if (stopRecording) {
                recordButton.setImageResource(R.drawable.ic_record_off);
                recording = false;
            }
        }
    };

    private BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so an intent without it leaves the activity open.
            boolean destroy = intent.getBooleanExtra("destroy",false);
            if (destroy) {
               finish();
            }
        }
    };

    /**
     * The binder is cast to MyService.LocalBinder to reach the service instance; a disconnect only
     * clears serviceBound and leaves musicService pointing at the old instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyService.LocalBinder binder = (MyService.LocalBinder) service;
            musicService = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    private int currentPosition;
    /**
     * playbackStatus names what the next play tap does: "play" means nothing is playing and the
     * play icon shows, "pause" means playing with the pause icon. currentUrl is the URL last sent
     * through playStation, used by onStationClick to spot a repeat tap.
     */
    private String playbackStatus;
    private String currentUrl;
    /**
     * The service reports its state and active index; status "play" means it is playing, so the
     * receiver shows the pause icon and stores "pause", following the convention above.
     */
    private BroadcastReceiver buttonStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playbackStatus = intent.getStringExtra("status");
            currentPosition = intent.getIntExtra("activeposition",0);
            // An index outside the list in use falls back to 0, for example 25 with 20 stations
            // becomes 0.
            if (currentPosition < 0 || currentPosition >= (recordedMode ? recordedNames.length : stations.size())) {
                currentPosition = 0;
            }
            if (!recordedMode) {
                // A switch of station by the service ends any running recording before the header
                // is updated.
                if (recording) {
                    Intent recordingIntent = new Intent(ACTION_START_RECORDING);
                    recordButton.setImageResource(R.drawable.ic_record_off);
                    recordingIntent.putExtra("Recording", "OFF");
                    sendBroadcast(recordingIntent);
                    recording = false;
                }
                Station station = stations.get(currentPosition);
                stationImage.setImageResource(station.getImage());
                stationName.setText(station.getTitle());
                stationAdapter.setSelectedPosition(currentPosition);
                stationAdapter.notifyDataSetChanged();
            } else {
                stationImage.setImageResource(R.drawable.soundwave);
                stationName.setText(recordedNames[currentPosition]);
            }
            if (playbackStatus.contentEquals("play")) {
                playButton.setImageResource(R.drawable.ic_pause_24dp);
                playbackStatus = "pause";
            } else {
                playButton.setImageResource(R.drawable.ic_play_24dp);
                playbackStatus = "play";
            }
        }
    };



    /**
     * MaxSeek comes in milliseconds; 185000 gives a bar maximum of 185 seconds and a duration text
     * of "3:05".
     */
    private BroadcastReceiver seekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            maxSeek = intent.getIntExtra("MaxSeek",0);
            seekBar.setMax(maxSeek/1000);
            durationText.setText(formatTime(maxSeek));
        }
    };

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down one second per tick and reposts itself before checking, so the loop
            // keeps running until the time is up or onTimerSet removes the callbacks. A 60 000 ms
            // timer finishes the activity on the 60th tick.
            timerMillis-=1000;
            timerHandler.postDelayed(this, 1000);
            if (timerMillis <= 0 ) {
                timerHandler.removeCallbacks(this);
                finish();
            }
        }
    };

    /**
     * startService keeps the service running after the activity unbinds, and bindService delivers
     * the binder to serviceConnection; serviceBound is read when the thread starts, before any
     * connection is reported.
     */
    public void startMusicService() {
        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!serviceBound) {
                    Intent playIntent = new Intent(getApplicationContext(), MyService.class);
                    startService(playIntent);
                    bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        });
        serviceThread.start();
    }

    public void showTimerDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The remaining time is passed in so the dialog can show it; the chosen value comes back
        // through onTimerSet.
        TimerDialogFragment timerDialog = TimerDialogFragment.newInstance(timerMillis);
        timerDialog.show(ft,"String Tag");
    }

    /**
     * A non-empty list is sent to the service with ACTION_REFRESH_DATA and the position resets to
     * 0; for TV the service is also told to drop its notification. An empty list is first filled
     * by the loader of the current mode and then the method runs again.
     */
    public void refreshStationList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stations.size() != 0) {
                    currentPosition = 0;
                    Intent intent = new Intent(ACTION_REFRESH_DATA);
                    intent.putParcelableArrayListExtra("data", stations);
                    if (category == 2 ) {
                        intent.putExtra("DestroyNotification", true);
                    } else {
                        intent.putExtra("DestroyNotification", false);
                    }
                    sendBroadcast(intent);
                } else if (favoritesMode & !folderMode){
                    loadFavorites();
                    refreshStationList();
                } else if (folderMode) {
                    loadRecordedFiles();
                    refreshStationList();
                } else if (!favoritesMode & !folderMode) {
                    loadStations();
                    refreshStationList();
                }
            }
        });
    }

    private List<DrawerItem> drawerItems;
    private DrawerAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Rebuilds stations from the "spfavorite" JSON written by onStationLongClick, shaped as
     * {"Favorite":[{"Title","Image","Url"}]}. The default "0" is not a JSON object, so with
     * nothing saved the JSONException branch runs and the list stays empty.
     */
    public void loadFavorites() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    Intent recordingIntent = new Intent(ACTION_START_RECORDING);
                    recordButton.setImageResource(R.drawable.ic_record_off);
                    recordingIntent.putExtra("Recording","OFF");
                    sendBroadcast(recordingIntent);
                    recording = false;
                }
                // The old size is taken before clearing so notifyItemRangeRemoved covers every row
                // the adapter had.
                int size = stations.size();
                stations.clear();
                stationAdapter.notifyItemRangeRemoved(0,size);
                SharedPreferences prefs = getSharedPreferences(FAVORITE, Context.MODE_PRIVATE);
                favoritesJson = prefs.getString("spfavorite","0");
                try {
                    JSONObject json = new JSONObject(favoritesJson);
                    JSONArray jsonArray = json.getJSONArray("Favorite");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Station station = new Station();
                        station.setTitle(object.getString("Title"));
                        station.setImage(object.getInt("Image"));
                        station.setUrl(object.getString("Url"));
                        stations.add(station);
                    }
                    stationAdapter.notifyItemRangeInserted(0,stations.size());
                    stationAdapter.resetItems();
                    stationAdapter.notifyDataSetChanged();
                    // Runs on the UI thread, so this call executes at once and sends the favorites
                    // list to the service.
                    refreshStationList();
                } catch (JSONException e) {
                        e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the catalog for the current category, sets the toolbar items and record button for it
     * and replaces stations with it. Audio categories then send the list to the service through
     * refreshStationList; TV only resets the position, sets TV mode on the adapter and asks the
     * service to remove its notification.
     */
    public void loadStations() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    Intent recordingIntent = new Intent(ACTION_START_RECORDING);
                    recordButton.setImageResource(R.drawable.ic_record_off);
                    recordingIntent.putExtra("Recording","OFF");
                    sendBroadcast(recordingIntent);
                    recording = false;
                }
                final MenuItem favoriteItem =  menu.findItem(R.id.itemFavorite);
                final MenuItem folderItem =  menu.findItem(R.id.itemFolder);
                final MenuItem searchItem =  menu.findItem(R.id.itemSearch);

                // Each case below replaces this empty list with a catalog list; a category outside
                // 0 to 2 would keep it empty.
                allStations = new ArrayList<Station>();
                switch (category) {
                    case 0:
                        allStations = StationCatalog.getRadioStations();
                        break;
                    case 1:
                        allStations = StationCatalog.getReciters();
                        break;
                    case 2:
                        allStations = StationCatalog.getTvChannels();
                        recordButton.setVisibility(View.INVISIBLE);
                        favoriteItem.setVisible(false);
                        folderItem.setVisible(false);
                        searchItem.setVisible(false);
                        playButton.setImageResource(R.drawable.ic_play_24dp);
                        playbackStatus = "play";
                }

                final SearchView actionSearch = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));

                // Menu items come back only while the search field is not focused, so a running
                // search keeps favorites and folder hidden.
                if (category != 2 && !actionSearch.hasFocus()) {
                    recordButton.setVisibility(View.VISIBLE);
                    favoriteItem.setVisible(true);
                    folderItem.setVisible(true);
                    searchItem.setVisible(true);
                }

                // Same clear, notify, refill order as loadFavorites, because the adapter holds
                // this very list.
                int size = stations.size();
                stations.clear();
                stationAdapter.notifyItemRangeRemoved(0,size);
                stations.addAll(allStations);
                stationAdapter.notifyItemRangeInserted(0, stations.size());
                stationAdapter.resetItems();
                if (category == 2) {
                    currentPosition = 0;
                    stationAdapter.setTvMode(true);
                    Intent removeNotification = new Intent(REMOVE_NOTIFICATION);
                    removeNotification.putExtra("destroyNotification",true);
                    sendBroadcast(removeNotification);
                } else {
                    stationAdapter.setTvMode(false);
                    refreshStationList();
                }
                stationAdapter.notifyDataSetChanged();
            }
        });
    }

    private Menu menu;

    /**
     * Opens the delete confirmation for the row that contains view.
     */
    public void onClick(View view) {
        showDeleteConfirmation(view);
    }

    private void registerStopRecordingReceiver() {
        IntentFilter stopRecordingFilter = new IntentFilter(ACTION_STOP_RECORDING);
        registerReceiver(stopRecordingReceiver,stopRecordingFilter, MyService.BROADCAST_PERMISSION, null);
    }
    private void registerButtonStatusReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_BUTTON_STATUS);
        registerReceiver(buttonStatusReceiver,filter, MyService.BROADCAST_PERMISSION, null);
    }
    /**
     * Receivers and the bus are registered before the views are looked up, and the service is
     * started before the adapter exists; everything registered here is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stations = new ArrayList<Station>(StationCatalog.getRadioStations());
        SharedPreferences sharedPreferences = getSharedPreferences("versionCode", Context.MODE_PRIVATE);
        int savedVersionCode = sharedPreferences.getInt("versionCode",0);
        // Any stored value other than 9, including the default 0 on first run, wipes both
        // favorites stores once and then stores 9 so later starts skip this.
        if(savedVersionCode!=9){
            SharedPreferences isFavoritePrefs = getSharedPreferences(IS_FAVORITE,Context.MODE_PRIVATE);
            SharedPreferences favoritePrefs = getSharedPreferences(FAVORITE,Context.MODE_PRIVATE);
            isFavoritePrefs.edit().clear().apply();
            favoritePrefs.edit().clear().apply();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("versionCode",9);
            editor.apply();
        }
        category = 0;
        searchState = 0;
        currentPosition = 0;
        timerMillis = 0;
        maxSeek = 0;
        seekTo = 0;
        adState =0;
        seeking = false;
        favoritesMode = false;
        folderMode = false;
        recording = false;

        recordedMode = false;
        serviceBound = false;
        searchReset = true;
        searchFocused = false;

        playbackStatus = "play";
        currentUrl="";
        searchQuery="";
        eventBus.register(this);
        registerButtonStatusReceiver();
        registerSeekBarReceiver();
        registerDestroyReceiver();
        registerStopRecordingReceiver();

        final ListView sideMenu = findViewById(R.id.lv_sliding_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        recordedListView = findViewById(R.id.listViewFile);
        durationText = findViewById(R.id.tvSongTimer);
        positionText = findViewById(R.id.tvSongCountdown);
        stationImage = findViewById(R.id.img_controller_radio);
        playButton = findViewById(R.id.imagePlay);
        stationName = findViewById(R.id.tvRadio);
        recordButton = findViewById(R.id.imageRadio);
        recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The kill extra only calls finish; the rest of onCreate still runs.
        Intent stopIntent = getIntent();
        int killFlag = stopIntent.getIntExtra(STOP_ACTION,0);
        if (killFlag == 1) {
            this.finish();
        }
        startMusicService();
        stationAdapter = new StationAdapter(this,stations);
        recyclerView.setAdapter(stationAdapter);
        // Every new instance starts with ads active, since adState was just set to 0 above.
        if (adState != 10) {
            adState = 10;
        }
        interstitialAd = new InterstitialAd(getApplicationContext());
        bannerAd = new AdView(getApplicationContext());
        bannerAd.setAdSize(AdSize.BANNER);
        adContainer = findViewById(R.id.adView_LayoutContainer);

        // The banner is placed now but gets its unit ID and first request only when the Firebase
        // data arrives.
        if (adState == 10) {
            adContainer.addView(bannerAd);
        }
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        analytics = FirebaseAnalytics.getInstance(this);
        adsRef = FirebaseDatabase.getInstance().getReference().child("Ads");

        // Fires on the first read and again on every change of the "Ads" node; each time, while
        // ads are active, it initializes the SDK and requests a banner, an interstitial and a
        // rewarded video. The unchecked cast expects string values under that node.
        adsListener = adsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                adConfig =  (Map<String, String>) dataSnapshot.getValue();
                if (adState == 10 && adConfig != null) {
                    MobileAds.initialize(getApplicationContext(), adConfig.get("appID"));
                    bannerAd.setAdUnitId(adConfig.get("bannerID"));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);
                    interstitialAd.setAdUnitId(adConfig.get("popID"));
                    loadInterstitial();
                    // Loading a new interstitial after each close keeps one ready for the next
                    // show.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitial();
                        }
                    });
                    loadRewardedVideo();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Three icon-only entries whose positions 0, 1 and 2 become the category in the click
        // handler.
        drawerItems = new ArrayList<DrawerItem>();
        drawerItems.add(new DrawerItem(R.drawable.ic_turkey,""));
        drawerItems.add(new DrawerItem(R.drawable.ic_islamic,""));
        drawerItems.add(new DrawerItem(R.drawable.ic_tv,""));

        drawerAdapter = new DrawerAdapter(this,drawerItems);
        sideMenu.setAdapter(drawerAdapter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout.closeDrawer(sideMenu);
        sideMenu.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(sideMenu,true);
                switch (position) {
                    case 0:
                        category = 0;
                        break;
                    case 1:
                        category = 1;
                        break;
                    case 2:
                        category = 2;
                        break;
                }
                // Stations are reloaded in both branches; the interstitial is shown only when one
                // is loaded and ads are active.
                if (interstitialAd.isLoaded() && adState == 10) {
                    loadStations();
                    interstitialAd.show();
                } else {
                    loadStations();
                }

            }
        });

        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.open,R.string.close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting goes through playStation, or playTvChannel for TV; the else branch
                // sends the same position to the service again and switches the icon back.
                if (playbackStatus.contentEquals("play")) {
                    playButton.setImageResource(R.drawable.ic_pause_24dp);
                    if (category != 2) {
                        playStation(currentPosition);
                    } else {
                        playTvChannel(currentPosition);
                    }
                    playbackStatus = "pause";
                }
                else {
                    playButton.setImageResource(R.drawable.ic_play_24dp);
                    playStation(currentPosition);
                    playbackStatus = "play";
                }
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording can start only while something plays (status not "play"), but can
                // always be stopped; without storage permission the request dialog opens and
                // nothing is toggled.
                if (!playbackStatus.contentEquals("play") || recording){
                    if (hasStoragePermission()) {
                        Intent intent = new Intent(ACTION_START_RECORDING);
                        if (!recording) {
                            recordButton.setImageResource(R.drawable.ic_record_on);
                            intent.putExtra("Recording", "ON");
                            sendBroadcast(intent);
                            recording = true;
                        } else {
                            recordButton.setImageResource(R.drawable.ic_record_off);
                            intent.putExtra("Recording", "OFF");
                            sendBroadcast(intent);
                            recording = false;
                        }
                    } else {
                        requestStoragePermission();
                    }
                }
            }
        });

        recordedListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With recordedMode on, playStation skips the station updates and the position
                // refers to recordedNames, which the service received in the same order.
                currentPosition = position;
                playStation(position);
            }
        });
        seekBar = findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in seconds while formatTime takes milliseconds, hence the factor
                // 1000.
                positionText.setText(formatTime(progress*1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               // Seeking is sent only while the service is bound and a track length is known
               // (maxSeek not zero). Otherwise the drag is dropped, and either way the bar follows
               // progress events again.
               if (serviceBound && maxSeek != 0) {
                   seekTo = seekBar.getProgress();
                   Intent seekToIntent = new Intent(ACTION_SEEK_TO);
                   // The service receives the target in milliseconds, for example 90 seconds is
                   // sent as 90000.
                   seekToIntent.putExtra("SeekTo", seekTo * 1000);
                   sendBroadcast(seekToIntent);
               }
               seeking = false;
            }
        });
        // Called last, after every view and listener is set up.
        LaunchTracker.init(this);
        LaunchTracker.check(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        final MenuItem favoriteItem =  menu.findItem(R.id.itemFavorite);
        final MenuItem folderItem =  menu.findItem(R.id.itemFolder);
        final MenuItem searchItem =  menu.findItem(R.id.itemSearch);
        final SearchView actionSearch = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        // Focus hides favorites and folder while typing. On focus loss they return and the field
        // collapses only when no filtered result is shown, so a filtered list keeps the search
        // open.
        actionSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    favoriteItem.setVisible(false);
                    folderItem.setVisible(false);
                } else {
                    searchFocused = false;
                    if (!actionSearch.hasFocus() && searchState != 1) {
                        favoriteItem.setVisible(true);
                        folderItem.setVisible(true);
                        searchItem.collapseActionView();
                    }
                }
            }
        });
        this.menu = menu;
        return true;
    }

    /**
     * The receivers, the bus, the Ads listener and the sleep timer are released together. If
     * musicService was never connected, the NullPointerException from stopSelf is caught and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is static and outlives this instance, so without this the countdown could
        // still call finish on it later.
        timerHandler.removeCallbacks(timerRunnable);
        try {
            unregisterReceiver(buttonStatusReceiver);
            unregisterReceiver(seekBarReceiver);
            unregisterReceiver(destroyReceiver);
            unregisterReceiver(stopRecordingReceiver);
            if (eventBus != null) {
                eventBus.unregister(this);
            }
            // Stops Ads updates from reaching this destroyed instance.
            adsRef.removeEventListener(adsListener);
            musicService.stopSelf();
        } catch (NullPointerException e) {
            Log.d("onDestroy",serviceConnection.toString(),e);
            e.printStackTrace();
        }
        serviceBound = false;
    }

    /**
     * BACKGROUND mode delivers the event off the main thread. Updates are skipped during a drag so
     * the user's thumb position wins.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlaybackProgressEvent(PlaybackProgressEvent event){
        if (!seeking) {
            seekBar.setProgress(event.getProgress());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the home button before the menu switch runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.itemTimer:
                showTimerDialog();
                break;
            case R.id.itemFolder:
                // This runs on the UI thread, so runOnUiThread inside loadRecordedFiles executes
                // at once and recordedMode already reflects the load; an empty or unreadable
                // folder leaves the icon and search item as they were.
                if (!folderMode) {
                    loadRecordedFiles();
                    if (recordedMode) {
                        item.setIcon(R.drawable.ic_folder_active);
                        menu.findItem(R.id.itemSearch).setVisible(false);
                    }
                } else {
                    // Leaving folder mode restores the station views; search comes back only
                    // outside favorites mode.
                    item.setIcon(R.drawable.ic_folder_idl);
                    folderMode = false;
                    recordButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recordedListView.setVisibility(View.GONE);
                    positionText.setVisibility(View.INVISIBLE);
                    durationText.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.GONE);
                    showStationsView();
                    if (!favoritesMode) {
                        menu.findItem(R.id.itemSearch).setVisible(true);
                    }
                }

                break;
            case R.id.itemFavorite:

                // Favorites toggle only outside folder mode and outside TV. Entering requires a
                // positive "count" in IS_FAVORITE, then locks the drawer and hides search; leaving
                // reloads the catalog and unlocks the drawer.
                if (!folderMode) {
                    if (category != 2) {
                        if (!favoritesMode) {
                            SharedPreferences isFavoritePrefs = getSharedPreferences(IS_FAVORITE,Context.MODE_PRIVATE);
                            if (isFavoritePrefs.getInt("count",0) == 0) {
                                Toast.makeText(this, "Please select a favorite radio first", Toast.LENGTH_SHORT).show();
                            } else {
                                item.setIcon(R.drawable.ic_fav_on);
                                loadFavorites();
                                favoritesMode = true;

                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                }
                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                if (interstitialAd.isLoaded() && adState == 10) {
                                    interstitialAd.show();
                                }
                                menu.findItem(R.id.itemSearch).setVisible(false);
                            }
                        } else {
                            item.setIcon(R.drawable.ic_fav_off);
                            loadStations();
                            favoritesMode = false;
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            }
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            menu.findItem(R.id.itemSearch).setVisible(true);
                        }
                    }
                }
                break;
            case R.id.itemAds:
                // Without a loaded ad a new request is made and the user is asked to retry.
                if (rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                } else {
                   loadRewardedVideo();
                    Toast.makeText(this, "Video Ad failed to load, please try again later.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemSearch:
                // The query listener is attached each time the search item is selected.
                final SearchView actionSearch = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
                actionSearch.setOnQueryTextListener(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1718:
                // An empty result array, as from a cancelled request, shows no toast.
                if(grantResults.length>0){
                    boolean storage = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                    if(storage) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved under "ServiceState" by onSaveInstanceState.
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Returning from a TV player leaves nothing playing here, so the button resets to play and
        // an interstitial may show.
        if (category == 2) {
            playButton.setImageResource(R.drawable.ic_play_24dp);
            playbackStatus = "play";
            if (interstitialAd.isLoaded() && adState == 10) {
                interstitialAd.show();
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent playIntent = new Intent(getApplicationContext(), MyService.class);
        // onStop always unbinds and clears the flag, so each start binds again; the service stays
        // alive in between because it was started with startService.
        if (!serviceBound) {
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        serviceBound = false;
    }

    /**
     * Lists a fixed subfolder of the public Music directory. File.list returns null when the
     * folder is missing or unreadable, which like an empty folder only shows a toast and leaves
     * the modes unchanged.
     */
    public void loadRecordedFiles() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasStoragePermission()) {
                    if (recording) {
                        Intent intent = new Intent(ACTION_START_RECORDING);
                        recordButton.setImageResource(R.drawable.ic_record_off);
                        intent.putExtra("Recording", "OFF");
                        sendBroadcast(intent);
                        recording = false;
                    }
                    recordingDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/Turkey Records";
                    File directory = new File(recordingDirectory);
                    recordedNames = directory.list();

                    if (recordedNames == null || !(recordedNames.length>0)) {
                        Toast.makeText(MainActivity.this, "Folder is Empty", Toast.LENGTH_SHORT).show();
                    } else {
                        recordedFiles = new ArrayList<>();
                        for (int i = 0; i < recordedNames.length; i++) {
                            RecordedFile recordedFile = new RecordedFile();
                            recordedFile.setName(recordedNames[i]);
                            recordedFiles.add(recordedFile);
                        }
                        RecordedFileAdapter recordedAdapter = new RecordedFileAdapter(MainActivity.this, R.layout.list_view_row, recordedFiles);
                        recordedListView.setAdapter(recordedAdapter);
                        recordedListView.setItemsCanFocus(true);
                        // The same name array feeds both the adapter and the service, so a row
                        // position here is the same index in the service.
                        Intent updateRecordedList = new Intent(ACTION_LOAD_RECORDED_FILES);
                        updateRecordedList.putExtra("RecordedFiles", recordedNames);
                        sendBroadcast(updateRecordedList);
                        recordedMode = true;
                        stationAdapter.resetItems();
                        stationAdapter.notifyDataSetChanged();
                        folderMode = true;

                        recordButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recordedListView.setVisibility(View.VISIBLE);
                        durationText.setVisibility(View.VISIBLE);
                        positionText.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        }
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                        // Places the station list above the seek bar that just became visible.
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        param.addRule(RelativeLayout.ABOVE, R.id.seekBar);
                        recyclerView.setLayoutParams(param);
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });
    }

    /**
     * Restores drawer and home button unless in favorites mode, sends the station list back to the
     * service and leaves recorded mode. Because refreshStationList runs at once on the UI thread
     * and resets currentPosition to 0 for a non-empty list, the header shows the first station.
     */
    public void showStationsView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!favoritesMode) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                refreshStationList();
                recordedMode = false;
                Station station = stations.get(currentPosition);
                stationImage.setImageResource(station.getImage());
                stationName.setText(station.getTitle());
                seekBar.setProgress(0);
                if (interstitialAd.isLoaded() && adState == 10) {
                    interstitialAd.show();
                }
            }
        });
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ads item shows only once a rewarded video is ready.
        menu.findItem(R.id.itemAds).setVisible(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    /**
     * A tap on the station already in currentUrl flips between play and pause; a tap on another
     * station shows pause, staying on pause if something already played. For example, while A
     * plays (status "pause") a tap on B keeps "pause" and plays B. TV taps select the row and open
     * the channel instead.
     */
    @Override
    public void onStationClick(final View view, int position) {
        Station station = stations.get(position);
        stationImage.setImageResource(station.getImage());
        stationName.setText(station.getTitle());

        if (station.getUrl().contentEquals(currentUrl)) {
            if (playbackStatus.contentEquals("play")) {
                playButton.setImageResource(R.drawable.ic_pause_24dp);
                playbackStatus = "pause";
            }
            else {
                playButton.setImageResource(R.drawable.ic_play_24dp);
                playbackStatus = "play";
            }
        } else {
            if (playbackStatus.contentEquals("play")) {
                playButton.setImageResource(R.drawable.ic_pause_24dp);
                playbackStatus = "pause";
            }
        }
        if (category!=2) {
            playStation(position);
        } else {
            currentPosition = position;
            stationAdapter.setSelectedPosition(position);
            stationAdapter.notifyDataSetChanged();
            playTvChannel(position);
        }
    }

    /**
     * Reads TV/<position> once and looks up the stream URL by station title. Positions below 15
     * open PlayerActivity with "uri" and ACTION_VIEW, the rest open ExampleActivity with "url";
     * the dialog is dismissed in both outcomes.
     */
    private void playTvChannel(final int position) {
        final Station station = stations.get(position);
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        FirebaseDatabase.getInstance().getReference().child("TV")
                .child(String.valueOf(position)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The result is kept apart from adConfig, so the ad settings map stays in place.
                Map<String, String> channels = (Map<String, String>) dataSnapshot.getValue();
                if (position < 15) {
                    Intent playTV = new Intent(MainActivity.this, PlayerActivity.class);
                    playTV.putExtra("uri",channels.get(station.getTitle()));
                    playTV.setAction(ACTION_VIEW);
                    startActivity(playTV);
                } else {
                    Intent playTV = new Intent(MainActivity.this, ExampleActivity.class);
                    playTV.putExtra("url", channels.get(station.getTitle()));
                    startActivity(playTV);
                }
                progressDialog.dismiss();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * In station mode the URL and selection are stored first. onQueryTextSubmit then sends a
     * filtered list to the service once, before the play broadcast, so the index matches; its
     * reset of currentPosition to 0 is overwritten by position afterwards.
     */
    private void playStation(int  position) {
        if (!recordedMode) {
            currentUrl = stations.get(position).getUrl();
            stationAdapter.setSelectedPosition(position);
            stationAdapter.notifyDataSetChanged();
            onQueryTextSubmit(searchQuery);
        }
        currentPosition = position;
        Intent intent = new Intent(ACTION_PLAY_NEW_AUDIO);
        intent.putExtra(EXTRA_POSITION, position);
        sendBroadcast(intent);
    }

    /**
     * 65000 gives "1:05" and 3725000 gives "1:2:05"; seconds are padded to two digits, minutes are
     * not.
     */
    public String formatTime(long millis)  {
        String output;
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        String secondsText = String.valueOf(seconds);
        String minutesText = String.valueOf(minutes);
        String hoursText = String.valueOf(hours);
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        if (hours > 0 ) {
            output = hoursText + ":" + minutesText + ":" + secondsText;
        } else {
            output = minutesText + ":" + secondsText;
        }
        return output;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        // Only the first submit after a new filtered result sends that list to the service;
        // searchReset then blocks repeats.
        if (searchState == 1 && !searchReset) {
            refreshStationList();
            searchReset = true;
        }
        SearchView actionSearch = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        actionSearch.clearFocus();
        // Returning false leaves the default handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        currentPosition = 0;
        // Clearing the text after a search resets the state and reloads the full catalog.
        if (newText.isEmpty() && searchState != 0) {
            searchState = 0;
            searchReset = true;
            loadStations();
        }
        if(!newText.isEmpty()) {
            String search = newText.toLowerCase();
            Intent removeNotification = new Intent(REMOVE_NOTIFICATION);
            removeNotification.putExtra("destroyNotification", true);
            sendBroadcast(removeNotification);
            // Reads as (searchState == 0 && searchReset) || allStations == null: a snapshot is
            // taken only when a new search starts, so later keystrokes filter the same full list
            // and can widen as well as narrow.
            if (searchState == 0 && searchReset || allStations == null) {
                allStations = new ArrayList<Station>();
                allStations.addAll(stations);
            }
            // noMatch stays true until the first match. The visible list is cleared only then, so a
            // query with no matches keeps the current list and shows a toast instead.
            boolean noMatch = true;
            for (Station station : allStations) {
                // Matching is a case-insensitive substring test; with "Alpha" and "Beta", "a"
                // keeps both and "al" keeps only Alpha.
                if (station.getTitle().toLowerCase().contains(search)) {
                    if (noMatch) {
                        int size = stations.size();
                        stations.clear();
                        stationAdapter.notifyItemRangeRemoved(0, size);
                        noMatch = false;
                    }
                    stations.add(station);
                }
            }
            if (!noMatch) {
                stationAdapter.notifyItemRangeInserted(0, stations.size());
                stationAdapter.notifyDataSetChanged();
                stationAdapter.resetItems();
                // Marks a filtered list not yet sent to the service and shows nothing playing.
                searchState = 1;
                searchReset = false;
                playButton.setImageResource(R.drawable.ic_play_24dp);
                playbackStatus = "play";
            } else {
                Toast.makeText(this, "يتعذر إيجاد إذاعة بهذا الإسم",Toast.LENGTH_SHORT).show();
            }

        }
        return false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // New rewarded videos are requested only while ads are still active.
        if (adState == 10) {
            loadRewardedVideo();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {

        MenuItem adsItem =  menu.findItem(R.id.itemAds);
        // The reward turns ads off for this instance: the item is disabled, the banner is hidden
        // and destroyed, and adState leaves 10.
        adsItem.setIcon(R.drawable.ic_ads_off);
        adsItem.setEnabled(false);
        adState = 10 + reward.getAmount();
        adContainer.setVisibility(View.GONE);
        bannerAd.destroy();
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onTimerSet(long millis) {
        MenuItem item = menu.findItem(R.id.itemTimer);
        timerMillis = millis;
        // Zero or a negative value clears the countdown; the icon follows the state.
        if (timerMillis > 0) {
            // A running countdown is removed first, so setting the timer again while it runs
            // restarts the single ticking chain with the new length.
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 1000);
            item.setIcon(R.drawable.ic_timer_on);
        } else {
            timerHandler.removeCallbacks(timerRunnable);
            timerMillis = 0;
            item.setIcon(R.drawable.ic_timer_off);
        }
    }

    /**
     * Toggles the station's favorite state in two stores: IS_FAVORITE holds the flag under
     * "Favorite" plus title and a "count", FAVORITE holds the JSON list under "spfavorite". With
     * count 0, adding X starts a new list and count becomes 1; adding Y then appends and count
     * becomes 2.
     */
    @Override
    public void onStationLongClick(View view, int position) {
        String title;
        final SharedPreferences isFavoritePrefs = getSharedPreferences(IS_FAVORITE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = isFavoritePrefs.edit();
        final SharedPreferences prefs = getSharedPreferences(FAVORITE, Context.MODE_PRIVATE);
        Station station = stations.get(position);
        title = station.getTitle();
        if (station.isFavorite()) {
            station.setFavorite(false);
            stationAdapter.notifyDataSetChanged();
            try {
                String spJson = prefs.getString("spfavorite", "0");
                favoriteJson = new JSONObject(spJson);
                favoriteArray = favoriteJson.getJSONArray("Favorite");
                // Only the first entry with a matching title is removed.
                for (int i = 0; i < favoriteArray.length(); i++) {
                    favoriteItem = favoriteArray.getJSONObject(i);
                    if (favoriteItem.getString("Title").equals(title)) {
                        favoriteArray.remove(i);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.remove(FAVORITE + station.getTitle()).putInt("count", isFavoritePrefs.getInt("count",0) - 1);
            editor.apply();
        }
        else {
            station.setFavorite(true);
            stationAdapter.notifyDataSetChanged();
            // A positive count means a stored list exists to append to; otherwise a new object
            // replaces whatever was stored.
            if (isFavoritePrefs.getInt("count",0) > 0) {
                try {
                    String spJson = prefs.getString("spfavorite", "0");
                    favoriteJson = new JSONObject(spJson);
                    favoriteArray = favoriteJson.getJSONArray("Favorite");
                    favoriteItem = new JSONObject();
                    favoriteItem.put("Title", station.getTitle());
                    favoriteItem.put("Image",station.getImage());
                    favoriteItem.put("Url",station.getUrl());
                    favoriteArray.put(favoriteItem);
                    favoriteJson.put("Favorite",favoriteArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                favoriteJson = new JSONObject();
                favoriteArray = new JSONArray();
                favoriteItem = new JSONObject();
                try {
                    favoriteItem.put("Title", station.getTitle());
                    favoriteItem.put("Image", station.getImage());
                    favoriteItem.put("Url", station.getUrl());
                    favoriteArray.put(favoriteItem);
                    favoriteJson.put("Favorite", favoriteArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            editor.putBoolean(FAVORITE + station.getTitle(), true).putInt("count", isFavoritePrefs.getInt("count",0) + 1);
            editor.apply();
        }
        // Both branches leave their result in favoriteJson, which is written here in either case.
        SharedPreferences.Editor prefsEditor= prefs.edit();
        prefsEditor.putString("spfavorite",favoriteJson.toString());
        prefsEditor.apply();
    }
}
