/*
 * Keeps in one lazily created shared instance what the game's launcher sets up before the
 * framework's screens run: the principal activity, the current level panel, the game's name and a
 * started flag. LayoutUtils takes the screen size from the activity, MainActivity passes its keys
 * to it, and PnlTelaInicial reads the name and the panel, so all of these must be set before the
 * start screen is first shown.
 */
package br.com.pelrivio.gamemaker;

import android.app.Activity;

/**
 * What the game's launcher hands to the framework: its activity, the level panel and the game's
 * name. The ad, Facebook and Scoreloop settings are only kept.
 */
public class ApplicationContext {

	private static ApplicationContext instance;

	public static ApplicationContext getInstance() {
		if (instance == null) {
			instance = new ApplicationContext();
		}
		return instance;
	}

	/**
	 * Null until the launcher sets it; every LayoutUtils call and every key press of the game
	 * activity goes through it.
	 */
	private Activity activityPrincipal;
	private PnlAbstractFase abstractFase;
	/**
	 * The tests set it back to false so that a fresh launcher starts the game activity again.
	 */
	private boolean iniciado = false;
	private String nomeJogo;

	String idAdMob, idAdMobPopup, flagNomeJogo, urlFacebook, urlImagemFacebook, idScoreloop, idScoreLoopSecret;
	boolean possuiCategorias, botoesFaseFundoFixo;

	public Activity getActivityPrincipal() {
		return activityPrincipal;
	}

	public void setActivityPrincipal(Activity activityPrincipal) {
		this.activityPrincipal = activityPrincipal;
	}

	public PnlAbstractFase getAbstractFase() {
		return abstractFase;
	}

	public void setAbstractFase(PnlAbstractFase abstractFase) {
		this.abstractFase = abstractFase;
	}

	public boolean isIniciado() {
		return iniciado;
	}

	public void setIniciado(boolean iniciado) {
		this.iniciado = iniciado;
	}

	public String getNomeJogo() {
		return nomeJogo;
	}

	public void setNomeJogo(String nomeJogo) {
		this.nomeJogo = nomeJogo;
	}

	public void setIdAdMob(String idAdMob) {
		this.idAdMob = idAdMob;
	}

	public void setIdAdMobPopup(String idAdMobPopup) {
		this.idAdMobPopup = idAdMobPopup;
	}

	public void setFlagNomeJogo(String flagNomeJogo) {
		this.flagNomeJogo = flagNomeJogo;
	}

	public void setUrlFacebook(String urlFacebook) {
		this.urlFacebook = urlFacebook;
	}

	public void setUrlImagemFacebook(String urlImagemFacebook) {
		this.urlImagemFacebook = urlImagemFacebook;
	}

	public void setIdScoreloop(String idScoreloop) {
		this.idScoreloop = idScoreloop;
	}

	public void setIdScoreLoopSecret(String idScoreLoopSecret) {
		this.idScoreLoopSecret = idScoreLoopSecret;
	}

	public void setPossuiCategorias(boolean possuiCategorias) {
		this.possuiCategorias = possuiCategorias;
	}

	public void setBotoesFaseFundoFixo(boolean botoesFaseFundoFixo) {
		this.botoesFaseFundoFixo = botoesFaseFundoFixo;
	}
}
