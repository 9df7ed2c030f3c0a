package br.com.pelrivio.gamemaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of a level panel: the score, the goals and the level clock. A level ends won when acertos
 * reaches acertosNecessarios, and lost when its clock reaches tempoMaximo; either way the start
 * screen shows again.
 */
public abstract class PnlAbstractFase extends RelativeLayout {

	public int level = 1;
	public int pontos = 0;
	public int acertos = 0;
	public int acertosNecessarios = 1;
	public int tempoMaximo = 0;

	public TextView textPontos;
	public ProgressBar progressBar;
	public SoundManager soundManager;

	/**
	 * Elapsed time of the level in ms; it grows once a second while the level runs and is not
	 * paused.
	 */
	int tempoDecorrido = 0;
	boolean emAndamento = false;
	boolean pausado = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable relogio = new Runnable() {
		public void run() {
			if (!pausado) {
				tempoDecorrido += 1000;
				progressBar.setProgress(tempoDecorrido);
				atualizarTempo((tempoMaximo - tempoDecorrido) / 1000);
				if (tempoDecorrido >= tempoMaximo) {
					encerrarFase();
					return;
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	public PnlAbstractFase(Context context) {
		super(context);
		soundManager = new SoundManager(context);
		textPontos = new TextView(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	public abstract void atualizarTempo(int tempo);

	public abstract void atualizarImplementacaoFase();

	public abstract void renderizarImplementacaoFase();

	public abstract void drawMoveMultiplayer(String movimento);

	public abstract void habilitarBotoes(boolean habilitar);

	/**
	 * Starts the level in level: the game builds its board in atualizarImplementacaoFase.
	 */
	public void initBoard() {
		pontos = 0;
		acertos = 0;
		atualizarImplementacaoFase();
		textPontos.setText(pontos + " Pts");
		addView(textPontos);

		handler.removeCallbacks(relogio);
		tempoDecorrido = 0;
		progressBar.setProgress(0);
		pausado = false;
		emAndamento = true;
		handler.postDelayed(relogio, 1000);
	}

	public void verificaCompletou() {
		if (emAndamento && acertos >= acertosNecessarios) {
			if (level < LevelsValues.getQuantidadeFases()) {
				level++;
			}
			encerrarFase();
		}
	}

	public void setOnPause(boolean pausado) {
		this.pausado = pausado;
	}

	/**
	 * A level that was left paused is taken up again by Play instead of starting anew.
	 */
	public boolean isPausado() {
		return emAndamento && pausado;
	}

	private void encerrarFase() {
		emAndamento = false;
		handler.removeCallbacks(relogio);
		PnlTelaInicial.getInstance(getContext()).show();
	}
}
