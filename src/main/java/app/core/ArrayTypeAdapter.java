/*
 * Converts JSON arrays to and from Java arrays, including generic array types, by handing every
 * element to the adapter Gson resolves for the component type. The factory builds one adapter per
 * array type. read collects elements into a list before sizing the result array. write walks the
 * array by reflection, so primitive arrays go through the same path.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapt an array of objects.
 */
public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
	/**
	 * Returns null for any type that is not an array, so Gson moves on to the next factory.
	 */
	public static final RequestFactory factory = new RequestFactory() {
		public <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> type) {
			Type typeObject = type.type;
			if (!(typeObject instanceof GenericArrayType)
					&& !(typeObject instanceof Class<?> && ((Class<?>) typeObject)
							.isArray())) {
				return null;
			}

			// The component type drives both the element adapter lookup and the raw class that
			// read uses to create arrays.
			Type componentType = GsonTypes.getComponentType(typeObject);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			TypeAdapter<?> componentTypeAdapter = gson.getAdapter(new TypeToken(
					componentType));

			@SuppressWarnings({ "unchecked", "rawtypes" })
			TypeAdapter<T> arrayAdapter = new ArrayTypeAdapter(gson,
					componentTypeAdapter,
					GsonTypes.getRawClass(componentType));
			return arrayAdapter;
		}
	};

	private final Class<E> componentType;
	/**
	 * Wraps the component adapter together with the Gson context and component class; every
	 * element read and written goes through it.
	 */
	private final RuntimeTypeAdapterWrapper<E> elementAdapter;

	public ArrayTypeAdapter(Gson context,
			TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
		this.elementAdapter = new RuntimeTypeAdapterWrapper<E>(context,
				componentTypeAdapter, componentType);
		this.componentType = componentType;
	}

	public Object read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		// The JSON array length is unknown until endArray, so elements are buffered first.
		List<E> list = new ArrayList<E>();
		in.beginArray();
		while (in.hasNext()) {
			E instance = elementAdapter.read(in);
			list.add(instance);
		}
		in.endArray();

		// Array.newInstance also accepts primitive component classes, so for [1,2,3] with int this
		// yields an int[3] that Array.set fills by unboxing.
		Object array = Array.newInstance(componentType, list.size());
		for (int i = 0; i < list.size(); i++) {
			Array.set(array, i, list.get(i));
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	public void write(JsonWriter out, Object array) throws IOException {
		if (array == null) {
			out.nullValue();
			return;
		}

		out.beginArray();
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			E value = (E) Array.get(array, i);
			elementAdapter.write(out, value);
		}
		// empty and non-empty array scopes
		out.close(1, 2, "]");
	}
}
