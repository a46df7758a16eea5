/*
 * Base for native card recognizers. The constructor copies the subclass's model files from the app
 * assets into the app's external files directory, loads the native libraries for the card type,
 * and creates the recognizer from the copied model. It throws RecognizerException if creation
 * fails. Subclasses supply the model names, card type and recognition calls, and finalize destroys
 * the native recognizer. The class also scores a detected card bitmap for colourfulness and
 * forwards edge updates to an optional listener.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sensetime.card.Card;
import com.sensetime.card.CardEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseCardRecognizer {
    /**
     * These match the codes init compares getCardType() against: 1 loads the bank-card library and
     * 0 loads the ID-card library.
     */
    protected static final int CARD_TYPE_BANK = 1;
    protected static final int CARD_TYPE_ID = 0;
    private static final String TAG = BaseCardRecognizer.class.getSimpleName();
    private Context context;
    /**
     * Set from within the package; onEdgeUpdate does nothing while it is null.
     */
    EdgeListener recognizeListener;
    public int[] rectifiedImage;
    private float focusScore;

    /**
     * Callback that receives the recognizer itself, so the listener can read its state, such as
     * getDetectionInfo().
     */
    interface EdgeListener {
        void onEdgeUpdate(BaseCardRecognizer baseCardRecognizer);
    }

    public abstract boolean createRecognizer(String str);

    public abstract void destroyRecognizer();

    public abstract Card getCard();

    public abstract int getCardType();

    public abstract String getFaceMode();

    public abstract Bitmap getImgCardDetected();

    public abstract String getModelName();

    public abstract boolean isValid();

    public abstract Card recognizeCard(Bitmap bitmap);

    public abstract void reset();

    private BaseCardRecognizer() throws RecognizerException {
        init();
    }

    /**
     * The context must be stored before anything else, because getModelPath needs it both for the
     * asset copy and for init.
     */
    public BaseCardRecognizer(Context ctx) throws RecognizerException {
        this.context = ctx;
        // Locking on the runtime subclass means two instances of the same recognizer type cannot
        // copy the same model file at once. Different subclasses still copy in parallel.
        synchronized (getClass()) {
            // Abstract getters run here, before the subclass constructor body, so their
            // implementations must not rely on fields the subclass sets in its own constructor.
            copyModeIfNeed(getModelName());
            // The face model is optional; an empty or null name skips its copy.
            if (!TextUtils.isEmpty(getFaceMode())) {
                copyModeIfNeed(getFaceMode());
            }
        }
        init();
    }

    /**
     * The base "card" library is always loaded first, then the library for card type 1 or 0. Any
     * other type loads only the base library.
     */
    private void init() throws RecognizerException {
        CardEngine.loadLibrary("card");
        if (getCardType() == 1) {
            CardEngine.loadLibrary("st_bankcard");
        } else if (getCardType() == 0) {
            CardEngine.loadLibrary("st_idcard");
        }
        // reset runs before the native recognizer is created, so subclass state is cleared whether
        // or not creation succeeds.
        reset();
        // If the external files directory is unavailable, getModelPath returns null and that null
        // is what reaches createRecognizer.
        if (!createRecognizer(getModelPath(getModelName()))) {
            throw new RecognizerException();
        }
    }

    /**
     * Frees the native recognizer when the object is collected. super.finalize runs in finally
     * even if destroyRecognizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroyRecognizer();
        } finally {
            super.finalize();
        }
    }

    /**
     * The four edge flags are read only through getDetectionInfo.
     */
    private boolean topEdge;
    private boolean bottomEdge;
    private boolean leftEdge;
    private boolean rightEdge;
    public void onEdgeUpdate() {
        if (this.recognizeListener != null) {
            this.recognizeListener.onEdgeUpdate(this);
        }
    }

    public boolean checkColorInfo() {
        return checkColorInfo(getImgCardDetected());
    }

    /**
     * Treats the pixel buffer as four bytes per pixel and reads the first three as colour
     * channels. It returns false for a null bitmap.
     */
    public static boolean checkColorInfo(Bitmap img) {
        if (img == null) {
            return false;
        }
        byte[] nv21 = ImageUtils.getPixelBytes(img);
        int height = img.getHeight();
        int width = img.getWidth();
        int index = 0;
        int sum = 0;
        int count = 0;
        // samples every fourth pixel and sums how far each channel deviates from the pixel's mean
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j += 4) {
                // For a pixel (200,100,100), total is 400 and the deviations are 200+100+100=400;
                // a grey pixel such as (100,100,100) adds 0.
                int total = (nv21[index] & 0xFF) + (nv21[index + 1] & 0xFF) + (nv21[index + 2] & 0xFF);
                sum += Math.abs((nv21[index] & 0xFF) * 3 - total) + Math.abs((nv21[index + 1] & 0xFF) * 3 - total)
                        + Math.abs((nv21[index + 2] & 0xFF) * 3 - total);
                // Sixteen bytes is four pixels at four bytes each, which keeps index in step with
                // j advancing by 4.
                index += 16;
                count++;
            }
        }
        // Integer average per sampled pixel; 40 or more counts as a coloured image, while a mostly
        // grey card scores near 0.
        return sum / count >= 40;
    }

    /**
     * Returns a fresh ButtonFlags snapshot, so later edge changes do not alter flags already
     * handed out.
     */
    ButtonFlags getDetectionInfo() {
        ButtonFlags buttonFlags = new ButtonFlags();
        buttonFlags.showTop = this.topEdge;
        buttonFlags.showBottom = this.bottomEdge;
        buttonFlags.showLeft = this.leftEdge;
        buttonFlags.showRight = this.rightEdge;
        return buttonFlags;
    }

    /**
     * The model file name is appended to the external files directory, so it must match the asset
     * name copied by copyModeIfNeed.
     */
    public String getModelPath(String name) {
        File f = this.context.getExternalFilesDir(null);
        if (f != null) {
            return String.valueOf(f.getAbsolutePath()) + File.separator + name;
        }
        return null;
    }

    /**
     * Copies the named asset to its model path only when no file exists there yet. An existing
     * file is kept as is, even if its size differs from the asset.
     */
    private void copyModeIfNeed(String name) {
        String absPath = getModelPath(name);
        if (absPath != null) {
            int readBytes;
            File file = new File(absPath);
            if (!file.exists()) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    file.createNewFile();
                    is = this.context.getAssets().open(name);
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        readBytes = is.read(buffer);
                        // InputStream.read returns -1 at end of stream, which ends the copy.
                        if (readBytes <= 0) {
                            break;
                        }
                        os.write(buffer, 0, readBytes);
                    }
                    is.close();
                    os.close();
                } catch (IOException e) {
                    // Deleting the file after a failed copy means the exists() check will not skip
                    // it next time, so the copy is retried.
                    file.delete();
                    e.getLocalizedMessage();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }
}
