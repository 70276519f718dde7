// Replacement for xUtils' view injection (ViewUtils), written for this project from its callers:
// content view, @ViewInject fields, @ResInject resources and the event annotations, by reflection.
package com.lidroid.xutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ResInject;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.event.OnItemClick;
import com.lidroid.xutils.event.OnItemLongClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.lidroid.xutils.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 注解注入：布局、控件、资源和事件监听。
 * <p>
 * 处理对象的类及其父类（到 android.* / java.* 的类为止，私有字段和私有内部类也包括）都会被扫描，
 * 父类先处理，子类后处理（同一控件的同类监听以子类为准）。布局中找不到的 id 静默跳过。
 */
public class InjectUtils {

	private InjectUtils() {
	}

	/**
	 * 界面注入：有 @ContentView 时先 setContentView，再以界面的窗口为根注入其余注解。
	 */
	public static void inject(Activity activity) {
		ContentView contentView = findContentView(activity.getClass());
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 以 root 为根注入 handler 的 @ViewInject 字段、@ResInject 资源和事件方法。
	 */
	public static void inject(Object handler, View root) {
		Context context = handler instanceof Context ? (Context) handler : root.getContext();
		for (Class<?> type : classChain(handler.getClass())) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					injectView(handler, field, root.findViewById(viewInject.value()));
				}
				ResInject resInject = field.getAnnotation(ResInject.class);
				if (resInject != null) {
					injectRes(handler, field, context, resInject);
				}
			}
			for (Method method : type.getDeclaredMethods()) {
				bindEvents(handler, method, root);
			}
		}
	}

	/** 类自身或最近的父类上的 @ContentView */
	private static ContentView findContentView(Class<?> type) {
		for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				return contentView;
			}
		}
		return null;
	}

	/** 从最上层的项目父类到 type 本身 */
	private static List<Class<?>> classChain(Class<?> type) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			chain.add(0, c);
		}
		return chain;
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.")
				|| name.startsWith("javax.") || name.startsWith("com.android.")
				|| name.startsWith("androidx.");
	}

	private static void injectView(Object handler, Field field, View view) {
		if (view == null) {
			return;
		}
		// Unlike xUtils' own ViewUtils, which catches and logs a failed field injection and goes
		// on, this stub stops the whole injection with an IllegalStateException when the field's
		// type does not fit the view that was found.
		if (!field.getType().isInstance(view)) {
			throw new IllegalStateException("@ViewInject " + field.getDeclaringClass().getName()
					+ "." + field.getName() + ": expects " + field.getType().getName()
					+ " but the layout holds " + view.getClass().getName());
		}
		setField(handler, field, view);
	}

	private static void injectRes(Object handler, Field field, Context context, ResInject resInject) {
		Object value;
		// Only StringArray is handled, since this stub's ResType has no other value; xUtils' own
		// ResType also has kinds such as String, Color, Drawable and Dimension, and its ResInject
		// loads them.
		switch (resInject.type()) {
		case StringArray:
			value = context.getResources().getStringArray(resInject.id());
			break;
		default:
			throw new IllegalStateException("@ResInject: unsupported type " + resInject.type());
		}
		setField(handler, field, value);
	}

	private static void setField(Object handler, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(handler, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot set " + field, e);
		}
	}

	/** 按方法上的事件注解绑定监听 */
	private static void bindEvents(Object handler, Method method, View root) {
		OnClick onClick = method.getAnnotation(OnClick.class);
		if (onClick != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view != null) {
					view.setOnClickListener(listener);
				}
			}
		}
		OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
		if (onItemClick != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onItemClick.value()) {
				View view = root.findViewById(id);
				if (view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(listener);
				}
			}
		}
		OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
		if (onItemLongClick != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onItemLongClick.value()) {
				View view = root.findViewById(id);
				if (view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemLongClickListener(listener);
				}
			}
		}
		OnRadioGroupCheckedChange onRadioGroup = method.getAnnotation(OnRadioGroupCheckedChange.class);
		if (onRadioGroup != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onRadioGroup.value()) {
				View view = root.findViewById(id);
				if (view instanceof RadioGroup) {
					((RadioGroup) view).setOnCheckedChangeListener(listener);
				}
			}
		}
		OnCompoundButtonCheckedChange onCompound = method.getAnnotation(OnCompoundButtonCheckedChange.class);
		if (onCompound != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onCompound.value()) {
				View view = root.findViewById(id);
				if (view instanceof CompoundButton) {
					((CompoundButton) view).setOnCheckedChangeListener(listener);
				}
			}
		}
		OnTouch onTouch = method.getAnnotation(OnTouch.class);
		if (onTouch != null) {
			EventListener listener = new EventListener(handler, method);
			for (int id : onTouch.value()) {
				View view = root.findViewById(id);
				if (view != null) {
					view.setOnTouchListener(listener);
				}
			}
		}
	}

	/**
	 * 把监听回调转给被注解的方法，参数为监听自己的参数。
	 */
	private static class EventListener implements View.OnClickListener,
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
			RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
			View.OnTouchListener {

		private final Object handler;
		private final Method method;

		EventListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
			method.setAccessible(true);
		}

		@Override
		public void onClick(View v) {
			invoke(v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(parent, view, position, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return asBoolean(invoke(parent, view, position, id));
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			invoke(group, checkedId);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			invoke(buttonView, isChecked);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return asBoolean(invoke(v, event));
		}

		private static boolean asBoolean(Object result) {
			return result instanceof Boolean && (Boolean) result;
		}

		private Object invoke(Object... args) {
			try {
				return method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot call " + method, e);
			}
		}
	}
}
