package app.core;

/**
 * JSON到对象的映射, 由Gson完成(字段名即JSON的键)
 */
public final class JsonMapper {

	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	/**
	 * @throws DataParseException JSON与类型不符时
	 */
	public final <T> T fromJson(String json, Class<T> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (com.google.gson.JsonSyntaxException e) {
			throw new DataParseException(e);
		}
	}
}
