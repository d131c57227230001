package jp.ixnevio.util.json;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for converting between ContentValues, JSON text and lists. Malformed input
 * surfaces as JSONException.
 */
public class CJson {

	/**
	 * ContentValuesからJsonデータを作成して返す
	 * @param values
	 * @return
	 * @throws JSONException
	 */
	public static String createJson(ContentValues values) throws JSONException {
        Set<Map.Entry<String, Object>> set = values.valueSet();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : set) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values are dropped, so a key that holds null is absent from the JSON rather
            // than written as null. A blob is written as an array of its bytes.
            if (value instanceof byte[]) value = JSONObject.wrap(value);
            if (value != null) jsonObject.put(key, value);
        }
        return jsonObject.toString();
	}

	/**
	 * Jsonデータからのデータから、ContentValuesを作って返す
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ContentValues createContentValues(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		ContentValues values = new ContentValues();

        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
        	String key = keys.next();
        	// A value matching none of the types below, such as a nested object, is left out of
        	// the result without error. An array is read back as the bytes of a blob.
        	Object value = jsonObject.get(key);

            if (value instanceof Boolean) {
            	values.put(key, (Boolean) value);
            }
            else if (value instanceof Integer) {
            	values.put(key, (Integer) value);
            }
            else if (value instanceof Float) {
            	values.put(key, (Float) value);
            }
            else if (value instanceof Double) {
            	values.put(key, (Double) value);
            }
            else if (value instanceof String) {
            	values.put(key, (String) value);
            }
            else if (value instanceof Byte) {
            	values.put(key, (Byte) value);
            }
            else if (value instanceof Long) {
            	values.put(key, (Long) value);
            }
            else if (value instanceof Short) {
            	values.put(key, (Short) value);
            }
            else if (value instanceof byte[]) {
            	values.put(key, (byte[]) value);
            }
            else if (value instanceof JSONArray) {
            	JSONArray array = (JSONArray) value;
            	byte[] bytes = new byte[array.length()];
            	for (int i = 0; i < bytes.length; i++) {
            		bytes[i] = (byte) array.getInt(i);
            	}
            	values.put(key, bytes);
            }
        }

		return values;
	}

	/**
	 * JSON配列の文字列をListに変換して返す。
	 * @param jarray
	 * @return
	 * @throws JSONException
	 */
	public static List<Object> getList(String jarray) throws JSONException {
		// Nested arrays and objects stay as JSONArray and JSONObject elements in the returned
		// list.
		JSONArray ja = new JSONArray(jarray);
		int len = ja.length();

		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < len; i++) {
			list.add(ja.get(i));
		}

		return list;
	}

	/**
	 * 配列をJSONArrayに変換して返す。
	 * @param list
	 * @return
	 */
	public static JSONArray createJsonArray(List<?> list) {
		JSONArray jsonArray = new JSONArray();

		// Elements are put unchanged. A null list throws NullPointerException here.
		for (Object object : list) {
			jsonArray.put(object);
		}

		return jsonArray;
	}
}
