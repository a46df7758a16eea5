package app.core;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Resolves raw classes, element and key/value types of generic types, through Gson's type helpers.
 */
public final class GsonTypes {
	public static Class<?> getRawType(Type type) {
		return $Gson$Types.getRawType(type);
	}

	public static Class<?> getRawClass(Type type) {
		return $Gson$Types.getRawType(type);
	}

	public static Type getComponentType(Type array) {
		return $Gson$Types.getArrayComponentType(array);
	}

	public static Type getCollectionElementType(Type context, Class<?> contextRawType) {
		return $Gson$Types.getCollectionElementType(context, contextRawType);
	}

	public static Type[] getMapKeyAndValueTypes(Type context, Class<?> contextRawType) {
		return $Gson$Types.getMapKeyAndValueTypes(context, contextRawType);
	}
}
