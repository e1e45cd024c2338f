/*
 * Tests recording, playing back and deleting radio recordings by driving the launched app through
 * AppHost under Robolectric. The recording test serves a short WAV stream from a local
 * StreamServer, and the other two put their own files into the folder. All three check the outcome
 * in the "Turkey Records" folder under the public Music directory, which they share through the
 * records field. The helpers read the record button's icon, grant storage permission, lay out the
 * recordings list so it has rows, and write fake recordings. Each test sets host itself by
 * launching the app.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * The app's recordings folder: the recording test reads back what the app wrote, and
     * writeRecordings fills it directly.
     */
    private final File records = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC), "Turkey Records");
    private AppHost host;

    private int recordIcon() {
        ImageButton record = host.activity.findViewById(R.id.imageRadio);
        // getCreatedFromResId gives the drawable resource the icon was built from, so it can be
        // compared with R.drawable ids.
        return shadowOf(record.getDrawable()).getCreatedFromResId();
    }

    private void grantStorage() {
        // Without this grant, the first record click with a stream playing only asks for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ListView recordedList() {
        ListView list = host.activity.findViewById(R.id.listViewFile);
        // A ListView creates row views only after it is measured and laid out, so without this
        // step getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void writeRecordings(String... names) throws Exception {
        records.mkdirs();
        for (String name : names) {
            // Each file holds AppHost.wav(3), which the folder test expects to play as a track
            // with a seek bar max of 3 and a timer of 0:03.
            Files.write(new File(records, name).toPath(), AppHost.wav(3));
        }
    }

    @Test
    public void recordButtonCopiesThePlayingStreamIntoTheRecordingsFolder() throws Exception {
        byte[] stream = AppHost.wav(2);
        AppHost.StreamServer server = new AppHost.StreamServer(stream);
        AppHost.saveFavorites("Local", server.url("/live"));
        host = AppHost.launch();
        host.select(R.id.itemFavorite);
        View record = host.activity.findViewById(R.id.imageRadio);
        record.performClick();
        assertEquals(R.drawable.ic_record_off, recordIcon());
        // With nothing playing, the record click does nothing: the icon stays off and no
        // permission is requested.
        assertNull(shadowOf(host.activity).getLastRequestedPermission());

        host.stationRow(0).performClick();
        host.waitFor(() -> host.player().getPlayWhenReady());
        record.performClick();
        // With a stream playing but no storage permission, the click asks for it with request code
        // 1718 and does not start recording.
        assertEquals(1718, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertEquals(R.drawable.ic_record_off, recordIcon());

        grantStorage();
        // Robolectric does not answer permission requests, so the test delivers the result itself
        // with the same request code.
        host.activity.onRequestPermissionsResult(1718, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        record.performClick();
        assertEquals(R.drawable.ic_record_on, recordIcon());
        // This waits until exactly one file exists and its length equals the served stream,
        // meaning the whole stream has been copied.
        host.waitFor(() -> records.list() != null && records.list().length == 1
                && records.listFiles()[0].length() == stream.length);
        record.performClick();
        assertEquals(R.drawable.ic_record_off, recordIcon());
        // This waits for the service to clear its recording flag before the file is read, so the
        // comparison sees the finished file.
        host.waitFor(() -> !host.service.recording);
        assertTrue(records.list()[0].endsWith(".mp3"));
        // The file name ends in .mp3, but its bytes must match the served stream exactly.
        assertArrayEquals(stream, Files.readAllBytes(records.listFiles()[0].toPath()));
        server.stop();
    }

    @Test
    public void folderListsRecordingsAndPlaysThemWithTheSeekBar() throws Exception {
        grantStorage();
        host = AppHost.launch();
        host.select(R.id.itemFolder);
        assertEquals("Folder is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.activity.findViewById(R.id.listViewFile).getVisibility());

        writeRecordings("first.mp3");
        // Selecting the folder again makes the app list the directory anew and pick up the file
        // written after launch.
        host.select(R.id.itemFolder);
        ListView list = recordedList();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        SeekBar seekBar = host.activity.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitFor(() -> seekBar.getMax() == 3);
        assertEquals("0:03", ((TextView) host.activity.findViewById(R.id.tvSongTimer)).getText().toString());
        // 3725000 ms is 1 h 2 min 5 s, so the hours and minutes come out unpadded and the seconds
        // are padded to two digits.
        assertEquals("1:2:05", host.activity.formatTime(3725000));
        // Robolectric's audio track takes the whole file at once: playback ends, rewinds and
        // pauses, and the service's progress updates stop within a second.
        host.waitFor(() -> !host.player().getPlayWhenReady());
        // Waiting past the second in which progress updates stop keeps a late service update from
        // overwriting the posted progress.
        Thread.sleep(1500);
        EventBus.getDefault().post(new PlaybackProgressEvent(2));
        host.waitFor(() -> seekBar.getProgress() == 2);
        // Idling runs the posted main-thread work that updates the countdown text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:02", ((TextView) host.activity.findViewById(R.id.tvSongCountdown)).getText().toString());

        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // This imitates a user drag: touch start, a new progress value, then touch stop, which is
        // when the activity seeks.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // A progress of 1 on the seconds-based bar becomes a 1000 ms position in both the service
        // and the player.
        assertEquals(1000, host.service.playbackPosition);
        assertEquals(1000, host.player().getCurrentPosition());
    }

    /**
     * The second child of a row is its delete button, and the positive button of the confirmation
     * dialog performs the delete.
     */
    private void deleteFirstRow() {
        ((ViewGroup) recordedList().getChildAt(0)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteButtonRemovesARecordingAndTheLastOneClosesTheFolder() throws Exception {
        grantStorage();
        writeRecordings("first.mp3", "second.mp3");
        host = AppHost.launch();
        host.select(R.id.itemFolder);
        deleteFirstRow();
        // The test waits for the file to leave the disk before it checks the rebuilt list.
        host.waitFor(() -> records.list().length == 1);
        assertEquals(1, recordedList().getAdapter().getCount());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.listViewFile).getVisibility());
        deleteFirstRow();
        host.waitFor(() -> records.list().length == 0);
        // Deleting the last recording hides the list and the seek bar and shows the station list
        // again.
        assertEquals(View.GONE, host.activity.findViewById(R.id.listViewFile).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.recycler_list).getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.seekBar).getVisibility());
    }
}
