/*
 * Stand-in for the ShareSDK OnekeyShare library, which no registry here serves.
 * Collects the share fields and show() opens Android's share sheet with a plain-text
 * ACTION_SEND: subject = title, text = text plus a new line and the url. The other fields
 * (title url, image, site, SSO) have no place in a plain-text share and are not kept.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String mTitle;
    private String mText;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        String body = mText == null ? "" : mText;
        if (mUrl != null && !mUrl.isEmpty()) {
            body = body.isEmpty() ? mUrl : body + "\n" + mUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
