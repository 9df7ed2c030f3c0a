/*
 * Holds the level settings in static fields shared by the whole process; the setters store each
 * array as given, so later changes by the caller show here.
 */
package br.com.pelrivio.gamemaker;

/**
 * Level settings that the game hands to the framework at start.
 */
public class LevelsValues {

	static int[] tempoMaximo;
	static String[][] nomesFases;
	static int[] acertosNecessarios;
	/**
	 * Zero until set; PnlAbstractFase advances level only while it is below this count, so with 0
	 * a won level is played again.
	 */
	static int quantidadeFases;
	static int quantidadeFasesFree;
	static int quantidadeFasesLiberadas;

	public static void setTempoMaximo(int[] tempoMaximo) {
		LevelsValues.tempoMaximo = tempoMaximo;
	}

	public static void setNomesFases(String[][] nomesFases) {
		LevelsValues.nomesFases = nomesFases;
	}

	public static void setAcertosNecessarios(int[] acertosNecessarios) {
		LevelsValues.acertosNecessarios = acertosNecessarios;
	}

	public static int getQuantidadeFases() {
		return quantidadeFases;
	}

	public static void setQuantidadeFases(int quantidadeFases) {
		LevelsValues.quantidadeFases = quantidadeFases;
	}

	public static void setQuantidadeFasesFree(int quantidadeFasesFree) {
		LevelsValues.quantidadeFasesFree = quantidadeFasesFree;
	}

	public static void setQuantidadeFasesLiberadas(int quantidadeFasesLiberadas) {
		LevelsValues.quantidadeFasesLiberadas = quantidadeFasesLiberadas;
	}
}
