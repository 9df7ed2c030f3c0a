/*
 * Multiplies each design value by the real screen size in pixels before dividing by the base size,
 * so integer division drops only the final fraction.
 */
package br.com.pelrivio.gamemaker;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Scales sizes and positions given on a 480 x 800 design screen to the real screen of the
 * principal activity.
 */
public class LayoutUtils {

	static final int LARGURA_BASE = 480;
	static final int ALTURA_BASE = 800;

	private static DisplayMetrics tela() {
		return ApplicationContext.getInstance().getActivityPrincipal().getResources().getDisplayMetrics();
	}

	public static int getLarguraEscalada(int largura) {
		// On a 720-pixel-wide screen, 300 becomes 300 * 720 / 480 = 450; dividing first would give
		// 300 / 480 = 0.
		return largura * tela().widthPixels / LARGURA_BASE;
	}

	public static int getAlturaEscalada(int altura) {
		return altura * tela().heightPixels / ALTURA_BASE;
	}

	public static RelativeLayout.LayoutParams getRelativeLayout(int largura, int altura, int x, int y) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLarguraEscalada(largura), getAlturaEscalada(altura));
		params.leftMargin = getLarguraEscalada(x);
		params.topMargin = getAlturaEscalada(y);
		return params;
	}

	public static RelativeLayout.LayoutParams getLayoutFullScreen() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
}
