/*
 * Receives the child-keyed string maps read once from the database.
 */
package com.galvadex.tangram.firebase;

import java.util.HashMap;

public interface IFBFirebaseCallback {
	
	public void callbackActions(HashMap<String, HashMap<String, String>> maps);


}
