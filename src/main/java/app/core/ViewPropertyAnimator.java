/*
 * Animates view properties (translation, scale, rotation, position, alpha) toward requested end
 * values, running one ValueAnimator2 per batch of requests. Each property call reads the current
 * value, queues a PropertyUpdate holding start value and delta, and posts updateRunnable on the
 * view. updateRunnable turns everything queued so far into a PropertyBatch keyed by a new animator
 * in activeBatches and starts it. PropertyListener applies startValue + fraction * delta on each
 * frame, forwards lifecycle events to the client listener and drops a batch when its animator
 * stops. A new request for a property already animating takes that property out of the running
 * batch.
 */
package app.core;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

final class ViewPropertyAnimator extends PropertyAnimator {
    /** Bits identifying the animated properties in a batch mask. */
    private static final int TRANSLATION_X = 1;
    private static final int TRANSLATION_Y = 2;
    private static final int SCALE_X = 4;
    private static final int SCALE_Y = 8;
    private static final int ROTATION = 16;
    private static final int ROTATION_X = 32;
    private static final int ROTATION_Y = 64;
    private static final int X = 128;
    private static final int Y = 256;
    private static final int ALPHA = 512;
    /** All properties except alpha. */
    private static final int TRANSFORM_MASK = 0x1ff;

	/**
	 * Applied to a new animator only when durationSet is true; otherwise setDuration is not called
	 * on it.
	 */
	private long duration;
    private boolean durationSet = false;
    private long startDelay = 0;
    private boolean started = false;
    private boolean running = false;
    /**
     * Client listener; onStopped clears it once the last active batch ends, so later animations
     * run without it unless it is set again.
     */
    private AnimatorListenerAdapter listener = null;
    /**
     * One shared listener attached to every animator this class starts; it finds the right batch
     * by looking the animator up in activeBatches.
     */
    private PropertyListener listenerAdapter = new PropertyListener();
    /**
     * Updates queued since the last run of updateRunnable, which copies and clears them.
     */
    private ArrayList<PropertyUpdate> pendingUpdates = new ArrayList<PropertyUpdate>();

    /**
     * Holds the mask of the properties animated by one animator together with the
     * PropertyUpdate objects that store their start values and deltas.
     */
    static final class PropertyBatch {

        /**
         * OR of the property bits in updates; removePropertyUpdate clears a bit together with its
         * update.
         */
        int mask;
        ArrayList<PropertyUpdate> updates;

        PropertyBatch(int mask, ArrayList<PropertyUpdate> updates) {
            this.mask = mask;
            this.updates = updates;
        }

