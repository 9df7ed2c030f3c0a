/*
 * Returns a fresh fade from transparent to opaque, lasting 400 ms, on each call.
 */
package br.com.pelrivio.gamemaker;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeIn {

	public static Animation anim() {
		AlphaAnimation animacao = new AlphaAnimation(0f, 1f);
		animacao.setDuration(400);
		return animacao;
	}
}
