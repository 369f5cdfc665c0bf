/*
 * Robolectric tests of framework widgets and caches. A tree list flattens its expanded nodes, a
 * bitmap bin hands back bitmaps by size, an async image view decodes a file in the background and
 * then serves it from its cache, and the cipher helpers round-trip stored values. The tree test
 * builds its adapters from the small Node type: each child adapter is made from the children of
 * the touched node. The image test polls until background work finishes, idling the main looper so
 * that posted results are delivered.
 */
package com.ralvavan.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.garlatro.dwiinaar.bitmapmanager.AnimatedAsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeAndCacheTest {

    /**
     * Test tree node: a name and a fixed-size list of children, which is empty for a leaf.
     */
    static class Node {
        final String _name;
        final List<Node> _children;

        Node(String name, Node... children) {
            _name = name;
            _children = Arrays.asList(children);
        }
    }

    /**
     * Tree adapter over one level of Nodes; the tree list asks it for a child adapter when one of
     * its items expands.
     */
    static class NodeAdapter extends BaseTreeAdapter<Node> {
        NodeAdapter(Context context, List<Node> nodes, int depth) {
            super(context, nodes, depth);
        }

        @Override
        public BaseTreeAdapter<Node> abstractGetChildAdapter(int position, int depth) {
            // position is relative to this level's bound items, so the child adapter receives
            // exactly that node's children at the requested depth.
            return new NodeAdapter(_context, _boundItems.get(position)._children, depth);
        }

        @Override
        public View abstractGetView(int absolutePosition, int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused and only its text is replaced.
            TextView view = convertView != null ? (TextView) convertView : new TextView(_context);
            view.setText(_boundItems.get(position)._name);
            return view;
        }
    }

    /**
     * Reads the glue adapter's flattened items in display order, so the tree's expanded shape can
     * be compared as a list of names.
     */
    private static List<String> names(TreeGlueAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Node) adapter.getItem(i))._name);
        }
        return names;
    }

    @Test
    public void treeListFlattensExpandedItems() {
        Context context = RuntimeEnvironment.getApplication();
        TreeListView list = new TreeListView(context);
        list.setTreeAdapter(new NodeAdapter(context, Arrays.asList(
                new Node("a", new Node("a1", new Node("a1x")), new Node("a2")),
                new Node("b")), 0));
        TreeGlueAdapter adapter = (TreeGlueAdapter) list.getAdapter();
        assertEquals(Arrays.asList("a", "b"), names(adapter));

        // Touching an item with children expands it, then collapses it with everything below.
        list.performItemClick(null, 0, 0);
        // The first click turns the list into a, a1, a2, b; the second expands a1 at index 1,
        // inserting a1x after it.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("a", "a1", "a1x", "a2", "b"), names(adapter));
        assertTrue(adapter.isExpanded(1));
        // Toggling "b", which has no children, is expected to return 0.
        assertEquals(0, adapter.toggle(4));
        // Collapsing "a" also removes a1x, which sits below the still-expanded a1.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("a", "b"), names(adapter));
        assertFalse(adapter.isExpanded(0));
    }

    @Test
    public void bitmapBinHandsBackBitmapsOfTheSameSize() {
        BitmapBin bin = new BitmapBin(1);
        Bitmap offered = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bin.offer(offered);
        bin.offer(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Claims match exact dimensions: 4x4 returns the 4x4 bitmap, and 16x8 returns the very
        // instance offered.
        assertEquals(4, bin.claim(4, 4, Bitmap.Config.ARGB_8888).getWidth());
        assertSame(offered, bin.claim(16, 8, Bitmap.Config.ARGB_8888));
        assertNull(bin.claim(-1, -1, Bitmap.Config.ARGB_8888));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void asyncImageViewShowsTheFileDecodedInTheBackground() throws Exception {
        // A 6x4 PNG is written to the cache dir so that the decoded width can prove which file was
        // shown.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is set as the activity's content so that it is attached while loading.
        AnimatedAsyncImageView view = new AnimatedAsyncImageView(activity, null);
        activity.setContentView(view);

        view.setImageFile(file);
        // Polls for at most 500 rounds of 10 ms, about 5 s, idling the main looper so that the
        // background decode can post its result.
        for (int i = 0; i < 500 && !view.loaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.loaded());
        assertEquals(6, view.getImageDrawable().getIntrinsicWidth());

        // Once cached, another view gets it at once; a file that can't be decoded leaves the default.
        AnimatedAsyncImageView second = new AnimatedAsyncImageView(activity, null);
        activity.setContentView(second);
        // With no looper idling, only a cache hit can make it loaded at once.
        second.setImageFile(file);
        assertTrue(second.loaded());
        second.setImageFile(new File(file.getParent(), "missing.png"));
        // The missing file is expected to clear the previous image, so the loop waits for loaded()
        // to turn false.
        for (int i = 0; i < 500 && second.loaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(second.loaded());
    }

    @Test
    public void storedSecretsReadBackWhenNoCipherCanStart() throws Exception {
        // Conceal's native library is absent here, so the plain-text fallback is used.
        Context context = RuntimeEnvironment.getApplication();
        CipherUtils.initGlobalCipher(context);
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        // commit() writes synchronously, and the value includes a non-ASCII character to check the
        // string's encoding round trip.
        CipherUtils.storeEncyptedSharedPrefString(prefs.edit(), "token", "s3cret é").commit();
        assertEquals("s3cret é", CipherUtils.loadEncyptedSharedPrefString(prefs, "token"));
        // Encrypting and then decrypting must give back the same bytes.
        assertArrayEquals(new byte[] {1, 2}, CipherUtils.getGlobalCipher().decrypt(CipherUtils.getGlobalCipher().encrypt(new byte[] {1, 2})));
    }
}
