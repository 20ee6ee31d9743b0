/*
 * Drives the face distortion under Robolectric, with a GLES20 shadow that records each uniform
 * value by name. One test runs the selector, processing and share screens in turn. It then checks
 * each face part's centre, axes, rotation, intensity and image size against the points that were
 * handed on. Other tests draw and save twice through a view on a worker thread, and leave the
 * processing screen while its worker waits for a frame. A last test checks the smear shader's
 * uniforms against renderer points. Values are kept per draw in call order, so a draw's index is
 * its position in that order.
 */
package com.belmevel.velneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velneza.SmearEffectShader;
import com.velneza.VelneZaRenderer;
import com.velneza.VelneZaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The distortion, from the face point selector to the share screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DistortTest.RecordingGLES20.class)
public class DistortTest {

	/** Robolectric's GLES20, which also keeps what each shader uniform receives, by its name. */
	@Implements(GLES20.class)
	public static class RecordingGLES20 extends ShadowGLES20 {
		/**
		 * Each lookup appends the name and returns its 1-based position, so names.get(location -
		 * 1) maps a location back to its name. forgetUniforms leaves this list as it is, so
		 * locations keep growing.
		 */
		static final List<String> names = new ArrayList<String>();
		/**
		 * For each uniform name, the values it received in call order, so index n is the nth draw
		 * that set it.
		 */
		static final Map<String, List<float[]>> uniforms = new HashMap<String, List<float[]>>();

		@Implementation
		protected static synchronized int glGetUniformLocation(int program, String name) {
			names.add(name);
			// Starting at 1 keeps every location away from -1, which getUniformLocation rejects.
			return names.size();
		}

		@Implementation
		protected static synchronized void glUniform2f(int location, float x, float y) {
			uniforms.computeIfAbsent(names.get(location - 1), k -> new ArrayList<float[]>()).add(new float[] {x, y});
		}

		@Implementation
		protected static void glUniform1f(int location, float x) {
			// Stored as a pair with 0 in y, so a float uniform is read as uniform(name, draw)[0].
			glUniform2f(location, x, 0);
		}
	}

	@Before
	public void forgetUniforms() {
		// Cleared before each test and between the two runs of the first test, since every draw
		// appends to the same lists.
		RecordingGLES20.uniforms.clear();
	}

	private static float[] uniform(String name, int draw) {
		// Throws when the name was never set, or when fewer draws than asked for set it.
		return RecordingGLES20.uniforms.get(name).get(draw);
	}

	@Test
	public void aLevelPortraitAndATiltedLandscapeGetFourBulgesEach() throws Exception {
		// A level portrait first, with the eyes on one line so the rotation is pi/2. Then a
		// landscape with the right eye dragged 64 pixels lower.
		distort(600, 800, 0);
		forgetUniforms();
		distort(800, 600, 64);
	}

