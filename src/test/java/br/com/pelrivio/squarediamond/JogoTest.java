/*
 * Runs the whole game under Robolectric. abrirJogo clears the singletons, starts the launcher,
 * then starts the framework's game activity from the intent the launcher sends. The helpers read
 * the current content view, press Play, advance the main looper in 10 ms steps, and lay pieces or
 * tap cells on the live board. pararDica runs after each test, and TabuleiroTest reuses these
 * helpers.
 */
package br.com.pelrivio.squarediamond;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelrivio.gamemaker.ApplicationContext;
import br.com.pelrivio.gamemaker.PnlTelaInicial;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class JogoTest {

	/** Starts the game as the launcher does, from fresh singletons; returns the game activity. */
	static Activity abrirJogo() throws Exception {
		// frames follow the clock, so that the hint's endless pulse cannot hold the looper
		ShadowChoreographer.setPaused(true);
		// Set back to false so the launcher takes its first-start path and sends an intent.
		ApplicationContext.getInstance().setIniciado(false);
		// Both singletons are cleared so that a new level panel is built and the start screen
		// binds to the new game activity; the screen's field is private, hence the reflection.
		PnlImplementacaoTela.instance = null;
		Field tela = PnlTelaInicial.class.getDeclaredField("instance");
		tela.setAccessible(true);
		tela.set(null, null);
		// The launcher is this package's MainActivity, which starts the framework's MainActivity
		// of the same simple name.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(br.com.pelrivio.gamemaker.MainActivity.class, intent).setup().get();
	}

	/**
	 * The game's hint thread outlives its test. Were its pulse to start in a later test's setup,
	 * where frames don't follow the clock, the looper would never idle.
	 */
	static void pararDica() {
		if (PnlImplementacaoTela.instance != null) {
			PnlImplementacaoTela.instance.tempoUltimaInteracao = 0;
		}
	}

	@After
	public void depois() {
		pararDica();
	}

	static View conteudo(Activity jogo) {
		// The content frame's first child is the view last passed to setContentView: the start
		// screen or the level panel.
		return ((ViewGroup) jogo.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Button botaoJogar(Activity jogo) {
		// The start screen's second child, after the title; with the level panel showing, the cast
		// fails.
		return (Button) ((ViewGroup) conteudo(jogo)).getChildAt(1);
	}

	static PnlImplementacaoTela jogar(Activity jogo) {
		botaoJogar(jogo).performClick();
		// 1.5 s lets the level clock's first one-second tick run before the panel is returned.
		idle(1500);
		return PnlImplementacaoTela.instance;
	}

	/** Advances the clock in steps shorter than a frame, so that each frame and animation runs. */
	static void idle(long ms) {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Lets the game's threads and animations run until the condition holds, at most 10 s. */
	static void esperar(java.util.function.BooleanSupplier condicao) throws Exception {
		// A wall-clock limit, since the game's own threads run in real time; each round sleeps for
		// them, then runs looper work.
		long limite = System.currentTimeMillis() + 10000;
		while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
			Thread.sleep(10);
			idle(20);
		}
		assertTrue(condicao.getAsBoolean());
	}

	/** Fills the board with a pattern that holds no match and no move. */
	static void tabuleiroSemJogadas(PnlImplementacaoTela fase) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (fase.matriz[i][j] != null && !fase.matriz[i][j].isEstrela()) {
					// Values 1, 2, 3 repeat along each row and column, so row 0 reads 1 2 3 1 2 3
					// 1 and row 1 reads 2 3 1 2 3 1 2.
					definir(fase, i, j, (i + j) % 3 + 1);
				}
			}
		}
	}

	static void definir(PnlImplementacaoTela fase, int i, int j, int valor) {
		fase.matriz[i][j].valor = valor;
		fase.matriz[i][j].imagemPeca.setImageBitmap(fase.imagens[valor][0]);
	}

	static void tocar(PnlImplementacaoTela fase, int i, int j) {
		android.graphics.Rect r = new android.graphics.Rect();
		// The piece's bounds in its parent's coordinates; their centre is sent to containerTouch
		// as a press and then a release.
		fase.matriz[i][j].getHitRect(r);
		for (int acao : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			fase.containerTouch.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, r.centerX(), r.centerY(), 0));
		}
	}

	@Test
	public void iniciaOJogoNaTelaInicial() throws Exception {
		ApplicationContext.getInstance().setIniciado(false);
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first launcher finishes itself after registering itself and its level panel in
		// ApplicationContext.
		assertTrue(launcher.isFinishing());
		assertSame(launcher, ApplicationContext.getInstance().getActivityPrincipal());
		assertSame(PnlImplementacaoTela.instance, ApplicationContext.getInstance().getAbstractFase());
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(br.com.pelrivio.gamemaker.MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity segunda = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second launcher, with the started flag not reset, starts no other activity.
		assertNull(shadowOf(segunda).getNextStartedActivity());

		Activity jogo = abrirJogo();
		ViewGroup tela = (ViewGroup) conteudo(jogo);
		assertTrue(tela instanceof PnlTelaInicial);
		assertEquals("Square Diamond", ((TextView) tela.getChildAt(0)).getText().toString());
		assertEquals("Jogar fase 1", botaoJogar(jogo).getText().toString());
	}

	@Test
	public void jogarMostraAFase1ComSeuTabuleiro() throws Exception {
		Activity jogo = abrirJogo();
		PnlImplementacaoTela fase = jogar(jogo);
		assertSame(fase, conteudo(jogo));
		int[][] tabela = new ControleVidros().fases[0];
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				// A cell has a piece exactly when level 1's table does not hold -5 there, and a
				// glass background exactly when it holds -3.
				assertEquals(tabela[i][j] != -5, fase.matriz[i][j] != null);
				assertEquals(tabela[i][j] == -3, fase.matrizVidros[i][j].getBackground() != null);
			}
		}
		assertEquals(300000, fase.tempoMaximo);
		assertEquals(300000, fase.progressBar.getMax());
	}

	@Test
	public void faseGanhaAoLimparOsVidrosEPerdidaQuandoOTempoAcaba() throws Exception {
		Activity jogo = abrirJogo();
		PnlImplementacaoTela fase = jogar(jogo);
		tabuleiroSemJogadas(fase);
		// only the glass under row 8's first three cells is left; a swap lines those up
		for (int[] linha : fase.mVidros) {
			java.util.Arrays.fill(linha, 0);
		}
		fase.mVidros[8][2] = -3;
		definir(fase, 8, 0, 4);
		definir(fase, 8, 1, 4);
		definir(fase, 7, 2, 4);
		// Tapping the 4 above and then the cell below swaps them and lines up 4 4 4 in row 8 over
		// the glass.
		tocar(fase, 7, 2);
		tocar(fase, 8, 2);
		esperar(() -> conteudo(jogo) instanceof PnlTelaInicial);
		assertEquals(2, fase.level);
		assertEquals("Jogar fase 2", botaoJogar(jogo).getText().toString());

		jogar(jogo);
		assertEquals(fase, conteudo(jogo));
		// The level is lost on the second tick from here: still on screen after 1 s, back at the
		// start screen by 2.5 s, with level still 2.
		fase.tempoMaximo = fase.progressBar.getProgress() + 2000;
		idle(1000);
		assertEquals(fase, conteudo(jogo));
		idle(1500);
		assertEquals("Jogar fase 2", botaoJogar(jogo).getText().toString());
		assertTrue(conteudo(jogo) instanceof PnlTelaInicial);
	}

	@Test
	public void voltarPausaEJogarRetomaAMesmaFase() throws Exception {
		Activity jogo = abrirJogo();
		PnlImplementacaoTela fase = jogar(jogo);
		Peca peca = fase.matriz[4][3];
		int progresso = fase.progressBar.getProgress();
		jogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(conteudo(jogo) instanceof PnlTelaInicial);
		idle(10000);
		assertEquals(progresso, fase.progressBar.getProgress());

		botaoJogar(jogo).performClick();
		assertSame(fase, conteudo(jogo));
		assertSame(peca, fase.matriz[4][3]);
		idle(1500);
		assertTrue(fase.progressBar.getProgress() > progresso);
	}

	@Test
	public void temposVemDoContainerDoTagManager() throws Exception {
		Activity jogo = abrirJogo();
		java.io.File pasta = java.nio.file.Files.createTempDirectory("tagmanager").toFile();
		// ControleTempos reads its container file from this folder; the property is cleared in
		// finally so that other tests get the defaults.
		System.setProperty("tagmanager.dir", pasta.getPath());
		try {
			assertEquals(300000, new ControleTempos().tempo[0]);
			java.io.File arquivo = new java.io.File(pasta, "GTM-XXXXXX.properties");
			java.nio.file.Files.writeString(arquivo.toPath(), "tempossquarediamond=[\"90000\"]");
			assertEquals(300000, new ControleTempos().tempo[0]);
			// Read back below: the first entry, 100000, is taken, the unparsable x leaves level 2
			// at its default 300000, and 200000 becomes level 3's.
			java.nio.file.Files.writeString(arquivo.toPath(), "tempossquarediamond=[\"100000\",\"x\",\\n\"200000\"]");
			int[] tempo = new ControleTempos().tempo;
			assertEquals(300000, tempo[1]);
			assertEquals(200000, tempo[2]);
			assertEquals(100000, jogar(jogo).tempoMaximo);
		} finally {
			System.clearProperty("tagmanager.dir");
		}
	}
}
