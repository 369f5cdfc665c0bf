package com.ralvavan.dp.reader.elements.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.framework.R;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.media.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The video and sound page: a tap on the video plays it in the page, the sound's play button plays
 * the sound to its end (on Robolectric's media player, told the length of each file).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void videoPlaysOnTapAndSoundPlaysToItsEnd() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        media(new File(reader.folder, "media/clip.mp4"), 3000);
        media(new File(reader.folder, "media/chime.wav"), 1000);
        reader.goToArticle(1);

        final LEVideo clip = tapVideo(reader);
        reader.waitFor(clip::isVideoPlaying);

        final LESound chime = reader.laidOut("chime");
        assertFalse(chime.isMediaPlaying());
        chime.findViewById(R.id.pause).performClick();
        reader.waitFor(chime::isMediaPlaying);
        // One second later the sound has played out.
        reader.waitFor(() -> !chime.isMediaPlaying());
        assertEquals(1000, chime.getMediaDuration());
        reader.close();
    }

    @Test
    public void aVideoThePlayerCannotReadShowsTheProblemPicture() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        // The player refuses the file: the video gives way to the problem picture, which stays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(new File(reader.folder, "media/clip.mp4").getAbsolutePath())), new IOException("unreadable"));
        reader.goToArticle(1);

        final LEVideo clip = tapVideo(reader);
        reader.idle(500);
        assertEquals(R.drawable.afdpreaderengine_video_problem,
                shadowOf(clip.getBackground()).getCreatedFromResId());
        reader.close();
    }

    /** A video streamed from a secure (https) address opens in the full-screen player, which stays to play it. */
    @Test
    public void aSecureStreamPlaysInFullScreen() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        Intent intent = new Intent(reader.reader(), LEVideoFullScreenActitvity.class);
        intent.putExtra(VideoActivity.EXTRA_FILE_PATH, "https://media.example.test/clip.mp4");
        ActivityExtraReference.getInstance().putExtra(LEVideoFullScreenActitvity.class, reader.reader());
        ActivityController<LEVideoFullScreenActitvity> shown = Robolectric.buildActivity(LEVideoFullScreenActitvity.class, intent).setup();
        assertFalse(shown.get().isFinishing());
        shown.pause().stop().destroy();
        reader.close();
    }

    @Test
    public void theFullScreenVideoPlaysOnAfterTheReaderLeavesTheAppAndComesBack() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        final ActivityController<LEVideoFullScreenActitvity> full = playFullScreen(reader);
        reader.idle(1000);
        // Home, then back to the app: the video goes on from where it was, and its time runs on.
        full.pause().stop().restart().resume().windowFocusChanged(true);
        reader.waitFor(full.get()::isMediaPlaying);
        int resumedAt = full.get().getMediaCurrentPosition();
        reader.idle(1000);
        assertTrue(full.get().getMediaCurrentPosition() >= resumedAt + 500);
        reader.back(full);
        reader.close();
    }

    /** A seek in the full-screen player: once there, the video's time runs on from the new place. */
    @Test
    public void theFullScreenVideoRunsOnFromWhereItWasSoughtTo() throws Exception {
        final ElementsPages reader = new ElementsPages(_folder.getRoot(), "elements-a", null);
        final ActivityController<LEVideoFullScreenActitvity> full = playFullScreen(reader);
        full.get().seekMediaTo(5000);
        reader.idle(1000);
        assertTrue(full.get().getMediaCurrentPosition() >= 5500);
        reader.back(full);
        reader.close();
    }

    /** The page's video played, then opened in the full-screen player, which plays it on. */
    private static ActivityController<LEVideoFullScreenActitvity> playFullScreen(ElementsPages reader) throws Exception {
        // The full-screen player opens only a video file that is there.
        File video = new File(reader.folder, "media/clip.mp4");
        assertTrue(video.createNewFile());
        media(video, 10000);
        reader.goToArticle(1);
        final LEVideo clip = tapVideo(reader);
        reader.waitFor(clip::isVideoPlaying);

        clip.findViewById(R.id.fullscreen).performClick();
        final ActivityController<LEVideoFullScreenActitvity> full = reader.over(LEVideoFullScreenActitvity.class);
        TextureView surface = ElementsPages.find(full.get().getWindow().getDecorView(), TextureView.class);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), surface.getWidth(), surface.getHeight());
        reader.waitFor(full.get()::isMediaPlaying);
        return full;
    }

    /** A tap on the video; the platform hands the video view its surface once it is shown (hardware drawing, which Robolectric has not). */
    private static LEVideo tapVideo(ElementsPages reader) throws Exception {
        final LEVideo clip = reader.laidOut("clip");
        reader.tap(clip);
        reader.waitFor(() -> ElementsPages.find(clip, TextureView.class) != null);
        TextureView surface = ElementsPages.find(clip, TextureView.class);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), surface.getWidth(), surface.getHeight());
        return clip;
    }

    private static void media(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

}
