package com.ValleVo.home.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Lets the user pick the sleep-timer length. The choice goes to the activity's onTimerSet in
 * milliseconds, where 0 turns the timer off.
 */
public class TimerDialogFragment extends DialogFragment {

    public interface OnTimerSetListener {
        void onTimerSet(long millis);
    }

    /**
     * LABELS and MILLIS pair up by index and must keep the same length and order. For example, "30
     * min" is 1800000 ms.
     */
    private static final String[] LABELS = {"Off", "15 min", "30 min", "45 min", "60 min", "90 min", "120 min"};
    private static final long[] MILLIS = {0, 900000, 1800000, 2700000, 3600000, 5400000, 7200000};

    public static TimerDialogFragment newInstance(long millis) {
        TimerDialogFragment fragment = new TimerDialogFragment();
        Bundle args = new Bundle();
        args.putLong("millis", millis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The running timer is shown as the shortest length that still covers what is left.
        long current = getArguments().getLong("millis");
        // A remaining time longer than every length keeps the last entry, 120 min, checked.
        int checked = MILLIS.length - 1;
        // Going downward leaves the smallest matching index. For example, 1000000 ms left checks
        // "30 min" (index 2), and 0 checks "Off".
        for (int i = MILLIS.length - 1; i >= 0; i--) {
            if (MILLIS[i] >= current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Sleep timer")
                .setSingleChoiceItems(LABELS, checked, new DialogInterface.OnClickListener() {
                    // The host activity must implement OnTimerSetListener, or the cast in this
                    // handler throws.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnTimerSetListener) getActivity()).onTimerSet(MILLIS[which]);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
