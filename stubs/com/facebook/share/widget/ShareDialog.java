// Stand-in for the Facebook SDK's share dialog: starts the Facebook app's share activity for a
// result, with the link ("link") or the first photo's caption ("caption").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialog<Object, Sharer.Result> {
    public static final String ACTION = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xface + 1;

    public ShareDialog(Activity activity) {
        super(activity, ACTION, REQUEST_CODE);
    }

    @Override
    protected void putContent(Intent intent, Object content) {
        if (content instanceof ShareLinkContent link) {
            intent.putExtra("link", String.valueOf(link.getContentUrl()));
        } else if (content instanceof SharePhotoContent photos) {
            intent.putExtra("caption", photos.getPhotos().get(0).getCaption());
        }
    }

    @Override
    protected Sharer.Result parseResult(Intent data) {
        return new Sharer.Result();
    }
}
