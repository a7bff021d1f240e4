/*
 * Stand-in for the ShareSDK OnekeyShare library, which no registry here serves.
 * Collects the share fields and show() opens Android's share sheet with a plain-text
 * ACTION_SEND: subject = title, text = text plus a new line and the url.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImageUrl;
    private String mUrl;
    private String mSite;
    private String mSiteUrl;
    private boolean mDisableSSO;

    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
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
