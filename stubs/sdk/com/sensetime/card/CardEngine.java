// Stand-in for the SenseTime card-OCR SDK's native libraries (libcard, libst_idcard, libst_bankcard): BaseCardRecognizer loads them through here; the recognisers' engine is Java.
package com.sensetime.card;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CardEngine {
	private static final List<String> LIBRARIES = Arrays.asList("card", "st_idcard", "st_bankcard");
	private static final Set<String> loaded = new CopyOnWriteArraySet<String>();

	private CardEngine() {
	}

	/** Like System.loadLibrary: an unknown name throws UnsatisfiedLinkError. */
	public static void loadLibrary(String name) {
		if (!LIBRARIES.contains(name)) {
			throw new UnsatisfiedLinkError("no " + name + " in the card engine");
		}
		loaded.add(name);
	}

	public static boolean isLoaded(String name) {
		return loaded.contains(name);
	}
}
