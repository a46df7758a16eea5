/*
 * Resolves Android resource ids by reflection on the generated R class of a package. It finds the
 * nested class named after the resource type and reads its static field. Unresolvable lookups are
 * logged and give 0 for ids or null for styleable fields.
 */
package com.zaltevio.face.utilities.utils;

import java.lang.reflect.Field;

public class ResourceGetter {
	
	public static int getResourceIdByName(String className, String resourceType, String resourceName) {
		int value = 0;
		try {
			Class<?> desired_class = Class.forName(className + ".R");
			Class<?>[] classes = desired_class.getClasses();
			Class<?> desired_class2 = null;
			for(int i=0; i<classes.length; i++) {
				String comb_name = classes[i].getName();
				// Nested class names look like "pkg.R$raw", so splitting on a literal '$' leaves
				// the type name in res[1].
				String[] res = comb_name.split("\\$");
				if(res[1].equals(resourceType)) {
					desired_class2 = classes[i]; 
					break;
				}
			}
			if(desired_class2!=null) {
				Field fieldToFind = desired_class2.getField(resourceName);
				// The field is static, so the object argument to getInt is ignored.
				value = fieldToFind.getInt(desired_class2);
			}
		} catch (ClassNotFoundException | SecurityException | IllegalAccessException | NoSuchFieldException | IllegalArgumentException e) {
			LogUtil.e("ResourceGetter", "failed to get resource by id", e);
		}
		// 0 means no matching type class, missing field or reflection failure.
		return value;
	}

	// dangerous: cannot check the validity...
	@SuppressWarnings("unchecked")
	public static final <T extends Object> T getFieldFromStyleable(String className, String resourceName) {
		try {
			Class<?> desiredClass = Class.forName(className + ".R$styleable");
			Field fieldToFind = desiredClass.getField(resourceName);
			if (fieldToFind != null) {
				// The unchecked cast means a wrong T surfaces only where the caller uses the
				// result.
				return (T) fieldToFind.get(null);
			}
		} catch (Throwable e) {
			LogUtil.e("ResourceGetter", "failed to get resource by id", e);
		}

		return null;
	}
}
