// Stand-in for Google Tag Manager v3's TagManager (the library is not served here): only what
// ControleTempos calls. Containers come from files on this machine, see Container.
package com.google.tagmanager;

import android.content.Context;

public class TagManager {

	private static TagManager instance;

	public static TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}
}
