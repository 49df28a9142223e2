package com.branora.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branora.comm.ActivityUtils;
import com.branora.comm.util.ActivityStack;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Camera preview into {@link #getSurfaceView()}, each preview frame decoded with zxing on a
 * worker thread. A hit stops decoding and is handed to {@link #request(String)} on the main
 * thread; {@link #restart()} (or coming back to the screen) reads again.
 */
public abstract class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Camera camera;
	private boolean hasSurface;
	/**
	 * True while a frame is being decoded and after a hit, so frames are skipped.
	 */
	private volatile boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.INSTANCE.push(this);
		ActivityStack.INSTANCE.push(this);
		init();
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.INSTANCE.pop(this);
		ActivityStack.INSTANCE.pop(this);
		super.onDestroy();
	}

	/**
	 * Subclasses set their content view here.
	 */
	protected void init() {
	}

	public abstract SurfaceView getSurfaceView();

	public abstract ViewfinderView getViewfinderView();

	/**
	 * The decoded text, on the main thread. Decoding stays stopped until {@link #restart()}.
	 */
	protected abstract void request(String resultString);

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		decoding = false;
		SurfaceHolder holder = getSurfaceView().getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			getSurfaceView().getHolder().removeCallback(this);
		}
		decodeThread.quit();
		decodeThread = null;
		decodeHandler = null;
		super.onPause();
	}

	/**
	 * Reads the next code.
	 */
	public void restart() {
		decoding = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The screen is portrait and the sensor landscape.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || decodeHandler == null) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, width, height);
			}
		});
	}

	/**
	 * Turns the frame upright (its luminance plane only), so a bar code lying across the portrait
	 * screen reads as well; QR codes read either way.
	 */
	private void decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// nothing in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			decoding = false;
			return;
		}
		final String text = result.getText();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				request(text);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
