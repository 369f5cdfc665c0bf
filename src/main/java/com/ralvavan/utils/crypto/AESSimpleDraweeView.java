/*
 * Lets Fresco show images that are stored encrypted on disk. When the InputStreamFactory singleton
 * reports encryption, setImageURI rewrites a file URI into a content URI aimed at the nested
 * ZaveResourcesProvider, with the key carried as a query parameter. Fresco opens that URI, and the
 * provider's openFile checks that the path lies under the document folder and decrypts the file
 * through AESUtils. It then returns the read end of a pipe while a daemon TransferThread copies
 * the decrypted bytes into the write end. The factory must be configured before a view is
 * constructed, because init reads it then.
 */
package com.ralvavan.utils.crypto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * SimpleDraweeView for decrypting aes stream
 */
public class AESSimpleDraweeView extends SimpleDraweeView {

    /**
     * Stored by setListener and attached to each controller that setImageURI builds, so it must be
     * set before the URI for it to take effect.
     */
    private ControllerListener _controllerListener;
    private AsyncTask _bitmapLoader;

    private String _urlEncodedKey;
    private String _contentPrefix;

    public AESSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public AESSimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // The null check keeps the first prefix and key on repeated calls; if the factory is not
        // encrypted, both stay null.
        if (_contentPrefix == null && InputStreamFactory.getInstance().isZaveCrypted()) {
            String packageName = getContext().getApplicationContext().getPackageName();
            _contentPrefix = "content://" + packageName + ".resources_provider/resources/";

            try {
                // The key is URL-encoded because it travels as a query parameter;
                // ZaveResourcesProvider reads it back decoded before Base64-decoding it.
                _urlEncodedKey = URLEncoder.encode(InputStreamFactory.getInstance().getKey(), "UTF-8");
            }
            catch (Exception e) {
                // Any failure, including a null key, is only printed, and _urlEncodedKey stays
                // null.
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the image controller listener
     *
     * @param controllerListener the controller listener
     */
    public void setListener(ControllerListener controllerListener)
    {
        _controllerListener = controllerListener;
    }

    /**
     * Override of setImageURI to decrypt aes stream before setting controller uri
     *
     * @param uri         the uri to the file
     * @param callerContext the caller context
     */
    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext)
    {
        // A URI without a path is ignored, and the current controller stays in place.
        if (TextUtils.isEmpty(uri.getPath())) {
            return;
        }

        Uri finalUri = uri;
        try {
            if (InputStreamFactory.getInstance().isZaveCrypted())
            {
                String finalUrl = _contentPrefix + uri.getPath() + "?key=" + _urlEncodedKey;
                finalUri = Uri.parse(finalUrl);
            }

            AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(_controllerListener)
                    .setCallerContext(callerContext);

            // Fresco.newDraweeControllerBuilder returns a pipeline builder, so this cast holds.
            PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) draweeControllerBuilder;

            // Passing the current controller lets Fresco reuse it instead of allocating a new one.
            DraweeController controller = builder.setUri(finalUri)
                    .setOldController(getController())
                    .build();

            setController(controller);
        }
        catch (Exception e) {
            // Failures are only printed, and the view keeps its previous controller.
            e.printStackTrace();
        }
    }

    /**
     * Decodes a bitmap from the factory's image stream for the path in params[0], and returns null
     * if the task was cancelled during decoding.
     */
    static class LoadTask extends AsyncTask<String, Void, Bitmap> {

