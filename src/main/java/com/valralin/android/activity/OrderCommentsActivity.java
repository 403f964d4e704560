/*
 * Editor for order comments that returns the text to the activity that started it. onCreate fills
 * the field from the orderComments extra and puts the cursor at the end. The keyboard's Done
 * action and the done button both lead to finishEditingComments, which sets the result, hides the
 * keyboard and finishes.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valralin.android.client.my.R;
import com.valralin.android.tools.ApsalarUtil;
import com.valralin.android.tools.FlurryUtils;
import com.valralin.android.tools.GoogleAnalyticUtils;

public class OrderCommentsActivity extends Activity
        implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final String TAG = "OrderCommentsActivity";

    public static final String EXTRA_ORDER_COMMENTS = "orderComments";
    /**
     * Custom result code for an empty comment, distinct from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static final int RESULT_EMPTY_COMMENTS = 845796;
    public static final int REQUEST_CODE_FOR_ORDER_COMMENTS = 4325;

    private EditText editTextOrderComments;
    private Button buttonDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_comments_activity);

        editTextOrderComments = (EditText) findViewById(R.id.editOrderComments);
        buttonDone = (Button) findViewById(R.id.buttonDoneComments);

        editTextOrderComments.setOnEditorActionListener(this);
        buttonDone.setOnClickListener(this);

        // The caller must pass the orderComments extra, since its length is read. For "Ring twice"
        // the cursor lands at index 10, after the last character.
        String comment = this.getIntent().getStringExtra(EXTRA_ORDER_COMMENTS);
        editTextOrderComments.setText(comment);
        editTextOrderComments.setSelection(comment.length());
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryUtils.onPageView();
        GoogleAnalyticUtils.trackPageView(this, "ordercomments.page");
        ApsalarUtil.onPageView("ordercomments.page");
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the Done action is consumed; other editor actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String editedComment = editTextOrderComments.getText().toString();
            finishEditingComments(editedComment);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        String editedComment = editTextOrderComments.getText().toString();
        finishEditingComments(editedComment);
    }

    public void finishEditingComments(String editedComment) {
        // Non-empty text comes back with RESULT_OK in the orderComments extra, and an empty field
        // sends RESULT_EMPTY_COMMENTS with no data. Whitespace-only text counts as non-empty.
        if (editedComment != null && editedComment.length() != 0) {
            Intent intentData = new Intent();
            intentData.putExtra(EXTRA_ORDER_COMMENTS, editedComment);
            setResult(Activity.RESULT_OK, intentData);
        } else {
            setResult(RESULT_EMPTY_COMMENTS);
        }

        // The button's window token is used for either trigger, since both views share this
        // activity's window.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(buttonDone.getWindowToken(), 0);

        finish();
    }
}
