/*
 * Builds a small dialog whose only content is an ImageView, filled with the QR code image from the
 * given URL.
 */
package com.valralin.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.valralin.android.client.my.R;
import com.valralin.android.tools.ImageViewLoader;

/**
 * Untitled dialog showing a voucher's QR code, loaded from the image service. A tap outside or
 * Back closes it.
 */
public class QrCodeDialog extends Dialog {

	public QrCodeDialog(Context context, String qrCodeUrl) {
		super(context);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_code_dialog);
		setCanceledOnTouchOutside(true);

		ImageView imageQrCode = (ImageView) findViewById(R.id.imageQrCode);
		ImageViewLoader.setImage(imageQrCode, qrCodeUrl);
	}
}
