package app.core;

/**
 * The JSON mapper under the name ProfessionalIndustryActivity calls it; it hands the work to
 * JsonMapper.
 */
public final class CoN {

	private final JsonMapper mapper = new JsonMapper();

	public final <T> T ˊ(String json, Class<T> classOfT) {
		return mapper.fromJson(json, classOfT);
	}
}
