package br.com.pelrivio.gamemaker;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The caller sets the duration.
 */
public class FadeOut {

	public Animation anim() {
		return new AlphaAnimation(1f, 0f);
	}
}
