/*
 * Holds the views of one channel row so that a recycled row is rebound without new findViewById
 * lookups.
 */
package com.melvetra.yuemeclient.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.yuemeclient.util.MyTextView;

class ChannelHolder {
    public ImageView channelImage;
    public TextView channelName;
    /**
     * 节目名称
     */
    public MyTextView programName;
    public TextView programTime;
    public ProgressBar progressbar;
}
