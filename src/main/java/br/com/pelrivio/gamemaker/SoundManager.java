/*
 * Loads sounds into one pool that plays at most four streams at a time and maps the caller's index
 * to the pool's sound id; playSound plays that sound once at normal rate, with the current volume
 * on both channels.
 */
package br.com.pelrivio.gamemaker;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds from raw resources, each kept under an index of the caller's.
 */
public class SoundManager {

	private final Context context;
	private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	private final HashMap<Integer, Integer> sons = new HashMap<Integer, Integer>();
	private float volume = 1f;

	public SoundManager(Context context) {
		this.context = context;
	}

	public void addSound(int indice, int idRecurso) {
		sons.put(indice, soundPool.load(context, idRecurso, 1));
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void playSound(int indice) {
		soundPool.play(sons.get(indice), volume, volume, 1, 0, 1f);
	}
}
