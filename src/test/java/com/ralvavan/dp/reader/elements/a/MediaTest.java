package com.ralvavan.dp.reader.elements.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.R;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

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
        final ElementsReader reader = new ElementsReader(_folder.getRoot());
        media(new File(reader.folder, "media/clip.mp4"), 3000);
        media(new File(reader.folder, "media/chime.wav"), 1000);
        reader.goToArticle(1);

        final LEVideo clip = reader.element("clip");
        reader.waitFor(() -> clip.getWidth() > 0);
        {com.ralvavan.dp.reader.engine.EventWellLayout ew = com.ralvavan.dp.reader.engine.EventWellLayout.getInstance(reader.reader);
        java.lang.reflect.Field f = ew.getClass().getDeclaredField("_viewsWantEvents"); f.setAccessible(true);
        for (Object o : (java.util.List<?>) f.get(ew)) { com.ralvavan.dp.reader.engine.ITouchEventWell w = (com.ralvavan.dp.reader.engine.ITouchEventWell) o;
          System.out.println("DBG well " + o + " contains " + w.isContainsGesture(new com.ralvavan.dp.reader.model.Constants.Point(160, 161))); }}
        reader.tap(clip);
        System.out.println("DBG src " + clip.getLayoutElementDescription().getFileSource() + " tv " + ElementsReader.find(clip, TextureView.class) + " kids " + ((ViewGroup) clip.getChildAt(0)).getChildCount() + " prep " + clip.isMediaPlayerPrepared());
        System.out.println("DBG after tap allowed " + clip.isAllowedAutoStart() + " children " + com.ralvavan.dp.reader.engine.EventWellLayout.getInstance(reader.reader).getChildCount());
        {int[] at = new int[2]; clip.getLocationInWindow(at);
        com.ralvavan.dp.reader.engine.EventWellLayout ew = com.ralvavan.dp.reader.engine.EventWellLayout.getInstance(reader.reader);
        System.out.println("DBG clip at " + at[0] + "," + at[1] + " size " + clip.getWidth() + "x" + clip.getHeight() + " rect " + clip.getRectInScreenPhone() + " shown " + clip.isShown()
          + " ew " + ew.getWidth() + "x" + ew.getHeight() + " shown " + ew.isShown() + " parent " + ew.getParent() + " decor " + reader.reader.getWindow().getDecorView().getWidth());}
        // The platform hands the video view its surface once it is shown (hardware drawing, which
        // Robolectric has not).
        reader.waitFor(() -> ElementsReader.find(clip, TextureView.class) != null);
        TextureView surface = ElementsReader.find(clip, TextureView.class);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 600, 340);
        reader.idle(500);
        System.out.println("DBG prepared " + clip.isMediaPlayerPrepared() + " tv " + surface.getVisibility() + " playing " + ((com.ralvavan.utils.widgets.video.InterfaceVideo) surface).isPlaying() + " err " + clip.isErrorOccurred() + " allowed " + clip.isAllowedAutoStart());
        reader.waitFor(clip::isVideoPlaying);

        final LESound chime = reader.element("chime");
        assertFalse(chime.isMediaPlaying());
        chime.findViewById(R.id.pause).performClick();
        reader.waitFor(chime::isMediaPlaying);
        // One second later the sound has played out.
        reader.waitFor(() -> !chime.isMediaPlaying());
        assertEquals(1000, chime.getMediaDuration());
        reader.close();
    }

    private static void media(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

}
