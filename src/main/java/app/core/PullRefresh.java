package app.core;

/**
 * Listeners the home screen hangs on its pull-to-refresh list.
 */
final class PullRefresh {
	/** A pull on the home list changes the header colour and reloads what the screen shows. */
	static final class RefreshListener implements PullRefreshLayout.OnRefreshListener {
		private final HomeFragment fragment;

		RefreshListener(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh(PullRefreshLayout<?> refreshView) {
			HomeFragment.animateColorChange(fragment);
		}
	}
}
