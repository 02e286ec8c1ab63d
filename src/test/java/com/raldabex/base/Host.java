/*
 * Keeps one ServiceController per service class in a static map shared by all calls. start resets
 * that map and the receivers' static instances, builds and binds the three services, then starts
 * SkyhookService. runServices runs after screens act: it tears down stopped, unbound services,
 * delivers queued start intents and drains the main looper. isBound reads Robolectric's
 * instrumentation shadow by reflection to match bound connections against the binding made for a
 * service's intent.
 */
package com.raldabex.base;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.evriza.capptain.android.service.CapptainService;
import com.raldabex.base.service.MapLocalService;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.service.gps.SkyhookReceiver;
import com.raldabex.base.service.gps.SkyhookService;

/**
 * Does Android's part for the app's services under Robolectric: creates each service, hands its
 * binder to bindService, delivers the intents the app passed to startService, and destroys a
 * stopped service once no client is bound to it.
 */
public final class Host {

	/**
	 * Keyed by service class; bind replaces an entry, so a restarted service gets a new controller
	 * and the old one is dropped.
	 */
	private static final Map<Class<? extends Service>, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	private Host() {
	}

	/** Call before the first screen is built. */
	public static void start() {
		SERVICES.clear();
		// each test is a new process, but Robolectric keeps the app's static fields
		forget(GpsReceiver.class);
		forget(SkyhookReceiver.class);
		// Each bind creates the service and registers its binder, so a later bindService from a
		// screen connects to it.
		bind(SkyhookService.class);
		bind(MapLocalService.class);
		bind(CapptainService.class);
		// Android runs the GPS service's start before the receiver's binding connects; a later
		// start would drop the bound client, so it comes first here too.
		SERVICES.get(SkyhookService.class).startCommand(0, 0);
	}

	/**
	 * Destroys each service stopped since the last call that no client is bound to (the next start
	 * or bind gets a new one), delivers the start commands queued since, then runs the main looper.
	 */
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Stops are handled before starts, so a stop followed by a start within one round of
		// screen work ends with a new, started instance.
		while ((intent = app.getNextStoppedService()) != null) {
			Class<? extends Service> type = classOf(intent);
			// A service still bound stays alive after stopService, as on Android; classes not in
			// the map are ignored.
			if (type != null && !isBound(type)) {
				SERVICES.get(type).destroy();
				bind(type);
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			ServiceController<? extends Service> service = SERVICES.get(classOf(intent));
			// Start intents for services outside the map are dropped.
			if (service != null) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> type) {
		// A class that start did not bind has no entry, and the get on it throws
		// NullPointerException.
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

	private static boolean isBound(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		// Robolectric keeps the binding it handed each connection
		Object binding = ((Map<?, ?>) field(instrumentation, "serviceConnectionDataForIntent"))
				.get(new Intent.FilterComparison(new Intent(app, type)));
		Map<?, ?> bindings = (Map<?, ?>) field(instrumentation, "serviceConnectionDataForServiceConnection");
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			// Compares by identity: a connection counts as bound only if its stored binding is the
			// very object kept for this service's intent.
			if (bindings.get(connection) == binding) {
				return true;
			}
		}
		return false;
	}

	private static Object field(Object owner, String name) {
		try {
			// The fields are looked up on ShadowInstrumentation itself, so owner must be that
			// shadow.
			Field field = ShadowInstrumentation.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void forget(Class<?> type) {
		try {
			// Sets the class's static field named instance to null; a class without that field
			// makes start fail with IllegalStateException.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<? extends Service> classOf(Intent intent) {
		for (Class<? extends Service> type : SERVICES.keySet()) {
			// Matches on the component's class name; an intent for an unknown class gives null.
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return type;
			}
		}
		return null;
	}
}
