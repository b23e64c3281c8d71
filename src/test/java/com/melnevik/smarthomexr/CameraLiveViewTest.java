/*
 * Opens a camera's live view from the list and checks what the FakeCamera sends reaching the
 * screen. Frame size and pixel data are read by reflection from the GL renderer. Further tests
 * cover the sound and quality switches, a refused password, and recording to an MP4 file. The last
 * test starts the older live view directly, with the camera's UID in the intent.
 */
package com.melnevik.smarthomexr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.smart.data.CameraAccount;
import com.melnevik.smart.sql.SqlCameraAccouts;
import com.melnevik.standin.FakeCamera;
import com.welteren.gcd10000.core.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Live view (sound, quality, wrong password), recording; and the TUTK live view the host starts. */
public class CameraLiveViewTest extends CameraTest {

	/** From the camera list, taps the camera's picture. */
	private void openLiveView(FakeCamera c, String pw) {
		openList(new CameraAccount(2, "Door", c.uid, pw, "", 2));
		ListView list = (ListView) android.current().findViewById(R.id.camera_mylistview);
		// Taps the picture in the first data row, which comes after any header views.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.imv_screenshot).performClick();
		android.settle();
		assertTrue(android.current() instanceof CameraViewActivityA);
	}

	/** The picture's renderer: its width once a frame is shown there, else 0. */
	private int shownWidth(Object renderer) {
		// mY holds the last frame's luma data; while it is null no frame has been drawn, so the
		// width reads 0.
		return ReflectionHelpers.getField(renderer, "mY") == null ? 0 : (Integer) ReflectionHelpers.getField(renderer, "mWidth");
	}

	private Object monitorRenderer() {
		return ReflectionHelpers.getField(android.current().findViewById(R.id.monitor_view), "glRenderer");
	}

	private boolean toasted(int res) {
		return android.await(() -> android.app().getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveViewWithSoundAndQualitySwitch() throws Exception {
		FakeCamera c = camera("SZWYZ-0000011-AAAAA", "pw");
		c.colorY = 0x40;
		openLiveView(c, "pw");
		// At the default quality, frames are 640 wide.
		assertTrue(android.await(() -> shownWidth(monitorRenderer()) == 640));
		// The first luma byte equals the value given to the camera, so the picture came from this
		// camera.
		assertEquals(0x40, ((byte[]) ReflectionHelpers.getField(monitorRenderer(), "mY"))[0]);
		android.tap(R.id.cb_sound);
		assertTrue(toasted(R.string.open_audio_success));
		assertTrue(c.audioOn);
		android.tap(R.id.tv_stream_type);
		shadowOf(android.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_stream_720p).performClick();
		// After 720p is picked from the popup, frames grow to 1280 wide.
		assertTrue(android.await(() -> shownWidth(monitorRenderer()) == 1280));
		assertTrue(toasted(R.string.imagequality_success));
		assertEquals(android.app().getString(R.string.highdefinition), ((TextView) android.current().findViewById(R.id.tv_stream_type)).getText());
		// The choice is also saved in the camera's row as stream type 6.
		assertEquals(6, new SqlCameraAccouts(android.app()).getCamera(c.uid).lastStreamTyp);
	}

	@Test
	public void wrongPasswordShowsNoPicture() throws Exception {
		FakeCamera c = camera("SZWYZ-0000012-AAAAA", "pw");
		openLiveView(c, "wrong");
		assertTrue(toasted(R.string.passworderr));
		// No frame ever reached the renderer.
		assertEquals(0, shownWidth(monitorRenderer()));
	}

	@Test
	public void recordsLiveVideoToTheVideoFolder() throws Exception {
		FakeCamera c = camera("SZWYZ-0000013-AAAAA", "pw");
		openLiveView(c, "pw");
		assertTrue(android.await(() -> shownWidth(monitorRenderer()) > 0));
		android.tap(R.id.bt_record);
		File dir = new File(Utils.getImageOrVideoPath(android.app(), "Video", c.uid));
		// The first tap starts recording; the test waits until the video folder holds one file.
		assertTrue(android.await(() -> dir.list() != null && dir.list().length == 1));
		android.settle();
		android.tap(R.id.bt_record);
		File file = dir.listFiles()[0];
		// The second tap stops recording: the file is named mov_ and ends in .mp4, and the toast
		// ends with its path.
		assertTrue(file.getName().matches("mov_.*\\.mp4") && ShadowToast.getTextOfLatestToast().toString().endsWith(file.getPath()));
		long size = file.length();
		android.settle();
		// The size is unchanged after a further settle, so nothing is written once recording
		// stops.
		assertEquals(size, file.length());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).startsWith("SIMP"));
	}

	@Test
	public void olderLiveViewStartedByTheHost() throws Exception {
		FakeCamera c = camera("SZWYZ-0000014-AAAAA", "pw");
		signIn();
		new SqlCameraAccouts(android.app()).insertCamera(new CameraAccount(2, "Old", c.uid, "pw", "", 2));
		// Launched directly with the UID in the cameraId extra; the camera's row must be stored
		// before the launch.
		CameraViewActivity view = android.launch(CameraViewActivity.class,
				new Intent(android.app(), CameraViewActivity.class).putExtra("cameraId", c.uid));
		Object renderer = ReflectionHelpers.getField(view, "mGLFRenderer");
		assertTrue(android.await(() -> shownWidth(renderer) == 640));
		android.tap(R.id.cb_sound);
		assertTrue(android.await(() -> c.audioOn));
		assertEquals("Old", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
	}
}
