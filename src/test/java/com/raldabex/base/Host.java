package com.raldabex.base;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evriza.capptain.android.service.CapptainService;
import com.raldabex.base.service.MapLocalService;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.service.gps.SkyhookReceiver;
import com.raldabex.base.service.gps.SkyhookService;

/**
 * Does Android's part for the app's services under Robolectric: creates each service once, hands
 * its binder to bindService, and delivers the intents the app passed to startService.
 */
public final class Host {

	private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	private Host() {
	}

	/** Call before the first screen is built. */
	public static void start() {
		SERVICES.clear();
		// each test is a new process, but Robolectric keeps the app's static fields
		forget(GpsReceiver.class);
		forget(SkyhookReceiver.class);
		bind(SkyhookService.class);
		bind(MapLocalService.class);
		bind(CapptainService.class);
		// Android runs the GPS service's start before the receiver's binding connects; a later
		// start would drop the bound client, so it comes first here too.
		SERVICES.get(SkyhookService.class).startCommand(0, 0);
	}

	/** Delivers the start commands queued since the last call, then runs the main looper. */
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			ServiceController<? extends Service> service = SERVICES.get(classOf(intent));
			if (service != null) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> type) {
		return (T) SERVICES.get(type).get();
	}

	private static void bind(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<? extends Service> service = Robolectric.buildService(type).create();
		SERVICES.put(type, service);
		// per intent: the plain setter sets one binder for every bindService call
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(new Intent(app, type)));
	}

	private static void forget(Class<?> type) {
		try {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<?> classOf(Intent intent) {
		for (Class<?> type : SERVICES.keySet()) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return type;
			}
		}
		return null;
	}
}
