/*
 * Stand-in for ShareSDK's OnekeyShare, which no registry serves: show(context) hands the title,
 * text, URL and image it was given to Android's share sheet (an ACTION_SEND chooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

    private String title;
    private String text;
    private Uri image;
    private String url;
    private String site;

    public void setTitle(String title) {
        this.title = title;
    }

    // the share sheet carries one URL, the one given to setUrl
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        image = Uri.parse(imageUrl);
    }

    public void setImagePath(String imagePath) {
        image = Uri.fromFile(new File(imagePath));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.setType("image/*");
        } else {
            send.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(send, site));
    }
}
