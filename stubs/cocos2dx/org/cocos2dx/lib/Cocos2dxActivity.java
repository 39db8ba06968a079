// Stand-in for the cocos2d-x engine's Cocos2dxActivity: the engine is not rebuilt here. It is a
// plain Activity that remembers the running instance for getContext(); the real one also sets up
// the GL view and the engine's native side.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
