package app.core;

public enum AnimationType {
    Fadein(ApplyFragment.class),
    Slideleft(SlideLeftAnimation.class),
    Slidetop(SlideTopAnimation.class),
    SlideBottom(SlideBottomAnimation.class),
    Slideright(ObjectTimedCache.class),
    Fall(FallAnimation.class),
    Newspager(NewspagerAnimation.class),
    Fliph(FlipHorizontalAnimation.class),
    Flipv(FlipVerticalAnimation.class),
    RotateBottom(RotateBottomAnimation.class),
    RotateLeft(RotateLeftAnimation.class),
    Slit(SlitAnimation.class),
    Shake(ShakeAnimation.class),
    Sidefill(SidefillAnimation.class);
    /**
     * Each constant stores the TimedCache subclass passed here. The field is assigned only in this
     * constructor.
     */
    private AnimationType(Class<? extends TimedCache> cls) {
        this.animationClass = cls;
    }
    private Class<? extends TimedCache> animationClass; 
}
