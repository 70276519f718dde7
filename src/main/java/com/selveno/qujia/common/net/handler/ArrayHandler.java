/*
 * Parses a result into the class given at construction, even when the result is a bare JSON array.
 * For an array, an instance is made from an empty object and the array goes into its first
 * collection field, typed by that field's generic type. Object and null results take plain Gson
 * parsing, and without a class the outcome is an empty BaseResult. Any BaseResult also keeps the
 * raw element.
 */
package com.selveno.qujia.common.net.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.net.BaseHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * result 为数组（或其它非对象值）的请求。
 * 无参时得到一个 BaseResult，getResult() 即原始 result；
 * 指定结果类时，数组被解析进该类的列表字段（如 ActionModuleResult 的 data），
 * result 为对象时按普通方式解析。
 */
public class ArrayHandler extends BaseHandler {

	private final Class<?> cls;

	public ArrayHandler() {
		this(null);
	}

	/**
	 * @param cls 含一个列表字段的结果类
	 */
	public ArrayHandler(Class<?> cls) {
		this.cls = cls;
	}

	@Override
	protected Object parse(JsonElement result) throws Exception {
		Object obj;
		if (cls == null) {
			obj = new BaseResult();
		} else if (result.isJsonArray()) {
			obj = GSON.fromJson(new JsonObject(), cls);
			Field field = findListField(cls);
			// With no collection field the array is kept only as the raw result set below.
			if (field != null) {
				field.setAccessible(true);
				// E.g. for ActionModuleResult a two-element array becomes a List<Data> of size 2
				// in data.
				field.set(obj, GSON.fromJson(result, field.getGenericType()));
			}
		} else {
			obj = GSON.fromJson(result.isJsonNull() ? new JsonObject() : result, cls);
		}
		if (obj instanceof BaseResult) {
			((BaseResult) obj).setResult(result);
		}
		return obj;
	}

	/**
	 * 结果类（含父类）中第一个集合类型的实例字段
	 */
	private static Field findListField(Class<?> cls) {
		// Subclass fields are searched before superclass ones, and static and transient fields are
		// skipped.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& Collection.class.isAssignableFrom(f.getType())) {
					return f;
				}
			}
		}
		return null;
	}
}
