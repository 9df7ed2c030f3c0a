/*
 * Tests level 1's board rules on the live panel: each test starts a fresh game, lays the no-move
 * pattern and places a few pieces, stars, locks, ice or missing cells to build one case. Some
 * cases are played through taps and drags and awaited with fimDaCascata; others call MatrizUtils
 * or the panel's checks directly, and the tests read a negative value as a piece marked for
 * clearing.
 */
package br.com.pelrivio.squarediamond;

import static br.com.pelrivio.squarediamond.JogoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play on level 1's board, laid out by each test on a pattern that holds no match and no move. */
@RunWith(RobolectricTestRunner.class)
public class TabuleiroTest {

	PnlImplementacaoTela fase;

	@After
	public void depois() {
		pararDica();
	}

	PnlImplementacaoTela novaFase() throws Exception {
		fase = jogar(abrirJogo());
		tabuleiroSemJogadas(fase);
		return fase;
	}

	/** Row 8: 4 4 _ and a 4 above the gap at column c; swapping it down lines up three. */
	void prepararLinha(int c) {
		// With c = 2, row 8 reads 4 4 2, since (8 + 2) % 3 + 1 = 2, and the 4 above that 2
		// completes the line once swapped down.
		definir(fase, 8, c - 2, 4);
		definir(fase, 8, c - 1, 4);
		definir(fase, 7, c, 4);
	}

	void fimDaCascata() throws Exception {
		esperar(() -> !fase.flagTrocando && !fase.flagProcessando);
	}

	void trocarEEsperar(int i1, int j1, int i2, int j2) throws Exception {
		tocar(fase, i1, j1);
		tocar(fase, i2, j2);
		assertTrue(fase.flagTrocando);
		fimDaCascata();
	}

	static int recurso(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void arrastarAlinhaLimpaPontuaECaiEmCascata() throws Exception {
		novaFase();
		prepararLinha(2);
		// The frozen piece is still matched: the piece from row 7 falls into its place with no
		// flag.
		fase.matriz[8][0].setFlag(Peca.FLAG_CONGELADA);
		// once columns 0 to 2 fall one row, 6 6 6 lines up in row 7
		definir(fase, 6, 2, 6);
		definir(fase, 7, 3, 6);
		definir(fase, 7, 4, 6);
		Peca caindo = fase.matriz[7][0];
		android.graphics.Rect r = new android.graphics.Rect(), s = new android.graphics.Rect();
		fase.matriz[7][2].getHitRect(r);
		fase.matriz[8][2].getHitRect(s);
		fase.containerTouch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// A press and then a move onto the cell below, with no release, swaps the pieces.
		fase.containerTouch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, s.centerX(), s.centerY(), 0));
		fimDaCascata();