	private void distort(int width, int height, int lowerRightEyeBy) throws Exception {
		String photo = Pictures.write(new File(Environment.getExternalStorageDirectory(), "face.jpg"), width, height, -1);
		Activity selector = Robolectric.buildActivity(FacePointSelectorActivity.class,
				new Intent().putExtra("IMAGE_FILE_NAME", photo)).setup().get();
		FaceView face = (FaceView) ((ViewGroup) selector.findViewById(R.id.dragable_overlay)).getChildAt(0);
		FacePointsTest.drag(face, new Point(face.getMouthCenter()), 8, 16);
		// The same lowerRightEyeBy offset reappears in the expected rotation below.
		FacePointsTest.drag(face, new Point(face.getRightEyeCenter()), 0, lowerRightEyeBy);
		selector.findViewById(R.id.activate_button).performClick();
		// The intent the selector starts carries the points and the frame size on to the
		// processing screen.
		Intent points = shadowOf(selector).getNextStartedActivity();

		Activity processing = Robolectric.buildActivity(ImageProcessingActivity.class, points).setup().get();
		// the rain view, added over the picture, shows digits once they have begun to fall
		View rain = ((ViewGroup) processing.findViewById(R.id.image_processing_frame_layout)).getChildAt(2);
		Bitmap screen = Bitmap.createBitmap(rain.getWidth(), rain.getHeight(), Bitmap.Config.ARGB_8888);
		rain.draw(new Canvas(screen));
		// Moves the main looper's clock on a second, so the falling digits have started by the
		// second draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rain.draw(new Canvas(screen));
		assertTrue(countOpaque(screen) > 0);

		Intent share = null;
		// Processing runs on a worker thread, so this polls up to 300 times 100 ms, 30 s in all,
		// for the share screen to be started.
		for (int i = 0; i < 300 && share == null; i++) {
			Thread.sleep(100);
			share = shadowOf(processing).getNextStartedActivity();
		}
		assertEquals(ShareDistortedImageActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(Utils.getDistortedImageFileName(), share.getStringExtra("IMAGE_FILE_NAME"));
		// The distorted picture keeps the photo's size.
		assertArrayEquals(new int[] {width, height}, Pictures.size(Utils.getDistortedImageFileName()));

		// draw 0 loads the picture; draws 1 to 4 are the left eye, right eye, mouth and chin
		Bundle extras = points.getExtras();
		// The points are in frame coordinates and are scaled to the image by width/frameWidth and
		// height/frameHeight.
		int frameWidth = extras.getInt("FRAME_WIDTH");
		int frameHeight = extras.getInt("FRAME_HEIGHT");
		String[] parts = {"LEFT_EYE", "RIGHT_EYE", "MOUTH", "CHIN"};
		float[][] axes = {{0.2f, 0.3f}, {0.2f, 0.3f}, {0.2f, 0.5f}, {0.2f, 0.5f}};
		float[] intensities = {0.5f, 0.5f, 0.35f, -0.10f};
		// Example: level eyes give pi/2. A 64-pixel drop over an eye distance of, say, 200 gives
		// pi/2 + atan(0.32), about 1.88 rad.
		double rotation = Math.PI / 2 + Math.atan2(lowerRightEyeBy, extras.getInt("RIGHT_EYE_X") - extras.getInt("LEFT_EYE_X"));
		for (int part = 0; part < 4; part++) {
			// Integer arithmetic truncates: width 600, frame width 300 and point 150 give 300.
			int x = width * extras.getInt(parts[part] + "_X") / frameWidth;
			// the eyes are lifted by a hundredth of the frame width
			int y = (int) (extras.getInt(parts[part] + "_Y") - (part < 2 ? frameWidth * 0.01f : 0));
			// The chin is also moved down by 5% of the image height after scaling; height 800 adds
			// 40.
			float expectedY = height * y / frameHeight + (part == 3 ? (int) (height * 0.05) : 0);
			// A 1-pixel tolerance absorbs the truncation in the scaling.
			assertArrayEquals(parts[part], new float[] {x, expectedY}, uniform("center", part + 1), 1f);
			// Both semi-axes are fractions of the image width: a 600-wide picture gives eyes 120
			// by 180.
			assertArrayEquals(new float[] {axes[part][0] * width, axes[part][1] * width}, uniform("axes", part + 1), 0.01f);
			// The rotation must match to within half a degree.
			assertEquals(rotation, uniform("rotation", part + 1)[0], Math.toRadians(0.5));
			assertEquals(intensities[part], uniform("intensity", part + 1)[0], 0.001f);
			assertArrayEquals(new float[] {width, height}, uniform("imageSize", part + 1), 0f);
		}
	}

	private static int countOpaque(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// >>> 24 takes the alpha byte unsigned, so only fully opaque pixels count.
				count += bitmap.getPixel(x, y) >>> 24 == 255 ? 1 : 0;
			}
		}
		return count;
	}

	/** Runs the work on a thread of its own, as the processing screen does, and what it threw. */
	private static Throwable runOnWorker(Runnable work) throws Exception {
		// An array, so the handler's lambda can hand the exception back out.
		Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread(work);
		// A daemon thread, so a worker still stuck after the 10 s join can't keep the JVM running.
		worker.setDaemon(true);
		worker.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		worker.start();
		worker.join(10000);
		assertFalse("still waiting for a frame", worker.isAlive());
		return thrown[0];
	}

	@Test
	public void aRendererHandedToTheViewDrawsAndSavesTwice() throws Exception {
		String photo = Pictures.write(new File(Environment.getExternalStorageDirectory(), "face.jpg"), 300, 400, -1);
		VelneZaView view = new VelneZaView(RuntimeEnvironment.getApplication());
		VelneZaRenderer renderer = new VelneZaRenderer(RuntimeEnvironment.getApplication());
		view.setRendererObject(renderer);
		String first = new File(Environment.getExternalStorageDirectory(), "first.jpg").getPath();
		String second = new File(Environment.getExternalStorageDirectory(), "second.jpg").getPath();
		// All three calls share one worker, since the view's work waits on rendering. Null means
		// nothing was thrown.
		assertNull(runOnWorker(() -> {
			view.setImage(photo);
			view.saveImage(first);
			view.saveImage(second);
		}));
		// The renderer took its width from the loaded photo.
		assertEquals(300, renderer.getImageWidth());
		assertArrayEquals(new int[] {300, 400}, Pictures.size(first));
		assertArrayEquals(new int[] {300, 400}, Pictures.size(second));
	}

	@Test
	public void leavingTheScreenWhileTheWorkerWaitsStopsItWithNoShareScreen() throws Exception {
		Intent points = new Intent().putExtra("IMAGE_FILE_NAME",
				Pictures.write(new File(Environment.getExternalStorageDirectory(), "face.jpg"), 300, 400, -1))
				.putExtra("FRAME_WIDTH", 300).putExtra("FRAME_HEIGHT", 400).putExtra("ANGLE", 0);
		for (String part : new String[] {"LEFT_EYE", "RIGHT_EYE", "MOUTH", "CHIN"}) {
			// Every part sits at the frame's centre, which is enough to start processing.
			points.putExtra(part + "_X", 150).putExtra(part + "_Y", 200);
		}
		ActivityController<ImageProcessingActivity> processing =
				Robolectric.buildActivity(ImageProcessingActivity.class, points).setup().pause();
		// the paused view draws nothing, so the worker waits for a frame
		Thread worker = null;
		// Polls up to 100 times 50 ms for any thread whose stack holds a method named
		// waitForRender.
		for (int i = 0; i < 100 && worker == null; i++) {
			Thread.sleep(50);
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					worker = frame.getMethodName().equals("waitForRender") ? thread.getKey() : worker;
				}
			}
		}
		Throwable[] thrown = new Throwable[1];
		// Set before stopping, so anything the worker throws as the screen goes away is caught.
		worker.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		// Stopping and destroying must release the waiting worker within 5 s, with nothing thrown
		// and no share screen started.
		processing.stop().destroy();
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertNull(thrown[0]);
		assertNull(shadowOf(processing.get()).getNextStartedActivity());
	}

	@Test
	public void theSmearShaderTakesItsPointsFromTheRenderer() {
		VelneZaRenderer renderer = new VelneZaRenderer(RuntimeEnvironment.getApplication());
		renderer.setStartPointX(80);
		renderer.setEndPointY(483);
		// Index 0 is this test's first value. Start x 80 arrives as 0.5 and end y 483 arrives as
		// 2, and the coordinates left unset arrive as 0.
		new SmearEffectShader(renderer).updateUniformVariablesFromParent();
		assertArrayEquals(new float[] {0.5f, 0f}, uniform("startPoint", 0), 0.001f);
		assertArrayEquals(new float[] {0f, 2f}, uniform("endPoint", 0), 0.001f);
	}
}
