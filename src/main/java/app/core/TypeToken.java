package app.core;

import java.lang.reflect.Type;

/**
 * A type and its raw class, the key under which adapters and constructors are looked up.
 */
public class TypeToken<T> {
	public final Type type;
	public final Class<? super T> rawType;

	@SuppressWarnings("unchecked")
	public TypeToken(Type type) {
		this.type = com.google.gson.internal.$Gson$Types.canonicalize(type);
		this.rawType = (Class<? super T>) GsonTypes.getRawType(this.type);
	}
}