        /**
         * Removes the given property from this batch.
         * @return true If the property was a member of this batch.
         */
        final boolean removePropertyUpdate(int property) {
            // Checks the mask first so that a property this batch does not animate needs no scan;
            // only the first matching update is removed, and returning at once avoids the index
            // shift. Example: mask 3 (TRANSLATION_X and TRANSLATION_Y) losing TRANSLATION_X leaves
            // mask 2 and returns true.
            if ((mask & property) != 0 && updates != null) {
                int size = updates.size();
                for (int i = 0; i < size; ++i) {
                    PropertyUpdate update = updates.get(i);
                    if (update.property == property) {
                        updates.remove(i);
                        mask &= ~property;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    
    static final class PropertyUpdate {

        /**
         * The property bit which the corresponding startValue and delta values are modifying.
         */
        int property;
        /**
         * Property value read from the view when the update was queued.
         */
        float startValue;
        /**
         * The delta value of each property. This delta is added to the startValue of each property
         * when each value of the animator is calculated.
         *
         */
        float delta;

        PropertyUpdate(int property, float startValue, float delta) {
            this.property = property;
            this.startValue = startValue;
            this.delta = delta;
        }
    }
    

    
    /**
     * The running animators and the batch of properties each one animates.
     */
    private HashMap<ObservableModel, PropertyBatch> activeBatches = new HashMap<ObservableModel, PropertyBatch>();

    /**
     * Only a weak reference is kept, so the animator does not keep the view alive and all view
     * work is skipped once it is collected.
     */
    ViewPropertyAnimator(View view) {
        viewRef = new WeakReference<View>(view);
    }

    private final WeakReference<View> viewRef;

    /**
     * Serves both as lifecycle listener and as frame update listener for every batch animator.
     */
    final class PropertyListener implements ObservableModel.Listener, ValueAnimator2.UpdateListener {
        private ViewPropertyAnimator owner = ViewPropertyAnimator.this;

        /**
         * Forwards the event, drops the animator's batch and releases the listener once no
         * batch is left.
         */
        @Override
        public final void onStopped(ObservableModel anim) {
            if (owner.listener != null) {
                owner.listener.onStopped(anim);
            }
            owner.activeBatches.remove(anim);
            if (owner.activeBatches.isEmpty()) {
                owner.listener = null;
            }
        }

        /**
         * Pause, resume and start events are only forwarded when a client listener is set.
         */
        @Override
        public final void onPaused(ObservableModel anim) {
            if (owner.listener != null) {
                owner.listener.onPaused(anim);
            }
        }

        @Override
        public final void onResumed(ObservableModel anim) {
            if (owner.listener != null) {
                owner.listener.onResumed(anim);
            }
        }

        @Override
        public final void onStarted(ObservableModel anim) {
            if (owner.listener != null) {
                owner.listener.onStarted(anim);
            }
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator2 animation) {
            final float fraction = animation.fraction;
            // Each animator started by updateRunnable has its own entry, so the batch is found by
            // the animator that fired.
            PropertyBatch batch = activeBatches.get(animation);
            // Any transform bit triggers an invalidate before values are set; the view is
            // invalidated once more after the loop whatever the mask.
            if ((batch.mask & TRANSFORM_MASK) != 0) {
                View view = viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }
            ArrayList<PropertyUpdate> updates = batch.updates;
            if (updates != null) {
                // Iterate over all updates for this property
                for (int i = 0, updatesSize = updates.size(); i < updatesSize; ++i) {
                    PropertyUpdate update = updates.get(i);
                    // Linear step on the animator's fraction; example: alpha start 0.2, delta 0.6,
                    // fraction 0.5 gives 0.2 + 0.5 * 0.6 = 0.5.
                    float value = update.startValue + fraction * update.delta;
                    View view = viewRef.get();
                    if (view != null) {
                        // Frame-related properties
                        switch (update.property) {
                            case X:
                                view.setX(value);
                                break;
                            case Y:
                                view.setY(value);
                                break;
                            case ALPHA:
                                view.setAlpha(value);
                                break;
                            case SCALE_X:
                                view.setScaleX(value);
                                break;
                            case SCALE_Y:
                                view.setScaleY(value);
                                break;
                            // Transform-related properties
                            case ROTATION:
                                view.setRotation(value);
                                break;
                            case ROTATION_X:
                                view.setRotationX(value);
                                break;
                            case ROTATION_Y:
                                view.setRotationY(value);
                                break;
                            case TRANSLATION_X:
                                view.setTranslationX(value);
                                break;
                            case TRANSLATION_Y:
                                view.setTranslationY(value);
                                break;
                        }
                    }
                }
            }
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }

    }

    /**
     * Negative values throw and zero is accepted; the value is read when updateRunnable runs, so
     * it applies to batches not yet started.
     */
    @Override
    public final PropertyAnimator setDuration(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    value);
        }
        durationSet = true;
        duration = value;
        return this;
        
    }
    /**
     * PropertyListener reads this field on each event, so the new listener also receives events
     * from batches already running.
     */
    @Override
    public final PropertyAnimator setListener(
    		AnimatorListenerAdapter listener) {
    	this.listener = listener;
        return this;
    }


    /**
     * Animates from the current translation to value; example: current 10 and value 50 give start
     * 10 and delta 40.
     */
    @Override
    public final PropertyAnimator translationX(float value) {
        int propertyConstant = TRANSLATION_X;
        float startValue = getPropertyValue(propertyConstant);
        float delta = value - startValue;
        addPropertyUpdate(propertyConstant, startValue, delta);
        return this;
    }

    /**
     * Same scheme as translationX; the end value is not clamped here.
     */
    @Override
    public final PropertyAnimator alpha(float val) {
        int propertyConstant = ALPHA;
        float startVal = getPropertyValue(propertyConstant);
        float deltaVal = val - startVal;
        addPropertyUpdate(propertyConstant, startVal, deltaVal);
        return this;
    }

    /**
     * Queues an update for the given property and schedules the batch to start on the view.
     * A running animator whose last property is taken over by this update is stopped.
     */
    private void addPropertyUpdate(int propertyConstant, float startValue, float deltaValue) {
        // The search stops at the first batch that loses this property and ends with an empty
        // mask, but batches visited before it have already lost the property too.
        if (activeBatches.size() > 0) {
            // Search for animator containing our property
            ObservableModel matchAnimator = null;
            for (ObservableModel animator : activeBatches.keySet()) {
                PropertyBatch animatorProperties = activeBatches.get(animator);
                if (animatorProperties.removePropertyUpdate(propertyConstant)
                        && animatorProperties.mask == 0) {
                    matchAnimator = animator;
                    break;
                }
            }
            if (matchAnimator != null) {
            	// Only the emptied animator is handed to onAttach; batches that still animate
            	// other properties keep running without this one.
            	matchAnimator.onAttach();
            }
        }

        PropertyUpdate update = new PropertyUpdate(propertyConstant, startValue, deltaValue);
        pendingUpdates.add(update);

        View v = viewRef.get();
        if (v != null) {
            // Removing the earlier post keeps at most one run pending, so calls made before it
            // runs share one animator and one batch.
            v.removeCallbacks(updateRunnable);
            v.post(updateRunnable);
        }
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
			ValueAnimator2 animator = ValueAnimator2.ofFloat(1.0f);
			// Copies and clears the queue, so updates added after this run go into the next batch.
			ArrayList<PropertyUpdate> propertyUpdates = (ArrayList<PropertyUpdate>) pendingUpdates
					.clone();
			pendingUpdates.clear();
			// The batch mask is the OR of all queued bits; example: TRANSLATION_X and ALPHA give 1
			// | 512 = 513.
			int propertyMask = 0;
			int propertyCount = propertyUpdates.size();
			for (int i = 0; i < propertyCount; ++i) {
				PropertyUpdate property = propertyUpdates.get(i);
				propertyMask |= property.property;
			}
			// The batch is registered before start so the first frame callback can find it.
			activeBatches
					.put(animator, new PropertyBatch(propertyMask,
							propertyUpdates));
			PropertyListener listener = listenerAdapter;
			// The listener lists are created on demand before the shared PropertyListener is added
			// to both.
			if (animator.updateListeners == null) {
				animator.updateListeners = new ArrayList<ValueAnimator2.UpdateListener>();
			}
			animator.updateListeners.add(listener);
			if (animator.listeners == null) {
				animator.listeners = new ArrayList<ObservableModel.Listener>();
			}
			animator.listeners.add(listener);

			if (durationSet) {
				animator.setDuration(duration);
			}

			animator.start();
        }
    };

    /**
     * Returns 0 when the view is gone or the bit is not one of the ten properties, so the delta
     * then equals the requested end value.
     */
    private float getPropertyValue(int property) {
        View v = viewRef.get();
        if (v != null) {
            switch (property) {
                case TRANSLATION_X:
                    return v.getTranslationX();
                case TRANSLATION_Y:
                    return v.getTranslationY();
                case ALPHA:
                    return v.getAlpha();
                case SCALE_X:
                    return v.getScaleX();
                case SCALE_Y:
                    return v.getScaleY();
                case ROTATION:
                    return v.getRotation();
                case ROTATION_X:
                    return v.getRotationX();
                case ROTATION_Y:
                    return v.getRotationY();
                case X:
                    return v.getX();
                case Y:
                    return v.getY();
            }
        }
        return 0;
    }


	
}
