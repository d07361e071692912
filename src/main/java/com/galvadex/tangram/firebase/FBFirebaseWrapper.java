/*
 * Reads one database node once and turns it into a two-level map of strings, which it hands to the
 * callback given at construction. getActionInfo registers a single-value listener under the fixed
 * child key. When the snapshot holds data, each child's key becomes an outer key, and that child's
 * own children become inner key/value pairs, each value taken as its toString form. After the
 * callback, the reference's authentication is dropped.
 */
package com.galvadex.tangram.firebase;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

public class FBFirebaseWrapper {

	private static final String FIREBASE_URL = "https://YOUR_FIREBASE_APP_ID.firebaseio.com/";
	private static final String FIREBASE_ACTIONS = "mbp2";
	private Firebase mFirebaseRef;
	/**
	 * May be null, in which case a read still happens but its result is discarded.
	 */
	private IFBFirebaseCallback fbFirebaseCallback = null;

	public FBFirebaseWrapper(IFBFirebaseCallback fbFirebaseCallback) {
		this.fbFirebaseCallback = fbFirebaseCallback;
		mFirebaseRef = new Firebase(FIREBASE_URL);
	}

	public void getActionInfo() {

		mFirebaseRef.child(FIREBASE_ACTIONS).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {

				// A missing node has a null value, so no callback fires and unauth is skipped.
				if (snapshot.getValue() != null) {
					HashMap<String, HashMap<String, String>> maps = new HashMap<String, HashMap<String, String>>();
					for (DataSnapshot postSnapshot : snapshot.getChildren()) {
						String key = postSnapshot.getKey();
						HashMap<String, String> values = new HashMap<String, String>();
						for (DataSnapshot snapshot2 : postSnapshot.getChildren()) {
							String key2 = snapshot2.getKey();
							// Any value nested deeper than two levels is not walked; it is stored
							// as its toString text.
							String value2 = snapshot2.getValue().toString();
							values.put(key2, value2);
						}
						maps.put(key, values);
					}

					if (fbFirebaseCallback != null) {
						fbFirebaseCallback.callbackActions(maps);
					}
					// Reached only after a non-empty read, and after the callback has returned.
					mFirebaseRef.unauth();
				}
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {

			}
		});
	}

}
