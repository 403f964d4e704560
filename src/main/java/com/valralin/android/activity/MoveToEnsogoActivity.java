/*
 * Shows a redirect screen and, when its button is tapped, opens a link in a browser through an
 * ACTION_VIEW intent. The link comes from the TO_LINK extra, or from the fixed
 * URL_REDIRECT_TO_ENSOGO when the extra is absent or reading it throws.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valralin.android.client.my.R;

public class MoveToEnsogoActivity extends Activity {
    public static final String EXTRA_TO_LINK = "TO_LINK";

    private static String URL_REDIRECT_TO_ENSOGO = "http://upload.example/movetoensogo.html";

    private String mToLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.move_to_ensogo_activity);

        try {
            mToLink = getIntent().getStringExtra(MoveToEnsogoActivity.EXTRA_TO_LINK);
        } catch (Exception e) {
            mToLink = URL_REDIRECT_TO_ENSOGO;
        }
        // getStringExtra returns null when the extra is absent, a case the catch above does not
        // cover.
        if (mToLink == null) {
            mToLink = URL_REDIRECT_TO_ENSOGO;
        }
    }

    public void onRedirectEnsogo(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mToLink));
        startActivity(browserIntent);
    }
}
