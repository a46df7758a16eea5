package app.core;

/**
 * The event bus under the name LoanConfirmActivity calls it; it hands the event to EventBus.
 */
public final class u1d43 {

	private static final u1d43 instance = new u1d43();

	public static u1d43 ˊ() {
		return instance;
	}

	public final void ˊ(int event) {
		EventBus.getInstance().post(event);
	}
}
