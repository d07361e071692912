/*
 * Stand-in for the Firebase client: receives a node's snapshot.
 */
package com.firebase.client;

public interface ValueEventListener {
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(FirebaseError error);
}
