/*
 * Converts objects to and from org.json values, maps and Gson JSON by reading each class's own
 * declared fields through reflection, skipping any field named serialVersionUID. Values accepted
 * by isGenericType are copied as they are, while other values go to a second, flatter helper, so
 * nesting is followed only one level deep. Exceptions from reflection and parsing are caught and
 * logged or printed, and the method returns whatever it had built so far, an empty result, or
 * null.
 */
package com.welteren.core.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.evsatro.common.tools.util.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldUtils {
	private static final String TAG = "FieldUtils";

	/**
	 * Returns an empty array for null or any non-List argument; each element becomes one
	 * JSONObject built by convertJsonsByBean, so even a plain String element is reflected as an
	 * object instead of being stored as a value.
	 */
	public static JSONArray convertJsonsByList(Object list) {
		JSONArray result = new JSONArray();
		if (!(list instanceof java.util.List)) return result;
		List<?> listOrg = (List<?>)list;
		if (!Tools.isEmpty(list) && !listOrg.isEmpty()) {
			for (final Object object : listOrg) {
				result.put(convertJsonsByBean(object));
			}
		}

		return result;
	}

	/**
	 * Returns null instead of throwing if Gson fails to serialize src.
	 */
	public static String convertObject(Object src) {
		String result = null;
		try {
			Gson gson = new Gson();
			result = gson.toJson(src);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		return result;
	}

	/** Object to JSONString[] key/value **/
	public static JSONObject convertJsonsByBean(Object object) {
		JSONObject result = new JSONObject();
		if (!Tools.isEmpty(object)) {
			try {
				// getDeclaredFields returns only fields declared in this class, static ones
				// included, so inherited fields never appear in the result.
				Field[] fields = object.getClass().getDeclaredFields();
				for (Field field : fields) {
					String varName = field.getName();
					if ("serialVersionUID".equalsIgnoreCase(varName)) continue;
					boolean accessFlag = field.isAccessible();
					field.setAccessible(true);
					Object value = field.get(object);
					field.setAccessible(accessFlag);
					// Empty values, as judged by Tools.isEmpty, are written as "" so the key still
					// appears; field names are unique within one class, so accumulate acts like
					// put here.
					if (Tools.isEmpty(value)) {
						result.accumulate(field.getName(), "");
					} else if (isGenericType(value)) {
						result.accumulate(field.getName(), value);
					} else if (value instanceof java.util.Set) {
						// Simple set elements are stored directly, and any other element becomes a
						// flat JSONObject; the array follows the set's own iteration order.
						JSONArray jsonArray = new JSONArray();
						Set<?> sets = (Set<?>) value;
						for (final Object set : sets) {
							if (isGenericType(set)) {
								jsonArray.put(set);
							} else {
								jsonArray.put(convertJsonByBean(set));
							}
						}
						result.put(field.getName(), jsonArray);
					} else if (value instanceof java.util.List) {
						JSONArray jsonArray = new JSONArray();
						List<?> lists = (List<?>)value;
						for (final Object list : lists) {
							if (isGenericType(list)) {
								jsonArray.put(list);
							} else {
								jsonArray.put(convertJsonByBean(list));
							}
						}
						result.put(field.getName(), jsonArray);
					} else {
						// field is Object
						result.accumulate(field.getName(), convertJsonByBean(value));
					}
				}
			} catch (Exception e) {
				// One failing field ends the loop, so the returned object keeps only the fields
				// read before it.
				Log.e(TAG, "object field convert searchBean[] failure");
			}
		}
		return result;
	}

	/**
	 * Flat helper for nested values: it keeps empty fields as "" and simple fields as values and
	 * drops every other field, so for a nested object holding a String city and another object,
	 * only city survives.
	 */
	public static JSONObject convertJsonByBean(Object object) {
		JSONObject result = new JSONObject();
		if (!Tools.isEmpty(object)) {
			try {
				Field[] fields = object.getClass().getDeclaredFields();
				for (Field field : fields) {
					String varName = field.getName();
					if ("serialVersionUID".equalsIgnoreCase(varName)) continue;
					boolean accessFlag = field.isAccessible();
					field.setAccessible(true);
					Object value = field.get(object);
					field.setAccessible(accessFlag);
					if (Tools.isEmpty(value)) {
						result.accumulate(field.getName(), "");
					} else if (isGenericType(value)) {
						result.accumulate(field.getName(), value);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "object field convert searchBean[] failure");
			}
		}
		return result;
	}

	/** Object to Map value **/
	public static Map<String, Object> convertMapsByBean(Object object) {
		// TreeMap keeps the keys sorted by field name in String order, not in declaration order.
		Map<String, Object> result = new TreeMap<String, Object>();
		if (Tools.isEmpty(object)) return result;
		try {
			Field[] fields = object.getClass().getDeclaredFields();
			for (Field field : fields) {
				String varName = field.getName();
				if ("serialVersionUID".equalsIgnoreCase(varName)) continue;
				boolean accessFlag = field.isAccessible();
				field.setAccessible(true);
				Object value = field.get(object);
				if (!Tools.isEmpty(value)) {
					if (isGenericType(value)) {
						// Here -1 is boxed as an Integer, so only an Integer field holding -1 is
						// skipped; a Double field holding -1.0 is still stored.
						if (value.equals(-1)) continue;
						result.put(field.getName(), value);
					} else if (value instanceof java.util.Set) {
						// Elements are copied into a new HashSet, so the original set type and its
						// order are lost, and non-simple elements become one-level maps.
						Set<Object> sets = new HashSet<Object>();
						for (final Object set : (Set<?>) value) {
							if (isGenericType(set)) {
								sets.add(set);
							} else
								sets.add(convertMapFieldByBean(set));
						}
						result.put(field.getName(), sets);
					} else if (value instanceof java.util.List) {
						List<Object> lists = new ArrayList<Object>();
						for (final Object list : (List<?>)value) {
							if (isGenericType(list)) {
								lists.add(list);
							} else {
								lists.add(convertMapFieldByBean(list));
							}
						}
						result.put(field.getName(), lists);
					} else {
						// A nested object becomes a HashMap of its non-empty fields, holding their
						// raw values, which are not converted further.
						result.put(field.getName(), convertMapFieldByBean(value));
					}
				}
				field.setAccessible(accessFlag);
			}
		} catch (Exception e) {
			Log.e(TAG, "object field convert map failure, " + e.getMessage());
		}
		return result;
	}

	/**
	 * Keeps each non-empty field value as it is, whatever its type, and skips Integer -1 values
	 * the same way convertMapsByBean does.
	 */
	public static Map<String, Object> convertMapFieldByBean(Object object) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (Tools.isEmpty(object)) return result;
		try {
			Field[] fields = object.getClass().getDeclaredFields();
			for (Field field : fields) {
				String varName = field.getName();
				if ("serialVersionUID".equalsIgnoreCase(varName)) continue;
				boolean accessFlag = field.isAccessible();
				field.setAccessible(true);
				Object value = field.get(object);
				if (!Tools.isEmpty(value)) {
					if (value.equals(-1)) continue;
					result.put(field.getName(), value);
				}
				field.setAccessible(accessFlag);
			}
		} catch (Exception e) {
			Log.e(TAG, "object field convert searchBean[] failure");
		}
		return result;
	}

	/**
	 * Unlike the other map builders, this keeps every field, null values included; because the try
	 * sits inside the loop, a field that cannot be read is logged and skipped while the rest
	 * continue.
	 */
	public static Map<String, Object> convertMapFieldsByBean(Object bean) {
		Map<String, Object> beanMap = new HashMap<String, Object>();
		if (Tools.isEmpty(bean)) return beanMap;
		Field[] fields = bean.getClass().getDeclaredFields();
		for (Field field : fields) {
			String varName = field.getName();
			if ("serialVersionUID".equalsIgnoreCase(varName)) continue;

			try {
				boolean accessFlag = field.isAccessible();
				field.setAccessible(true);
				Object value = field.get(bean);
				field.setAccessible(accessFlag);
				beanMap.put(varName, value);
			} catch (Exception e) {
				Log.e(TAG, "object field convert Map(key/value) failure");
			}
		}
		return beanMap;
	}

	public static Object convertObjectByJson(Class clazz, String jsonData) {
		Object object = null;
		try {
			Field fields[] = clazz.getDeclaredFields();
			for (Field field : fields) {
				boolean accessFlag = field.isAccessible();
				field.setAccessible(true);
				Type type = field.getGenericType();
				System.out.println(type.toString());
				field.setAccessible(accessFlag);
			}
			// Instantiation needs an accessible no-arg constructor; if the lookup or the
			// construction fails, the stack trace is printed and null is returned.
			object = Class.forName(clazz.getCanonicalName()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	public static <T> T convertBeanByJson(Class<T> clazz, String jsonData) {
		T bean = null;
		try {

			// Returns null when clazz or jsonData is empty or when Gson cannot parse the text into
			// clazz.
			if (!Tools.isEmpty(clazz) && !Tools.isEmpty(jsonData)) {
				Gson gson = new Gson();
				bean = gson.fromJson(jsonData.toString(), clazz);
			}
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
		}
		return bean;
	}

	public static List<?> convertBeanByJsonArr(Class clazz, String jsonArrData) {
		List<Object> beans = new ArrayList<Object>();
		try {
			if (!Tools.isEmpty(jsonArrData)) {
				// Each element must be a JSON object: for [{"a":1}, 5] the first element is
				// converted, getJSONObject then throws on 5, and the list comes back holding just
				// the one bean.
				JSONArray jsons = new JSONArray(jsonArrData);
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject jsonData = jsons.getJSONObject(i);
					Gson gson = new Gson();
					Object object = gson.fromJson(jsonData.toString(), clazz);
					beans.add(object);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
		}
		return beans;
	}

	public static Object convertBeanByMap(Class clazz, Map<String, Object> map) {
		// Starts as a plain Object, so an empty map or a failed conversion returns that Object
		// rather than null or a clazz instance; a caller that casts without checking gets a
		// ClassCastException.
		Object bean = new Object();
		try {
			if (!Tools.isEmpty(map)) {
				JSONObject jsonData = new JSONObject(map);
				Gson gson = new Gson();
				bean = gson.fromJson(jsonData.toString(), clazz);
			}
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  map convert Bean object failure");
		}
		return bean;
	}

	/**
	 * Field names come in the order getDeclaredFields reports them, which is not guaranteed to
	 * match declaration order, and static fields are included.
	 */
	public static List<String> convertBeanKey(Object bean) {
		List<String> beanList = new ArrayList<String>();
		try {
			if (!Tools.isEmpty(bean)) {
				Field[] fields = bean.getClass().getDeclaredFields();
				for (Field field : fields) {
					String varName = field.getName();
					if ("serialVersionUID".equalsIgnoreCase(varName)) continue;
					beanList.add(varName);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "object field convert Map(key/value) failure");
		}
		return beanList;
	}

	/**
	 * Only these seven types count as simple values; a Long, Short, Character or BigDecimal is not
	 * among them, so the callers treat it as a nested bean and reflect over its fields.
	 */
	private static Boolean isGenericType(Object object) {
		return object instanceof Integer ? true
				: object instanceof String ? true
				: object instanceof Double ? true
				: object instanceof Float ? true
				: object instanceof Byte ? true
				: object instanceof Boolean ? true
				: object instanceof Date ? true
				: false;
	}
}