        private Uri _uri;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = BitmapFactory.decodeStream(InputStreamFactory.getInstance().createImageInputStream(params[0]));
            if (isCancelled()) {
                result = null;
            }
            return result;
        }

    }

    /**
     * Copies a source stream into a pipe's write side on its own daemon thread, so openFile can
     * hand back the read side at once; as a daemon, it does not keep the process alive.
     */
    static class TransferThread extends Thread {
        final InputStream mIn;
        final OutputStream mOut;
        final IThreadListener mListener;

        TransferThread(InputStream in, OutputStream out, IThreadListener listener) {
            super("ParcelFileDescriptor Transfer Thread");
            mIn = in;
            mOut = out;
            mListener = listener;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            int len;
            try {
                if (mIn != null && mOut != null) {
                    while ((len = mIn.read(buf)) > 0) {
                        mOut.write(buf, 0, len);
                    }
                    mOut.flush();
                }
            }
            catch (Exception e) {
                Log.e("TransferThread", "writing failed");
                e.printStackTrace();
            }
            finally {
                // Closing the auto-close output stream closes the pipe's write side, which is how
                // the reader sees end of file; this runs even after a copy error.
                IOUtils.closeQuietly(mIn);
                IOUtils.closeQuietly(mOut);
            }
            // Runs after both streams are closed, whether or not the copy succeeded; openFile
            // passes null, so no one is notified there.
            if (mListener != null) {
                mListener.onThreadFinished(this);
            }
        }
    }

    public static ParcelFileDescriptor pipeFrom(InputStream inputStream, IThreadListener listener) throws IOException {
        // createPipe returns the read side first and the write side second; the caller owns the
        // read side, and the transfer thread owns and closes the write side.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0], writeSide = pipe[1];

        // Start the transfer thread
        new TransferThread(inputStream, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide), listener).start();
        return readSide;
    }

    public interface IThreadListener {
        void onThreadFinished(@NonNull TransferThread thread);
    }

    /**
     * Read-only provider for the URIs that setImageURI builds; query, insert, delete and update
     * all throw.
     */
    public static class ZaveResourcesProvider extends ContentProvider {

        private static final int IMAGE_PATH = 1;

        private String _providerName;

        private final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        @Override
        public boolean onCreate() {
            String packageName = getContext().getApplicationContext().getPackageName();
            _providerName = packageName + ".resources_provider";

            // This authority must equal the one that init puts into the view's content prefix.
            _uriMatcher.addURI(_providerName, "resources/*", IMAGE_PATH);

            return true;
        }

        @Nullable
        @Override
        public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
            ParcelFileDescriptor result = null;

            // Any mode other than "r" returns null rather than throwing.
            if (mode.equals("r"))
            {
                try {
                    // The file's absolute path follows "/resources"; the platform may have
                    // merged the slash between them.
                    String path = uri.getPath().substring("/resources".length());
                    // The check runs before any decryption, so a file outside the document folder
                    // is never opened.
                    if (!isInsideDocumentPath(path)) {
                        throw new FileNotFoundException("Resource outside of document folder: " + uri.toString());
                    }
                    String encodedKey = uri.getQueryParameter("key");
                    // getQueryParameter returns the key already URL-decoded, leaving the Base64
                    // text that init encoded.
                    byte[] key = Base64.decode(encodedKey.getBytes(), Base64.NO_WRAP);

                    // Only the first min(528, file length) bytes are decrypted, per
                    // getDecryptSize: a 300-byte file gives 300, and a 10 KB file gives 528.
                    InputStream is = null;
                    is = AESUtils.decryptFile(path, 0, InputStreamFactory.getDecryptSize(528, path), key);

                    result = pipeFrom(is, null);
                }
                catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "Exception opening pipe", e);
                    // IOExceptions, including those from resolving canonical paths, are rethrown
                    // as FileNotFoundException, the only checked exception openFile declares.
                    throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
                }
            }

            return result;
        }

        /**
         * Resolves both paths canonically, which collapses ".." and follows symbolic links, then
         * accepts the folder itself or anything below it; with base /docs, /docs/a.png passes,
         * while /docs2/a.png and /docs/../x fail, because the separator is appended before the
         * prefix test.
         */
        private static boolean isInsideDocumentPath(String path) throws IOException {
            String documentPath = InputStreamFactory.getInstance().getDocumentPath();
            // With no document path configured, every request is rejected.
            if (documentPath == null) {
                return false;
            }
            String base = new File(documentPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(basePrefix);
        }

        @Nullable
        @Override
        public String getType(@NonNull Uri uri) {
            String result = "";
            // URIs that do not match get an empty type string.
            switch (_uriMatcher.match(uri)) {
                case IMAGE_PATH:
                    result = "vnd.android.cursor.item/vnd.com.ralvavan.resources_provider.resource";
                    break;
            }
            return result;
        }

        @Nullable
        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new UnsupportedOperationException("not implemented, meant to be used by Fresco only");
        }

        @Nullable
        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read only");
        }
    }
}
