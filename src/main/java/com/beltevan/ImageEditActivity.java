/*
 * Loads the picture at the ImagePath extra at a reduced size and previews it. On save it returns
 * the picture's centred square, scaled to 200x200, as JPEG bytes in the bitmapBytes extra with
 * RESULT_OK. Cancel, or a picture that failed to decode, returns RESULT_CANCELED.
 */
package com.beltevan;

import java.io.ByteArrayOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ImageEditActivity extends Activity implements View.OnClickListener {
	// Side of the square profile photo sent back to UserProfile.
	private static final int PROFILE_SIZE = 200;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		String imagePath = getIntent().getStringExtra("ImagePath");
		// Gallery and camera pictures can be large, so they are read at a reduced sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode pass reads only the picture's width and height into options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves both sides at least 200. A
		// 3000x2000 photo stops at 8 and decodes to about 375x250, so the crop below never falls
		// under the profile size.
		while (options.outWidth / (options.inSampleSize * 2) >= PROFILE_SIZE
				&& options.outHeight / (options.inSampleSize * 2) >= PROFILE_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(bitmap);
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save && bitmap != null) {
			// The middle square of the picture, as the preview shows it, scaled to the profile size.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// For a 375x250 bitmap the side is 250 and the crop starts at x 62, y 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			Bitmap scaled = Bitmap.createScaledBitmap(square, PROFILE_SIZE, PROFILE_SIZE, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The picture is compressed to JPEG at quality 90, and the bytes travel back in the
			// result intent.
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			Intent data = new Intent();
			data.putExtra("bitmapBytes", stream.toByteArray());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