		assertSame(caindo, fase.matriz[8][0]);
		assertEquals(0, fase.matriz[8][0].flag);
		// Glass clears only under matched cells: column 2 was in the line, column 3 was not.
		assertEquals(0, fase.mVidros[8][2]);
		assertEquals(-3, fase.mVidros[8][3]);
		assertEquals(R.drawable.combo1, recurso(fase.matrizPontos[8][1].getBackground()));
		assertEquals(R.drawable.combo2, recurso(fase.matrizPontos[7][3].getBackground()));
		assertTrue(fase.pontos >= 3 * 10 + 3 * 20);
		assertEquals(fase.pontos + " Pts", fase.textPontos.getText().toString());
	}

	@Test
	public void trocaSemLinhaVoltaCadeadoRecusaEToqueDuranteTrocaEIgnorado() throws Exception {
		novaFase();
		Peca a = fase.matriz[8][5], b = fase.matriz[8][6];
		trocarEEsperar(8, 5, 8, 6);
		// A swap that lines up nothing is undone.
		assertSame(a, fase.matriz[8][5]);
		assertSame(b, fase.matriz[8][6]);

		fase.mVidros[8][5] = Peca.FLAG_CADEADO;
		tocar(fase, 8, 5);
		tocar(fase, 8, 6);
		// A lock on the first cell refuses the swap; the selection left behind is cleared by hand.
		assertFalse(fase.flagTrocando);
		fase.pecasSelecionadasParaTroca.clear();

		prepararLinha(2);
		tocar(fase, 7, 2);
		tocar(fase, 8, 2);
		tocar(fase, 0, 0);
		// A tap during the swap adds nothing to the selection.
		assertTrue(fase.pecasSelecionadasParaTroca.isEmpty());
		fimDaCascata();
	}

	@Test
	public void quatroDeixamPecaDeLinhaECincoPecaDeCor() throws Exception {
		novaFase();
		prepararLinha(2);
		definir(fase, 8, 3, 4);
		trocarEEsperar(7, 2, 8, 2);
		Peca linha = fase.matriz[8][2];
		// Four in row 8, columns 0 to 3, leave a line piece where the moved piece landed.
		assertEquals(Peca.ESPECIAL_HORIZONTAL, linha.especial);

		tabuleiroSemJogadas(fase);
		// The line piece left at column 2 is in the new line at columns 2 to 4, so the whole row
		// leaves, with the piece swapped in from row 7.
		Peca[] fileira = fase.matriz[8].clone();
		prepararLinha(4);
		definir(fase, 8, 2, 4);
		fileira[4] = fase.matriz[7][4];
		trocarEEsperar(7, 4, 8, 4);
		for (Peca p : fileira) {
			assertNull(p.getParent());
		}

		tabuleiroSemJogadas(fase);
		prepararLinha(2);
		definir(fase, 8, 3, 4);
		definir(fase, 8, 4, 4);
		trocarEEsperar(7, 2, 8, 2);
		Peca cor = fase.matriz[8][2];
		// Five in a row leave a colour piece instead.
		assertEquals(Peca.ESPECIAL_TODAS_COR, cor.especial);

		tabuleiroSemJogadas(fase);
		prepararLinha(4);
		definir(fase, 8, 2, 4);
		definir(fase, 0, 0, 4);
		definir(fase, 3, 5, 4);
		Peca longe1 = fase.matriz[0][0], longe2 = fase.matriz[3][5];
		trocarEEsperar(7, 4, 8, 4);
		// The colour piece in the new line takes every piece of its colour, even far ones at 0,0
		// and 3,5.
		assertNull(cor.getParent());
		assertNull(longe1.getParent());
		assertNull(longe2.getParent());
	}

	@Test
	public void estrelaNaUltimaLinhaDeixaOTabuleiro() throws Exception {
		novaFase();
		estrela(7, 3);
		Peca estrela = fase.matriz[7][3];
		prepararLinha(4);
		definir(fase, 8, 2, 4);
		trocarEEsperar(7, 4, 8, 4);
		// Clearing the cell below lets the star fall into row 8, and from there it leaves the
		// board.
		assertNull(estrela.getParent());
		for (Peca[] linha : fase.matriz) {
			for (Peca p : linha) {
				assertFalse(p.isEstrela());
			}
		}

		// with ice and a lock left, a star at the bottom shows the tip in the cascade, which holds input
		fase.matriz[0][6].setFlag(Peca.FLAG_CONGELADA);
		fase.mVidros[0][5] = Peca.FLAG_CADEADO;
		estrela(8, 3);
		fase.flagProcessando = true;
		assertTrue(fase.verificaEstrelaNaUltimaLinha());
		assertTrue(fase.exibindoPirata);
		idle(1500);
		assertTrue(fase.flagProcessando);
	}

	@Test
	public void dicaPulsaDepoisDe8SegundosEToqueAPara() throws Exception {
		novaFase();
		prepararLinha(2);
		fase.alertandoMovimento = false;
		// Nine seconds idle is past the hint's 8 s mark; the two pieces of the found move pulse,
		// and their neighbour at 8,1 does not.
		fase.tempoUltimaInteracao = System.currentTimeMillis() - 9000;
		esperar(() -> fase.matriz[7][2].imagemPeca.getAnimation() != null);
		assertNotNull(fase.matriz[8][2].imagemPeca.getAnimation());
		assertNull(fase.matriz[8][1].imagemPeca.getAnimation());
		tocar(fase, 0, 0);
		assertNull(fase.matriz[7][2].imagemPeca.getAnimation());
	}

	@Test
	public void semJogadasMostraAvisoERedistribuiMantendoEstrelaEGelo() throws Exception {
		novaFase();
		estrela(2, 5);
		fase.matriz[4][5].setFlag(Peca.FLAG_CONGELADA);
		prepararLinha(2);
		Peca antiga = fase.matriz[8][0];
		tocar(fase, 7, 2);
		tocar(fase, 8, 2);
		// the new pieces are random: once they are dealt, lay the pattern again before they land
		esperar(() -> fase.matriz[8][0] != antiga);
		tabuleiroSemJogadas(fase);
		esperar(() -> fase.containerTouch.getBackground() != null);
		// containerTouch shows the no-more-moves image while the board is redealt, and loses it
		// after.
		assertEquals(R.drawable.nomoremove, recurso(fase.containerTouch.getBackground()));
		Peca estrela = fase.matriz[2][5];
		esperar(() -> fase.matriz[2][5] != estrela);
		assertNull(fase.containerTouch.getBackground());
		assertTrue(fase.matriz[2][5].isEstrela());
		// The redeal puts a new star on the same cell and keeps the ice at 4,5.
		assertEquals(Peca.FLAG_CONGELADA, fase.matriz[4][5].flag);
	}

	void estrela(int i, int j) {
		fase.matriz[i][j].setEstrela(true);
		fase.matriz[i][j].valor = 99;
	}

	void semCelula(int i, int j) {
		fase.mVidros[i][j] = -5;
		fase.matriz[i][j] = null;
	}

	@Test
	public void movimentosSaoAchadosEUmCadeadoEstrelaOuFaltaDeCelulaOsDesfaz() throws Exception {
		novaFase();
		assertNull(MatrizUtils.verificaSeHaMovimentos(fase.matriz, fase.mVidros));
		prepararLinha(2);
		RetornoMovimentoValido movimento = MatrizUtils.verificaSeHaMovimentos(fase.matriz, fase.mVidros);
		// The search reports pattern 7 of movimentoValido, anchored at row 7, column 0.
		assertSame(MatrizUtils.movimentoValido[7], movimento.movimento);
		assertEquals(7, movimento.i);
		assertEquals(0, movimento.j);
		fase.mVidros[8][2] = Peca.FLAG_CADEADO;
		// A lock on the gap, a star in the line, or no cell where the moving piece sits each
		// cancels that only move.
		assertNull(MatrizUtils.verificaSeHaMovimentos(fase.matriz, fase.mVidros));
		fase.mVidros[8][2] = 0;
		estrela(8, 1);
		assertNull(MatrizUtils.verificaSeHaMovimentos(fase.matriz, fase.mVidros));
		definir(fase, 8, 1, 4);
		semCelula(7, 2);
		assertNull(MatrizUtils.verificaSeHaMovimentos(fase.matriz, fase.mVidros));
	}

	@Test
	public void sequenciasLimpamTresDeixamEspeciaisEDisparamAsQueContem() throws Exception {
		novaFase();
		Peca[][] m = fase.matriz;
		// The numbers read as length, index one past the line's end, then row or column: (3, 8, 3)
		// marks row 8's columns 0 to 2.
		MatrizUtils.verificaSequenciaLinha(m, 3, 8, 3, null, null);
		assertTrue(m[8][0].valor < 0 && m[8][1].valor < 0 && m[8][2].valor < 0 && m[8][3].valor > 0);
		MatrizUtils.verificaSequenciaLinha(m, 4, 7, 4, new Point(6, 1), new Point(7, 1));
		// A given point that lies in the line keeps the special piece: (7, 1) does, (6, 1) does
		// not.
		assertEquals(Peca.ESPECIAL_HORIZONTAL, m[7][1].especial);
		assertTrue(m[7][1].valor > 0 && m[7][0].valor < 0 && m[7][3].valor < 0);
		MatrizUtils.verificaSequenciaColuna(m, 5, 5, 6, new Point(1, 6), null);
		assertEquals(Peca.ESPECIAL_TODAS_COR, m[1][6].especial);
		MatrizUtils.verificaSequenciaColuna(m, 4, 9, 5, null, null);
		assertEquals(Peca.ESPECIAL_HORIZONTAL, m[8][5].especial);
		assertTrue(m[5][5].valor < 0);
		MatrizUtils.verificaSequenciaLinha(m, 5, 6, 5, null, null);
		assertEquals(Peca.ESPECIAL_TODAS_COR, m[6][2].especial);

		m[3][0].especial = Peca.ESPECIAL_HORIZONTAL;
		// A line piece caught in a match blasts along it: here all of column 0, and below all of
		// row 5, while 4,4 stays.
		MatrizUtils.verificaSequenciaColuna(m, 3, 4, 0, null, null);
		for (int i = 0; i < 9; i++) {
			assertTrue(m[i][0].valor < 0);
		}
		m[5][4].especial = Peca.ESPECIAL_HORIZONTAL;
		MatrizUtils.verificaSequenciaLinha(m, 3, 5, 5, null, null);
		for (int j = 0; j < 7; j++) {
			assertTrue(m[5][j].valor < 0);
		}
		assertTrue(m[4][4].valor > 0);
	}

	@Test
	public void explosoesDeLinhaColunaECorEncadeiamSemLevarEstrelas() throws Exception {
		novaFase();
		Peca[][] m = fase.matriz;
		estrela(4, 2);
		estrela(6, 1);
		m[4][5].especial = Peca.ESPECIAL_HORIZONTAL;
		int raios = fase.containerVidros.getChildCount();
		MatrizUtils.marcouPecaEspecialLinha(m, 4);
		// Row 4 and the line piece's column 5 both clear, two ray views are added, and only the
		// star at 4,2 is spared.
		assertEquals(raios + 2, fase.containerVidros.getChildCount());
		for (int k = 0; k < 9; k++) {
			assertTrue(m[k][5].valor < 0);
			assertTrue(k > 6 || k == 2 || m[4][k].valor < 0);
		}
		assertEquals(99, m[4][2].valor);

		// colour 1 is (i + j) % 3 == 0; its line piece at row 2, column 1 blasts column 1
		m[2][1].especial = Peca.ESPECIAL_HORIZONTAL;
		MatrizUtils.marcouPecaEspecialTodasCor(m, 1);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				// Hits are colour 1, the line piece's column 1, and column 5 and row 4 from
				// before; 6,1 lies in column 1 yet keeps 99.
				boolean atingida = (i + j) % 3 == 0 || j == 1 || j == 5 || i == 4;
				assertEquals(i + "," + j, atingida && !m[i][j].isEstrela(), m[i][j].valor < 0);
			}
		}
		assertEquals(99, m[6][1].valor);
	}

	@Test
	public void pecasIguaisEDistanciasDeQueda() throws Exception {
		novaFase();
		Peca[][] m = fase.matriz;
		assertFalse(fase.verificaPecasIguais(null, null));
		semCelula(8, 2);
		definir(fase, 8, 0, 4);
		definir(fase, 8, 1, 4);
		definir(fase, 8, 3, 4);
		definir(fase, 6, 0, 5);
		definir(fase, 6, 1, 5);
		estrela(6, 2);
		definir(fase, 6, 3, 5);
		// The missing cell at 8,2 and the star at 6,2 break 4 4 _ 4 and 5 5 * 5, so nothing
		// matches.
		assertFalse(fase.verificaPecasIguais(null, null));
		definir(fase, 8, 4, 4);
		definir(fase, 8, 5, 4);
		definir(fase, 8, 6, 4);
		assertTrue(fase.verificaPecasIguais(null, null));
		assertTrue(m[8][3].valor < 0 && m[8][5].valor < 0 && m[8][1].valor > 0);
		assertEquals(Peca.ESPECIAL_HORIZONTAL, m[8][6].especial);

		tabuleiroSemJogadas(fase);
		m[8][0].valor = -1;
		m[7][0].valor = -1;
		semCelula(5, 3);
		m[6][3].valor = -1;
		fase.verificaTamanhoDaQueda();
		// Column 0 lost two pieces, so every piece above falls 2; in column 3 the piece at row 4
		// falls past the missing cell into row 6, and the one at row 3 only into row 4.
		assertEquals(2, m[6][0].varSlide);
		assertEquals(2, m[0][0].varSlide);
		assertEquals(2, m[4][3].varSlide);
		assertEquals(1, m[3][3].varSlide);
		assertEquals(0, m[7][3].varSlide);
	}

	@Test
	public void estrelaNaCelulaMaisBaixaEFaseCompleta() throws Exception {
		novaFase();
		Peca[][] m = fase.matriz;
		for (int[] linha : fase.mVidros) {
			java.util.Arrays.fill(linha, 0);
		}
		fase.mVidros[0][0] = -3;
		// Glass left, or a frozen piece, keeps the level from completing.
		assertFalse(fase.verificaCompletouFase());
		fase.mVidros[0][0] = 0;
		m[1][1].setFlag(Peca.FLAG_CONGELADA);
		assertFalse(fase.verificaCompletouFase());
		m[1][1].flag = 0;

		estrela(7, 4);
		assertFalse(fase.verificaEstrelaNaUltimaLinha());
		// A star not yet on the bottom, at 7,4, also keeps it from completing.
		assertFalse(fase.verificaCompletouFase());
		assertEquals(0, fase.acertos);
		semCelula(8, 6);
		semCelula(7, 6);
		semCelula(6, 6);
		estrela(5, 6);
		// Column 6 has no cells in rows 6 to 8, so 5,6 is its lowest cell; that star is marked
		// -999, while the other keeps 99.
		assertTrue(fase.verificaEstrelaNaUltimaLinha());
		assertEquals(-999, m[5][6].valor);
		assertEquals(99, m[7][4].valor);
		m[7][4].setEstrela(false);
		m[5][6].setEstrela(false);
		assertTrue(fase.verificaCompletouFase());
		assertEquals(fase.acertosNecessarios, fase.acertos);
		// With both stars gone the level completes, acertos reaches the goal and level moves to 2.
		assertEquals(2, fase.level);
	}
}
