/*
 * Holds one grid cell's poster image URL and title.
 */
package com.melvetra.yuemeclient.adapter;

class Item {
    public String itemImageURL;
    public String itemTitle;

    public Item(String itemImageURL, String itemTitle, String score) {
        this.itemImageURL = itemImageURL;
        this.itemTitle = itemTitle;
    }
}
