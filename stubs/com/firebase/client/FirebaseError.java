/*
 * Stand-in for the Firebase client: why a read was cancelled.
 */
package com.firebase.client;

/**
 * Empty here, while the client's FirebaseError carries a code and a message.
 */
public class FirebaseError {
}
