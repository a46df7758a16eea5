/*
 * Base class for objects that can hold listeners for start, stop, pause and resume events, with a
 * clone that gives each copy its own listener list.
 */
package app.core;

import java.util.ArrayList;

/**
 * 可监听的对象
 *
 */
public abstract class ObservableModel implements Cloneable{
	/**
	 * Public and null when there are no listeners; removeListener sets it back to null when the
	 * last one is removed.
	 */
	public ArrayList<Listener> listeners = null;

	/**
	 * 移除 Listener
	 */
	public final void removeListener(Listener listener){
		if(listeners == null){
			return;
		}
		// ArrayList.remove(Object) removes only the first matching entry.
		listeners.remove(listener);
		if(listeners.size() == 0){
			listeners = null;
		}
	}

	public void onAttach(){}

	public void onRelease(){}

	public interface Listener{
		public void onStarted(ObservableModel model);
		public void onStopped(ObservableModel model);
		public void onPaused(ObservableModel model);
		public void onResumed(ObservableModel model);
	}

	/**
	 * 复制对象，监听列表复制为新的列表
	 */
	public ObservableModel copyState() {

		try {
			// super.clone is Object.clone here, so there is no loop back through clone(); the list
			// is then replaced so the two objects do not share it, while the listener objects
			// themselves stay shared.
			ObservableModel target = (ObservableModel) super.clone();
			ArrayList<Listener> thisListeners = this.listeners;
			if (thisListeners != null) {
				ArrayList<Listener> targetListeners = new ArrayList<Listener>();
				target.listeners = targetListeners;
				int size = thisListeners.size();
				for (int i = 0; i < size; i++) {
					targetListeners.add(thisListeners.get(i));
				}
			}
			return target;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not expected to run.
			throw new AssertionError();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copyState();
	}

}
