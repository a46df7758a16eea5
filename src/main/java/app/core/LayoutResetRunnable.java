package app.core;

import com.obverix.haoqidai.layout.ResizeLayout;

/**
 * Runs 200 ms after each menu click to close the side menu.
 */
final class LayoutResetRunnable implements Runnable {

    private MenuClickListener listener;

    LayoutResetRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    public final void run() {
        ResizeLayout layout = listener.fragment.homeActivity.resizeLayout;
        // slideTo is skipped before the first layout. opened is cleared if either condition
        // holds.
        if (layout.firstLayout || layout.slideTo(0.0f)) {
            layout.opened = false;
        }
    }

}
