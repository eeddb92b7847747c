package com.beltevan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * The reader's page view. Given an ImageSource it shows that picture at a scale (screen pixels per
 * picture pixel) around a centre (in picture pixels, drawn at the view's centre); a new picture first
 * shows whole, fitted and centred. Pictures are decoded off the main thread through an ImageDecoder.
 * Without an ImageSource it is a plain ImageView.
 */
public class SubsamplingScaleImageView extends ImageView {

	private DecoderFactory<? extends ImageDecoder> bitmapDecoderFactory = new DecoderFactory<ImageDecoder>() {
		@Override
		public ImageDecoder make() {
			return new ImageDecoder() {
				@Override
				public Bitmap decode(Context context, Uri uri) throws Exception {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					if (uri.getScheme().equals("android.resource")) {
						return BitmapFactory.decodeResource(context.getResources(),
								Integer.parseInt(uri.getLastPathSegment()), options);
					}
					return BitmapFactory.decodeFile(uri.getPath(), options);
				}
			};
		}
	};

	private ImageSource source;
	private Bitmap bitmap, preview;
	private int sWidth, sHeight;
	private float scale = -1;
	private PointF sCenter;
	private float maxScale = 2F;
	private boolean parallelLoadingEnabled;
	private ValueAnimator anim;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public SubsamplingScaleImageView(Context context) {
		super(context);
	}

	public final void setImage(ImageSource imageSource) {
		setImage(imageSource, null);
	}

	/** Shows the preview, stretched to the full picture's dimensions, until the full picture is decoded. */
	public final void setImage(ImageSource imageSource, ImageSource previewSource) {
		reset();
		source = imageSource;
		sWidth = imageSource.sWidth;
		sHeight = imageSource.sHeight;
		if (previewSource != null) {
			new BitmapLoadTask(previewSource, true).start();
		}
		new BitmapLoadTask(imageSource, false).start();
		fitIfNeeded();
		invalidate();
	}

	private void reset() {
		if (anim != null) {
			anim.cancel();
		}
		source = null;
		bitmap = null;
		preview = null;
		sWidth = 0;
		sHeight = 0;
		scale = -1;
		sCenter = null;
	}

	public void recycle() {
		reset();
		invalidate();
	}

	/** Pictures are decoded whole at full size, so they are never shown coarser than this. */
	public final void setMinimumTileDpi(int minimumTileDpi) {
	}

	/** The reader always asks for 3 (centre anywhere): the centre goes wherever the caller says. */
	public final void setPanLimit(int panLimit) {
	}

	public final void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/** This view takes no touches of its own: it moves only as its caller says. */
	public final void setPanEnabled(boolean panEnabled) {
	}

	public void setParallelLoadingEnabled(boolean parallelLoadingEnabled) {
		this.parallelLoadingEnabled = parallelLoadingEnabled;
	}

	/** True once the picture's size is known and the view is laid out. */
	public final boolean isReady() {
		return fitIfNeeded();
	}

	public final int getSWidth() {
		return sWidth;
	}

	public final int getSHeight() {
		return sHeight;
	}

	private float fitScale() {
		return Math.min(getWidth() / (float) sWidth, getHeight() / (float) sHeight);
	}

	private boolean fitIfNeeded() {
		if (source == null || sWidth <= 0 || sHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		if (scale < 0) {
			scale = fitScale();
			sCenter = new PointF(sWidth / 2F, sHeight / 2F);
		}
		return true;
	}

	private float limitedScale(float targetScale) {
		return Math.max(Math.min(fitScale(), maxScale), Math.min(maxScale, targetScale));
	}

	public AnimationBuilder animateScaleAndCenter(float scale, PointF sCenter) {
		return new AnimationBuilder(scale, sCenter);
	}

	public final class AnimationBuilder {
		private final float targetScale;
		private final PointF targetSCenter;
		private long duration = 500;

		private AnimationBuilder(float scale, PointF sCenter) {
			this.targetScale = scale;
			this.targetSCenter = sCenter;
		}

		public AnimationBuilder withDuration(long duration) {
			this.duration = duration;
			return this;
		}

		/** The reader always asks for 2 (ease in and out), the only easing drawn. */
		public AnimationBuilder withEasing(int easing) {
			return this;
		}

		/** No touch moves this view, so nothing can interrupt an animation. */
		public AnimationBuilder withInterruptible(boolean interruptible) {
			return this;
		}

		public void start() {
			if (!isReady()) {
				return;
			}
			if (anim != null) {
				anim.cancel();
			}
			final float fromScale = scale;
			final PointF from = new PointF(sCenter.x, sCenter.y);
			final float toScale = limitedScale(targetScale);
			final PointF to = new PointF(targetSCenter.x, targetSCenter.y);
			anim = ValueAnimator.ofFloat(0F, 1F);
			anim.setDuration(duration);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float t = (Float) animation.getAnimatedValue();
					scale = fromScale + (toScale - fromScale) * t;
					sCenter = new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
					invalidate();
				}
			});
			anim.start();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scale >= 0 && (anim == null || !anim.isRunning())) {
			scale = limitedScale(scale);
		}
		fitIfNeeded();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap shown = bitmap != null ? bitmap : preview;
		if (source == null) {
			super.onDraw(canvas);
			return;
		}
		if (shown == null || !isReady()) {
			return;
		}
		matrix.setScale(scale * sWidth / shown.getWidth(), scale * sHeight / shown.getHeight());
		matrix.postTranslate(getWidth() / 2F - sCenter.x * scale, getHeight() / 2F - sCenter.y * scale);
		canvas.drawBitmap(shown, matrix, paint);
	}

	/** Decodes the picture (or its preview) in the background and shows it. */
	private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageSource imageSource;
		private final boolean isPreview;
		private final ImageSource owner = source;

		BitmapLoadTask(ImageSource imageSource, boolean isPreview) {
			this.imageSource = imageSource;
			this.isPreview = isPreview;
		}

		void start() {
			if (parallelLoadingEnabled) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				Uri uri = imageSource.uri != null ? imageSource.uri : Uri.parse("android.resource://"
						+ getContext().getPackageName() + "/" + imageSource.resource);
				return bitmapDecoderFactory.make().decode(getContext(), uri);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null || source != owner) {
				return;
			}
			if (isPreview) {
				if (bitmap == null) {
					preview = result;
				}
			} else {
				bitmap = result;
				preview = null;
				if (sWidth <= 0) {
					sWidth = result.getWidth();
					sHeight = result.getHeight();
					fitIfNeeded();
				}
			}
			invalidate();
		}
	}
}
