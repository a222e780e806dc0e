/*
 * Hosts the game: a SurfaceView whose render thread steps and draws the current scene once per
 * frame interval, inside a root layout that also holds an ad strip. setScene only records a
 * request. The render thread carries it out between frames by unloading the old scene and loading
 * the new one, then posts messages to viewManager so each scene's Android views are removed and
 * added on the UI thread. Touches reach the scene straight from onTouch and are also stored for
 * the render loop. Other classes reach the kernel through the static instance, and exit clears it
 * and stops the loop.
 */
package com.fenvotor.android.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.fenvotor.android.topscores.TopScores;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Kernel extends SurfaceView implements Runnable, SurfaceHolder.Callback, View.OnTouchListener, AdListener {

	/**
	 * Message codes for viewManager: remove the old scene's views, then add the new scene's views.
	 */
	public static final byte MSG_REMOVE_SUBVIEWS = 0;
	public static final byte MSG_SCENE_SUBVIEWS = 1;
	
	/**
	 * scene_ok is false while a switch is in progress, so the render loop skips the scene. Each
	 * touch flag holds one pending event of its kind for the loop.
	 */
	boolean running, scene_ok, touchBegan, touchMoved, touchEnded, sync_touch;
	public Scene scene;
	/**
	 * next_scene is written by setScene and read by the render loop; prev_scene keeps the scene
	 * replaced most recently.
	 */
	Scene next_scene, prev_scene;
	// The scene whose views are in place, set and cleared on the UI thread by viewManager.
	Scene view_scene;
	float untouch_point_x, untouch_point_y, touch_point_x, touch_point_y, moved_point_x, moved_point_y;
	SurfaceHolder holder;
	Thread thread;
	public int width, height;
	/**
	 * Target frame time in milliseconds. It stays 0 until setFrameRate is called, and 0 means no
	 * sleep between frames.
	 */
	int milis;

	Handler viewManager;
	
	boolean bStop;
	
	public static Kernel instance;

	/**
	 * When false, the render loop also replays the last stored touch of each kind to the scene.
	 */
	boolean syncTouch = true;
	public Activity activity;
	
	Vector<Scene> scenes;

	public TopScores topscores;

	public boolean hasAds;

	public AdView adView;

	public BackgroundLayout layout;

	public ImageView fenvotor_ad;

	public RelativeLayout ad_layout;

	Handler handler;

	public RelativeLayout.LayoutParams lp;

	public static void createInstance(Activity context,
			boolean hide_title_system) {

		// Ads are set up before the surface is added, so the ad strip is the layout's first child
		// and the surface its second. viewManager keeps those two children when it clears scene
		// views.
		instance = new Kernel(context, hide_title_system);
		instance.setAds(false);
		instance.layout.addView(instance);
	}

	public static void createInstance(Activity context) {
		// This variant neither sets up ads nor adds the surface to the layout.
		instance = new Kernel(context, false);
	}

	/**
	 * A single read may return fewer bytes than asked, so this loops until all l bytes are stored
	 * starting at b[o]. A stream that ends first throws EOFException.
	 */
	public static final void readStreamData(InputStream is, byte[] b, int o,
			int l) throws IOException {
		int readBytes;
		while (l > 0) {
			readBytes = is.read(b, o, l);
			if (readBytes < 0)
				throw new EOFException();
			o += readBytes;
			l -= readBytes;
		}
	}
	
	/**
	 * Decodes a raw resource into a bitmap and closes the stream even when decoding throws. Errors
	 * on close are ignored.
	 */
	public Bitmap loadBitmap(int resource_id) {
		InputStream is = activity.getResources().openRawResource(resource_id);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	/**
	 * Big-endian: 0x01020304 is stored as bytes 01 02 03 04 starting at b[o]. Needs four bytes
	 * from o.
	 */
	public static void writeInt(int v, byte[] b, int o) {
		b[o] = (byte) (v >>> 24);
		b[o + 1] = (byte) (v >>> 16);
		b[o + 2] = (byte) (v >>> 8);
		b[o + 3] = (byte) v;
	}

	public static int readInt(byte[] b, int o) {
		// Each byte is masked with 0xff so sign extension does not spill into the higher bits.
		// This reverses writeInt.
		return ((b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16)
				| ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
	}
	
	public Kernel(Activity context, boolean hide_title_system) {
		super(context);

		activity = context;
		// Window features must be requested before setContentView below, or Android throws.
		if (hide_title_system) {
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			context.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		holder = getHolder();
		holder.addCallback(this);
		// The thread is created here but started only in surfaceCreated, once the surface exists.
		thread = new Thread(this);

		layout = new BackgroundLayout(context);
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		context.setContentView(layout);

		setClickable(true);
		setOnTouchListener(this);

		topscores = new TopScores(context);

		hasAds = false;

		scenes = new Vector<Scene>();
		
		// Swaps the scene's subviews on the UI thread
		viewManager = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_REMOVE_SUBVIEWS:
					System.out.println("REMOVE VIEWS");
					if(scene != null)
					{
						// Views are unloaded through view_scene, the scene that loaded them,
						// because by now the render thread may already have replaced scene.
						if(view_scene != null)
							view_scene.unloadView(layout);
						view_scene = null;
						int len = layout.getChildCount();
						// Removes every child from index 2 up, keeping the ad strip and the
						// surface that were added first.
						for(int i = len-1; i > 1; i--) 
							layout.removeViewAt(i);
					}
					break;
				case MSG_SCENE_SUBVIEWS:
					System.out.println("AD VIEWS");
					if(scene != null)
					{
						// Uses whatever scene is current when the message is handled.
						// requestLayout then leads to BackgroundLayout.onLayout, which calls the
						// scene's onLayout.
						scene.loadView(layout);
						view_scene = scene;
						layout.requestLayout();
					}
					break;
				}
			}
		};
	}

	public Scene getCurrentScene() {
		return scene;
	}

	public synchronized void scoreRecorded(boolean success) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back reaches the scene. Repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (scene != null)
				return scene.back();
		}

		return false;
	}

	public void exit() {
		// The render loop stops after its current frame. Clearing instance also stops
		// BackgroundLayout and the scene handlers that check it.
		running = false;
		instance = null;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("CHANGED: " + width + " , " + height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can only be started once, so a surface made again, when the app comes back,
		// gets a new one.
		if (thread.getState() == Thread.State.TERMINATED)
			thread = new Thread(this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		running = false;

		// Blocks until the render thread ends, since the surface must not be drawn on after this
		// returns. An interrupt just retries the join.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	public void setFrameRate(int milis) {
		this.milis = milis;
	}
	
	public void run() {
		Canvas c;
		running = true;
		long rendering_time, time_start;

		while (running) {
			
			time_start = System.currentTimeMillis();
			
			c = null;
			try {
				c = holder.lockCanvas(null);
					
				synchronized (holder) {

					if (scene != null && scene_ok) {

						if (!syncTouch) {
							// Each stored touch is replayed once and then its flag is cleared.
							if (touchBegan) {
								scene.touchesBeganAtPoint(touch_point_x,
										touch_point_y);
								touchBegan = false;
							}
							if (touchMoved) {
								scene.touchesMovedAtPoint(moved_point_x,
										moved_point_y);
								touchMoved = false;
							}
							if (touchEnded) {
								scene.touchesEndedAtPoint(untouch_point_x,
										untouch_point_y);
								touchEnded = false;
							}
						}

						scene.doActions();
						scene.doPaint(c);
					}
				}
			} finally {
				// Runs in finally, so the canvas is posted even if the scene throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			
			// Sleeps for what is left of the frame. With milis 33 and a 20 ms frame it sleeps 13
			// ms; a slower frame starts the next one at once.
			rendering_time = System.currentTimeMillis() - time_start;
			
			if(rendering_time < milis)
				try {
					Thread.sleep(milis-rendering_time);
				} catch (Exception e) {
				}

			// Scenes switch only here, between frames, so a scene is never swapped out during its
			// doActions or doPaint.
			if (next_scene != scene && next_scene != null) {
				scene_ok = false;

				if (scene != null) {
					scene.unload();
					// Views are removed later on the UI thread. This message is queued before the
					// load message below, so removal runs first.
					viewManager.sendEmptyMessage(MSG_REMOVE_SUBVIEWS);
					prev_scene = scene;
					System.gc();
				}
				
				scene = next_scene;

				// load runs on the render thread before loadView is queued, so data it prepares is
				// ready when the views are built.
				scene.load();
				viewManager.sendEmptyMessage(MSG_SCENE_SUBVIEWS);
				
				scene_ok = true;
			
			}
		}
	}

	public void setScene(Scene s) {
		// Only records the request, which the render loop applies after the current frame. Setting
		// the current scene again does nothing.
		next_scene = s;
	}

	/**
	 * Each event goes to the scene at once, through both its plain and its async handler, and is
	 * also stored for the render loop. Returning false leaves the event to the view's other
	 * handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchBegan = true;
			touch_point_x = event.getX();
			touch_point_y = event.getY();
			if(scene != null) {
				scene.touchesBeganAtPoint(touch_point_x, touch_point_y);
				scene.asyncTouchesBeganAtPoint(touch_point_x, touch_point_y);
			}
			break;
		case MotionEvent.ACTION_UP:
			touchEnded = true;
			untouch_point_x = event.getX();
			untouch_point_y = event.getY();
			if(scene != null) {
				scene.touchesEndedAtPoint(untouch_point_x, untouch_point_y);
				scene.asyncTouchesEndedAtPoint(untouch_point_x, untouch_point_y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoved = true;
			moved_point_x = event.getX();
			moved_point_y = event.getY();
			if(scene != null) {
				scene.touchesMovedAtPoint(moved_point_x, moved_point_y);
				scene.asyncTouchesMovedAtPoint(moved_point_x, moved_point_y);
			}
			break;
		}
		return false;
	}

	public void showAlert(String title, String message, String confirm) {
		// Dialog with one button that only closes it.
		AlertDialog.Builder alert = new AlertDialog.Builder(instance.activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);
		alert.setPositiveButton(confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	public void showAlert(String title, String message, String confirm,
			final Handler handler) {
		AlertDialog.Builder alert = new AlertDialog.Builder(instance.activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);
		alert.setPositiveButton(confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sends message 0 to the given handler only when the button is pressed.
						// Dismissing the dialog with back sends nothing.
						handler.sendEmptyMessage(0);
					}
				});
		alert.show();
	}

	/**
	 * Picks the message by rank: 1, 2 and 3 get medals, and 11 to 100 get the top-hundred note.
	 * Any other value below 11, including 0, gets the top-ten note, and 101 or more gets the
	 * general message.
	 */
	public void setRankingAlert(int position, Handler handler) {
		if (position == 1) {
			showAlert("Congratulations!!!",
					"You are the best player on the World!!!", "OK", handler);
		} else if (position == 2) {
			showAlert("Congratulations!!!",
					"You currently own the silver medal!", "OK", handler);
		} else if (position == 3) {
			showAlert("Congratulations!!!",
					"You currently own the bronze medal!", "OK", handler);
		} else if (position < 11) {
			showAlert("Well done!",
					"You are among the best 10 players on the World! You are at position "
							+ position, "OK", handler);
		} else if (position < 101) {
			showAlert("Good job!", "You are a Top 100! You are at position "
					+ position, "OK", handler);
		} else {
			showAlert("Keep playing!",
					"In the worldwide ranking, you are at position " + position,
					"OK", handler);
		}
	}

	public void setAds(boolean test) {
		// Builds the bottom strip: a clickable banner from the app assets that opens a web page,
		// with the ad view added on top of it. If loading the banner fails, the strip has no
		// banner.
		ad_layout = new RelativeLayout(activity);

		fenvotor_ad = new ImageView(activity);
		fenvotor_ad.setClickable(true);
		try {
			InputStream banner = activity.getAssets().open("banner.png");
			fenvotor_ad.setImageBitmap(BitmapFactory.decodeStream(banner));
			banner.close();
			fenvotor_ad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uriUrl = Uri.parse("http://www.games-studio.example/android/games.php");
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					activity.startActivity(launchBrowser);
				}
			});
			
			ad_layout.addView(fenvotor_ad);
		} catch(Exception e) {}

		adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setAdListener(this);

		AdRequest request = new AdRequest();

		// For test requests, the emulator is marked as a test device.
		if (test)
			request.addTestDevice(AdRequest.TEST_EMULATOR);

		adView.loadAd(request);
		ad_layout.addView(adView);
		layout.addView(ad_layout);
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Marks the layout for a fresh pass so the strip height can be taken from the loaded ad.
		layout.forceLayout();
	}

	
	/**
	 * Root layout that places its children by hand: the game surface and the current scene's views
	 * in the top area, and the ad strip in the bottom area.
	 */
	public class BackgroundLayout extends RelativeLayout {
		
		public BackgroundLayout(Context context) {
			super(context);
		}

		@Override
		public void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Nothing more to lay out once exit() has run.
			if (Kernel.instance == null)
				return;
			
			// Reserve space for the ad banner at the bottom
			int h_ad = 0;
			if (Kernel.instance.adView != null) {
				h_ad = Kernel.instance.adView.getHeight();
			}

			// Until the ad has a height, 50 pixels are reserved.
			if (h_ad == 0)
				h_ad = 50;

			// Publishes the playfield size for scenes. For top 0, bottom 800 and a 75-pixel ad,
			// height is 725.
			Kernel.instance.width = right - left;
			Kernel.instance.height = bottom - h_ad;
			
			System.out.println("LAYOUT");
			Kernel.instance.layout(left, top, right, bottom - h_ad);
			// Only the scene whose views are loaded is laid out, so no scene is asked to place
			// views it has not built.
			if(Kernel.instance.view_scene != null)
				Kernel.instance.view_scene.onLayout(changed, left, top, right,
					bottom - h_ad);

			if(Kernel.instance.ad_layout != null) {
				System.out.println("ADMOB LAYOUT");
				Kernel.instance.ad_layout.layout(left, bottom - h_ad, right,
						bottom);
			}
		}

	}
}
