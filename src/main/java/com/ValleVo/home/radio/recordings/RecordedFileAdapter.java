package com.ValleVo.home.radio.recordings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ValleVo.home.radio.R;

import java.util.ArrayList;

/**
 * Shows the recorded files. Each row holds the file name and a delete button whose click goes to
 * the activity's onClick.
 */
public class RecordedFileAdapter extends ArrayAdapter<RecordedFile> {

    /**
     * Kept so that getView inflates the same row layout the constructor was given.
     */
    private final int resource;

    public RecordedFileAdapter(Context context, int resource, ArrayList<RecordedFile> files) {
        super(context, resource, files);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its name is always overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvFileName)).setText(getItem(position).getName());
        return convertView;
    }
}
