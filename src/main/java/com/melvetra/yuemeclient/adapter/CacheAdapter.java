/*
 * Feeds a grid of titled poster cells from items added through addItem, each holding an image URL
 * and a title. getView inflates a cell only once per position and keeps it in two parallel lists,
 * one of positions and one of views, so a revisited position gets back the same View and
 * convertView is never used. For each new cell the poster is looked up on external storage under a
 * name derived from the URL. A file that is present is shown from disk through ImageManager3;
 * otherwise ImageLoad fetches the image. The two lists must stay in step, so both are added to and
 * trimmed together.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.util.DipPxUtil;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.ImageManager3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jstel.utils.EncryptUtil;

public class CacheAdapter extends BaseAdapter {
    /**
     * getItemList hands out this same list, so a caller that changes it must notify the adapter
     * itself.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private Context mContext;
    LayoutInflater inflater;
    /**
     * Scratch fields shared across getView calls, overwritten for each new cell; the image load
     * writes into the ImageView of the cell being built.
     */
    ImageView icon;
    private String imagePath;
    File imageFile;
    FileInputStream fis = null;
    /**
     * Parallel to lstView: index i of lstView holds the cell built for the position at index i
     * here. Lookups go through indexOf, which is a linear scan.
     */
    List<Integer> lstPosition = new ArrayList<Integer>();
    List<View> lstView = new ArrayList<View>();

    public CacheAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String itemImageURL, String itemTitle, String score) {
        mItems.add(new Item(itemImageURL, itemTitle, score));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    public ArrayList<Item> getItemList() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        // Views are cached per position; the oldest entry is dropped beyond 50
        if (!lstPosition.contains(position)) {
            // The check runs before the add, so the lists grow to 51 entries before the first
            // eviction and then stay at 51. Index 0 is the position inserted earliest, not the one
            // shown least recently.
            if (lstPosition.size() > 50) {
                lstPosition.remove(0);
                lstView.remove(0);
            }
            v = inflater.inflate(R.layout.dlna_item_jiemu_gridview, null);

            TextView itemTitle = (TextView) v
                    .findViewById(R.id.item_jieme_gridview_name_textview);

            icon = (ImageView) v
                    .findViewById(R.id.item_jiemu_gridview_iamgeview);

            itemTitle.setText(mItems.get(position).itemTitle);

            // The cached copy is named as ImageLoad saves it: the MD5 of the URL plus ".png"
            String adress = EncryptUtil.MD5(mItems.get(position).itemImageURL) + ".png";

            // getSDCardFile returns null when storage is not mounted. Concatenation then gives a
            // path starting with "null", the exists check fails, and the image is fetched through
            // ImageLoad instead.
            imagePath = getSDCardFile() + File.separator + "duopinhudong"
                    + File.separator + adress;
            imageFile = new File(imagePath);
            if (imageFile.exists()) {
                try {
                    // The stream is opened only to confirm the file can be read, and closed
                    // again; display goes through the path.
                    fis = new FileInputStream(imageFile);
                    fis.close();
                    Log.d("applog", "进入缓存：" + imagePath);
                    ImageManager3.from(mContext).displayImage(icon, imagePath,
                            R.drawable.dlna_camera_default,
                            DipPxUtil.dip2px(mContext, 80),
                            DipPxUtil.dip2px(mContext, 120));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The file is not on disk yet, so ImageLoad loads the URL into this cell's icon.
                ImageLoad ml = new ImageLoad();
                ml.imageLoad(mContext, mItems.get(position).itemImageURL, icon, true);
            }
            lstPosition.add(position);
            lstView.add(v);
        } else {
            // A cached view is returned as it was built, so later changes to mItems at this
            // position are not shown in it.
            v = lstView.get(lstPosition.indexOf(position));
        }
        return v;
    }

    /**
     * Returns the external storage root path when its state is MEDIA_MOUNTED, otherwise null.
     */
    private String getSDCardFile() {
        String sdcard = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File SDCardDir = Environment.getExternalStorageDirectory();
            return SDCardDir.getAbsolutePath();
        }
        return null;
    }
}
