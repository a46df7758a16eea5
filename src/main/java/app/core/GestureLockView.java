/*
 * Draws a gesture-unlock pattern over a grid of nodes, then either checks it against a stored
 * encrypted password or records it as a new one. Touch events pick nodes by their hit boxes and
 * append their numbers to the pattern. They also paint connecting lines onto an off-screen bitmap,
 * which onDraw copies to the view. On release, verify mode passes the pattern to PasswordVerifier;
 * setup mode needs two matching drawings before it encrypts and stores. ResetTask, posted through
 * resetAfterDelay, clears the pattern, the lines and the node states, and turns touch back on.
 */
package app.core;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GestureLockView extends View {

    public static final class PasswordVerifier {
        private GestureActivity activity;

        /**
         * Uses the formatted pattern both as the source of the AES key and, on success, as the
         * session's encryptKey. A correct pattern decrypts the hex-stored "encryptStr", saves the
         * plain password on GestureActivity and calls onVerified. A wrong one costs one attempt.
         */
        public final void verifyPassword(String drawnPattern) {
            String hexEncryptedPw;
            String defaultKey;

            hexEncryptedPw = GestureActivity.formatPattern(drawnPattern);
            defaultKey = (String) PreferenceHelper.get((ContextWrapper) GestureActivity.getContext(activity), "encryptStr", "");
            try {
                SecretKeySpec keys = new SecretKeySpec(ViewRecycler.generateAesKey(hexEncryptedPw.getBytes()), "AES");

                // decode the stored hex string into bytes
                int len = defaultKey.length() / 2;
                // Each pair of hex characters becomes one byte, e.g. "3f" gives 63 and "ff" gives
                // 255, which byteValue turns into -1. With an odd length, the last character is
                // dropped because len rounds down.
                byte[] bytes = new byte[len];
                for (int i = 0; i < len; i++) {
                    bytes[i] = Integer.valueOf(defaultKey
                            .substring(i * 2, i * 2 + 2), 16).byteValue();
                }

                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keys);
                GestureActivity.setDecryptedPassword(new String(cipher.doFinal(bytes)));
                // The pattern's key encrypts the session from now on (CookieSession.sync).
                AppConfig.getInstance().encryptKey = hexEncryptedPw;
                // A delay of 0 leaves touch enabled and skips the error-coloured redraw.
                GestureActivity.getResetTask(activity).gestureView.resetAfterDelay(0L);

                activity.onVerified();

            } catch (BadPaddingException e) {
                GestureActivity.decreaseAttempts(activity);
                // When the attempts run out, the fingerprint flag, the stored cipher text and the
                // first-open flag are reset and the cookie store is cleared before the activity
                // closes.
                if (GestureActivity.getAttemptsLeft(activity) <= 0) {
                    PreferenceHelper.put(GestureActivity.getContext(activity), "isFingerSetting", false);
                    PreferenceHelper.put(GestureActivity.getContext(activity), "encryptStr", "");
                    PreferenceHelper.put(GestureActivity.getContext(activity), "is_first_open_app", true);
                    new CookieStore2(GestureActivity.getContext(activity)).clear();
                    activity.resetLockScreen();
                    activity.finish();
                }
                // The 500 ms delay keeps the drawn path shown in the error colour and blocks touch
                // until ResetTask runs.
                GestureActivity.getResetTask(activity).gestureView.resetAfterDelay(500L);
                GestureActivity.getTipView(activity).setVisibility(View.VISIBLE);
                // The remaining attempt count is placed between two fixed text spans of the same
                // colour.
                GestureActivity.getTipView(activity).setText(Html.fromHtml("<font color='#ff9574'>密码错误，还可再试</font><font color='#ff9574'>" + GestureActivity.getAttemptsLeft(activity) + "</font><font color='#ff9574'>次</font>"));
                Animation shake = AnimationUtils.loadAnimation(GestureActivity.getContext(activity), R.anim.shake);
                GestureActivity.getTipView(activity).startAnimation(shake);
            } catch (Exception e) {
                e.printStackTrace();
                GestureActivity.getResetTask(activity).gestureView.resetAfterDelay(500L);
            }
        }

        // constructor
        public PasswordVerifier(GestureActivity activity) {
            this.activity = activity;
        }
    }

    public static final class ActivityHolder {
        public GestureActivity activity;

        // constructor
        public ActivityHolder(GestureActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Clears the drawing state of the enclosing view; it is posted to a Handler so that it runs
     * after the current touch event returns.
     */
    final class ResetTask implements Runnable {
        private GestureLockView gestureView;

        public final void run() {
            // A fresh builder is used, so a pattern string already handed out is left untouched.
            gestureView.pattern = new StringBuilder();
            gestureView.linePairs.clear();
            // linePairs is already empty here, so this call only wipes the bitmap.
            gestureView.redrawLines();
            Iterator pIt = gestureView.nodes.iterator();
            while (pIt.hasNext()) {
                ((GestureNode) pIt.next()).setState(0, gestureView.showTrail);
            }
            gestureView.invalidate();
            // Turns touch back on after resetAfterDelay disabled it for a delayed reset.
            gestureView.touchEnabled = true;
        }

        // constructor
        ResetTask() {
            gestureView = GestureLockView.this;
        }
    }

    private PasswordVerifier verifier;
    private boolean verifyMode;
    private ActivityHolder activityHolder;
    private Canvas canvas;
    private Paint paint;

    /**
     * Maps "low,high" node numbers to the node lying between them, so a jump across a node also
     * selects that middle node.
     */
    private HashMap edgeMap;

    /**
     * Node numbers in the order they were reached; this string is the drawn pattern.
     */
    private StringBuilder pattern;
    private ArrayList nodes;
    private int[] screenSize;
    /**
     * Committed segments as node pairs; redrawn on every move and recoloured on error.
     */
    private ArrayList linePairs;
    /**
     * The last selected node and the start of the line that follows the finger; it stays null
     * until the first node is touched.
     */
    private GestureNode currentNode;
    private int touchY;
    private int touchX;
    private boolean touchEnabled = true;

    private Bitmap bitmap;
    private boolean showTrail = true;

    // constructor
    public GestureLockView(GestureActivity activity, ArrayList points, boolean isVerifyMode,
                           PasswordVerifier passwordVerifier, ActivityHolder holder) {
        super(activity);
        screenSize = ScrollController.getScreenSize(activity);
        // The bitmap is square with the screen width as its side, so lines are drawn only inside
        // that top square.
        paint = new Paint(4);
        bitmap = Bitmap
                .createBitmap(screenSize[0], screenSize[0], Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10.0F);
        showTrail = (boolean) (Boolean) PreferenceHelper.get(
                activity, "show_finger_trail", true);
        if (showTrail) {
            // -1 is opaque white; 0 is fully transparent, so when the trail is hidden the lines
            // are drawn but invisible.
            paint.setColor(-1);
        } else {
            paint.setColor(0);
        }
        paint.setAntiAlias(true);

        // nodes array
        nodes = points;
        linePairs = new ArrayList();
        edgeMap = new HashMap();

        // node lying between the two nodes named in the key
        edgeMap.put("1,3", findNodeById(2));
        edgeMap.put("1,7", findNodeById(4));
        edgeMap.put("1,9", findNodeById(5));
        edgeMap.put("2,8", findNodeById(5));
        edgeMap.put("3,7", findNodeById(5));
        edgeMap.put("3,9", findNodeById(6));
        edgeMap.put("4,6", findNodeById(5));
        edgeMap.put("7,9", findNodeById(8));
        verifier = passwordVerifier;
        activityHolder = holder;
        verifyMode = isVerifyMode;
        pattern = new StringBuilder();
    }

    /**
     * Linear search over nodes in list order; returns null when no node carries the id.
     */
    private GestureNode findNodeById(int id) {
        int i = 0;
        while (i < nodes.size()) {
            GestureNode node = (GestureNode) nodes.get(i);
            if (node.nodeNumber == id) {
                return node;
            }
            i++;
        }
        return null;
    }

    protected final void onDraw(Canvas viewCanvas) {
        viewCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    }

    public final boolean onTouchEvent(MotionEvent touchEvent) {
        // While an error is on show, events are consumed but ignored.
        if (!touchEnabled) {
            return true;
        }
        // The colour is set again on every event because drawErrorLines switches the paint to the
        // error colour.
        if (showTrail) {
            paint.setColor(-1);
        } else {
            paint.setColor(0);
        }
        GestureNode moveNode;
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) touchEvent.getX();
                touchY = (int) touchEvent.getY();
                // A press outside every node leaves currentNode null, and the pattern then starts
                // at the first node the finger enters.
                currentNode = findNodeAt(touchX, touchY);
                if (currentNode != null) {
                    currentNode.setState(1, showTrail);
                    pattern.append(currentNode.nodeNumber);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clears the bitmap and redraws only the committed segments, so the previous line
                // to the finger disappears.
                redrawLines();
                moveNode = findNodeAt((int) touchEvent.getX(),
                        (int) touchEvent.getY());
                if (currentNode == null && moveNode == null) {
                    return true;
                }
                if (currentNode == null) {
                    currentNode = moveNode;
                    currentNode.setState(1, showTrail);
                    pattern.append(currentNode.nodeNumber);
                }
                // With no new node under the finger, the same node, or an already selected node
                // (state 1), only a line to the finger is drawn. So a node is never recorded
                // twice.
                if (moveNode == null || currentNode.equals(moveNode)
                        || 1 == moveNode.state) {
                    canvas.drawLine(currentNode.centerX, currentNode.centerY, touchEvent
                            .getX(), touchEvent.getY(), paint);
                } else {
                    canvas.drawLine(currentNode.centerX, currentNode.centerY,
                            moveNode.centerX, moveNode.centerY, paint);
                    moveNode.setState(1, showTrail);
                    // The key is ordered low to high, e.g. moving from 9 to 1 looks up "1,9".
                    int currentId = currentNode.nodeNumber;
                    int nextId = moveNode.nodeNumber;
                    String edgeKey;
                    if (currentId < nextId) {
                        edgeKey = currentId + "," + nextId;
                    } else {
                        edgeKey = nextId + "," + currentId;
                    }
                    GestureNode edgeNode = (GestureNode) edgeMap
                            .get(edgeKey);
                    // If there is no middle node or it is already selected, one segment is
                    // committed. Otherwise, e.g. moving from 1 to 3 with 2 unselected, "2" and "3"
                    // are appended and two segments, 1-2 and 2-3, are added.
                    if (edgeNode == null || 1 == edgeNode.state) {
                        Pair normalPair = new Pair(currentNode, moveNode);
                        linePairs.add(normalPair);
                        pattern.append(moveNode.nodeNumber);
                        currentNode = moveNode;
                    } else {
                        Pair edgePair = new Pair(currentNode, edgeNode);
                        linePairs.add(edgePair);
                        pattern.append(edgeNode.nodeNumber);
                        Pair secondPair = new Pair(edgeNode, moveNode);
                        linePairs.add(secondPair);
                        pattern.append(moveNode.nodeNumber);
                        edgeNode.setState(1, showTrail);
                        currentNode = moveNode;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (verifyMode) {
                    String encryptedKey = pattern.toString();
                    verifier.verifyPassword(encryptedKey);
                } else {
                    String drawnPattern = pattern.toString();
                    // A rejected pattern shows a tip asking for at least four connected points and
                    // resets at once, without calling refreshState.
                    if (!GestureActivity.isValidPattern(drawnPattern)) {
                        GestureActivity.getTipView(activityHolder.activity)
                                .setText(Html.fromHtml("<font color='#ff9574'>至少连接4个点，请重新输入</font>"));
                        GestureActivity.getResetTask(activityHolder.activity).gestureView.resetAfterDelay(0L);
                        return true;
                    } else if (GestureActivity.isFirstDraw(activityHolder.activity)) {
                        GestureActivity.savePattern(activityHolder.activity, drawnPattern);
                        GestureActivity.saveConfirmPattern(activityHolder.activity, drawnPattern);
                        GestureActivity.getResetTask(activityHolder.activity).gestureView.resetAfterDelay(
                                0L);
                        GestureActivity.getTipView(activityHolder.activity)
                                .setText(Html.fromHtml("<font color='#ff9574'>再次绘制解锁图案</font>"));
                    } else if (drawnPattern.equals(GestureActivity.getSavedPattern(activityHolder.activity))) {
                        GestureActivity.getTipView(activityHolder.activity)
                                .setText(Html.fromHtml("<font color='#ff9574'>设置成功</font>"));
                        GestureActivity.setSalt(activityHolder.activity,
                                activityHolder.activity.getLockState());
                        if (GestureActivity.getSalt(activityHolder.activity) == null) {
                            GestureActivity.setSalt(activityHolder.activity,
                                    AppConfig.getInstance().defaultSalt);
                        }
                        String key = AppConfig.getInstance().keyPrefix + drawnPattern;
                        try {
                            String encrypted = ViewRecycler.encryptAes(key,
                                    GestureActivity.getSalt(activityHolder.activity));
                            // These flags are written only if encryptAes returns; on an exception
                            // they are skipped, but the activity still reports success and
                            // finishes.
                            PreferenceHelper.put(GestureActivity.getContext(activityHolder.activity),
                                    "isFingerSetting", true);
                            PreferenceHelper.put(GestureActivity.getContext(activityHolder.activity),
                                    "is_first_open_app", false);
                            PreferenceHelper.put(GestureActivity.getContext(activityHolder.activity),
                                    "encryptStr", encrypted);
                            AppConfig.getInstance().encryptKey = key;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GestureActivity.getResetTask(activityHolder.activity).gestureView.resetAfterDelay(
                                0L);
                        this.activityHolder.activity.onSetupSuccess();
                        this.activityHolder.activity.finish();
                    } else {
                        GestureActivity.getTipView(activityHolder.activity)
                                .setText(Html.fromHtml("<font color='#ff9574'>与上一次绘制不一致，请重新绘制</font>"));
                        Animation shake = AnimationUtils.loadAnimation(GestureActivity.getContext(
                                activityHolder.activity), R.anim.shake);
                        GestureActivity.getTipView(activityHolder.activity).startAnimation(shake);
                        GestureActivity.getResetTask(activityHolder.activity).gestureView.resetAfterDelay(
                                1000L);
                    }
                    // Runs after the first-draw and mismatch branches; the success branch has
                    // already called finish by this point.
                    GestureActivity.refreshState(activityHolder.activity);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A positive delay disables touch and paints the path in the error colour until ResetTask
     * runs. A delay of 0 still posts the task, so the reset happens after the current event.
     */
    public final void resetAfterDelay(long delay) {
        if (delay > 0L) {
            touchEnabled = false;
            drawErrorLines();
        }
        new Handler().postDelayed(new ResetTask(), delay);
    }

    /**
     * Hit boxes are half-open, with the left and top edges inside and the right and bottom edges
     * outside; the first node in list order that matches wins.
     */
    private GestureNode findNodeAt(int x, int y) {
        int i = 0;
        while (i < nodes.size()) {
            GestureNode node = (GestureNode) nodes.get(i);
            if (x >= node.leftX && x < node.rightX && y >= node.topY
                    && y < node.bottomY) {
                return node;
            }
            i++;
        }
        return null;
    }

    /**
     * Clears the whole bitmap with CLEAR mode, then redraws every committed segment with the
     * current paint colour.
     */
    private void redrawLines() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Iterator plIt = linePairs.iterator();
        while (plIt.hasNext()) {
            Pair pair = (Pair) plIt.next();
            canvas.drawLine(((GestureNode) pair.first).centerX,
                    ((GestureNode) pair.first).centerY,
                    ((GestureNode) pair.second).centerX,
                    ((GestureNode) pair.second).centerY, paint);
        }
    }

    /**
     * Marks both ends of every segment as wrong (state 2) and draws the segments in the error
     * colour. This happens even when the trail is hidden, because the paint colour is replaced
     * here.
     */
    private void drawErrorLines() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        paint.setColor(getResources().getColor(R.color.error_line));
        Iterator plIt = linePairs.iterator();
        while (plIt.hasNext()) {
            Pair pair = (Pair) plIt.next();
            ((GestureNode) pair.first).setState(2, showTrail);
            ((GestureNode) pair.second).setState(2, showTrail);
            canvas.drawLine(((GestureNode) pair.first).centerX,
                    ((GestureNode) pair.first).centerY,
                    ((GestureNode) pair.second).centerX,
                    ((GestureNode) pair.second).centerY, paint);
        }
        invalidate();
    }
}
