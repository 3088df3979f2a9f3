/*
 * Entry activity for incoming links. It takes the intent's URI, rewrites a Play.REMOTE path to
 * Play.MEDIA and tags the URI with the external-access query flag. It then hands the URI to the
 * Router and finishes itself straight after navigating.
 */
package com.cyvonex.song.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;

public class SchemeDispatchActivity extends Activity {
    private static final String TAG = "SchemeDispatchActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri == null) {
            // Without data an empty URI is used, so the router still receives a flagged URI rather
            // than null.
            uri = Uri.parse("");
        }
        DebugLog.e(TAG, "/" + uri.getHost() + uri.getPath());
        String oldPath = "/" + uri.getHost() + uri.getPath();
        if(oldPath.equals(RouterPath.Play.REMOTE)){
            uri = Uri.parse(uri.toString().replace(oldPath,RouterPath.Play.MEDIA));
        }
        DebugLog.e(TAG, uri.toString());
        uri = uri.buildUpon().appendQueryParameter(Constant.FLAG_EXTERNAL_ACCESS, Constant.IS_EXTERNAL_ACCESS).build();
        Router.getInstance().build(uri).navigation(this);
        finish();

    }
}
