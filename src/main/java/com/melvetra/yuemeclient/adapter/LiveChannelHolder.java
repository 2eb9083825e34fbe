/*
 * Holds one program row's play-state icon, name view and time view for reuse.
 */
package com.melvetra.yuemeclient.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LiveChannelHolder {

    public ImageView playState;
    public TextView programName;
    public TextView programTime;
}
