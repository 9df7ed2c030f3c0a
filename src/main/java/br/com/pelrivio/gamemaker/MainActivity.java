package br.com.pelrivio.gamemaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game's screen, started by the game's launcher: the start screen, then the level panel.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PnlTelaInicial.getInstance(this).show();
	}

	/**
	 * Keys go to the game's own handler in the principal activity (Back pauses the level there).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ApplicationContext.getInstance().getActivityPrincipal().onKeyDown(keyCode, event);
	}
}
