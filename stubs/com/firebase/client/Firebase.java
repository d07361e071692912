/*
 * Stand-in for the Firebase realtime database client, whose server can't be had here: one
 * in-memory tree shared by every reference, empty until a caller puts a value there with
 * setValue. Nothing is sent over the network.
 */
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
	private static final Map<String, Object> root = new LinkedHashMap<String, Object>();

	private final List<String> path;

	/**
	 * The URL is ignored and every reference starts at the one shared in-memory root, unlike the
	 * client, which points at the URL's location.
	 */
	public Firebase(String url) {
		this(new ArrayList<String>());
	}

	private Firebase(List<String> path) {
		this.path = path;
	}

	/**
	 * Does nothing here, while the client keeps the context.
	 */
	public static void setAndroidContext(Context context) {
	}

	public Firebase child(String pathString) {
		List<String> child = new ArrayList<String>(path);
		for (String key : pathString.split("/")) {
			if (key.length() > 0)
				child.add(key);
		}
		return new Firebase(child);
	}

	/** Stores value (a Map for a subtree, null to remove) at this location. */
	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		synchronized (root) {
			Map<String, Object> node = root;
			for (int i = 0; i < path.size() - 1; i++) {
				Object next = node.get(path.get(i));
				if (!(next instanceof Map)) {
					next = new LinkedHashMap<String, Object>();
					node.put(path.get(i), next);
				}
				node = (Map<String, Object>) next;
			}
			String key = path.get(path.size() - 1);
			if (value == null)
				node.remove(key);
			else
				node.put(key, value);
		}
	}

	/** Hands the listener this location's snapshot once, on the main thread. */
	public void addListenerForSingleValueEvent(final ValueEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), read()));
			}
		});
	}

	public void unauth() {
	}

	@SuppressWarnings("unchecked")
	private Object read() {
		synchronized (root) {
			Object node = root;
			for (String key : path) {
				if (!(node instanceof Map))
					return null;
				node = ((Map<String, Object>) node).get(key);
			}
			return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
		}
	}
}
