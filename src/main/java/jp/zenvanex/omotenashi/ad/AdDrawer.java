package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.zenvanex.omotenashi.AdApiListener;
import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.ImageCacheManager;
import jp.zenvanex.omotenashi.ImageFileCacheManager;
import jp.zenvanex.omotenashi.OmoteLog;
import jp.zenvanex.omotenashi.Omotenashi;

/**
 * Asks for the promised ad and draws its cached images on the activity at the position.
 */
public class AdDrawer implements AdApiListener {
	private final Activity mActivity;
	private final ViewGroup mParent;
	private final AdViewPromise mPromise;
	private final String mPosition;
	private final float mDensity;

	/**
	 * @param parent where the ads go; null puts them over the activity's content
	 */
	public AdDrawer(Activity activity, ViewGroup parent, AdViewPromise promise, String position, float density) {
		mActivity = activity;
		mParent = parent;
		mPromise = promise;
		mPosition = position;
		mDensity = density;
	}

	/**
	 * Posts the drawer's ad request to the main looper.
	 */
	public static void showAdInMainLoop(final AdDrawer drawer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Omotenashi.showAd(drawer.mPromise.mType, drawer.mPosition, drawer.mPromise.mShowId, drawer);
			}
		});
	}

	/**
	 * Draws, on the UI thread, each ad whose image is cached, sized by density; nothing once the
	 * promise is removed.
	 */
	@Override
	public void onRequestSuccess(final AdInfo[] info) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPromise.mRemoved) {
					return;
				}
				ImageCacheManager cache = ImageFileCacheManager.getInstance();
				LinearLayout ads = new LinearLayout(mActivity);
				for (final AdInfo adInfo : info) {
					Bitmap bitmap = cache.getBitmap(adInfo.getUrl());
					if (bitmap == null) {
						OmoteLog.d("画像がキャッシュにないため描画しません。: %s", adInfo.getUrl());
						continue;
					}
					ImageView view = new ImageView(mActivity);
					view.setImageBitmap(bitmap);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLinkUrl())));
						}
					});
					ads.addView(view, new LinearLayout.LayoutParams(Math.round(bitmap.getWidth() * mDensity),
							Math.round(bitmap.getHeight() * mDensity)));
				}
				if (ads.getChildCount() == 0) {
					return;
				}
				ViewGroup parent = (mParent != null) ? mParent : (ViewGroup) mActivity.findViewById(android.R.id.content);
				parent.addView(ads, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, gravity(mPosition)));
				mPromise.mViews.add(ads);
			}
		});
	}

	/**
	 * TOP_LEFT … BOTTOM_CENTER as a gravity.
	 */
	private static int gravity(String position) {
		return (position.startsWith("TOP") ? Gravity.TOP : Gravity.BOTTOM) | (position.endsWith("LEFT") ? Gravity.LEFT
				: position.endsWith("RIGHT") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
	}
}
