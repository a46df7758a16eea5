/*
 * Abstract Fragment base that caches its root view and host activity once the host activity is
 * created, and shows toasts through that cached activity.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    protected FragmentActivity hostActivity;
    public FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView and getActivity are read only here, so rootView, hostActivity and activity stay
        // null until onActivityCreated runs.
        this.rootView = this.getView();
        this.hostActivity = this.getActivity();
        this.activity = this.hostActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void init(){

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Null messages are dropped; a call before onActivityCreated passes a null hostActivity to
     * showToast.
     */
    public final void showToast(String msg){
        if(msg == null) return;
        LinkedHashSetFactory.showToast(hostActivity, msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
