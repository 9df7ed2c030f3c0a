/*
 * Checks ControleVidros' 180-level table on a 9 x 7 grid: each level has a cell of code -3, -1 or
 * -6, and above each -6 the column has at most three cells of code -5 at its bottom.
 */
package br.com.pelrivio.squarediamond;

import static org.junit.Assert.*;

import org.junit.Test;

public class ControleVidrosTest {

	@Test
	public void cadaFaseTemMetaEEstrelasQuePodemSair() {
		int[][][] fases = new ControleVidros().fases;
		assertEquals(180, fases.length);
		int[] primeira = { 0, 0, 0, 0 };
		for (int n = 1; n <= 180; n++) {
			int[][] fase = fases[n - 1];
			boolean meta = false;
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 7; j++) {
					int codigo = fase[i][j];
					meta |= codigo == -3 || codigo == -1 || codigo == -6;
					int tipo = codigo == -3 ? 0 : codigo == -6 ? 1 : codigo == -1 ? 2 : codigo == -4 ? 3 : -1;
					// primeira keeps, for codes -3, -6, -1 and -4 in that order, the first level
					// using each; 0 means not yet seen.
					if (tipo >= 0 && primeira[tipo] == 0) {
						primeira[tipo] = n;
					}
					if (codigo == -6) {
						// the game looks for a star at most three missing cells up from row 8
						int k = 8;
						while (fase[k][j] == -5) {
							k--;
						}
						assertTrue("fase " + n, k >= 5);
					}
				}
			}
			assertTrue("fase " + n, meta);
		}
		assertArrayEquals(new int[] { 1, 6, 7, 10 }, primeira);
	}
}
