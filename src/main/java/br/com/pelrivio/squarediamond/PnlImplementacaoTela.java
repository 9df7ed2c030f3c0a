/*
 * Runs one level of a match-three board of 9 rows by 7 columns as a full-screen panel. Peca views
 * sit in matriz and are placed through LayoutUtils at x = column * 65 + 12, y = row * 65 + 76,
 * while mVidros gives each cell its kind: -5 no cell, -3 vidro overlay, -6 and -1 estrela and
 * FLAG_CONGELADA pieces at start, and Peca.FLAG_CADEADO. A touched pair of neighbours goes to
 * trocar, and any runs flow through verificaPecasIguais, verificaTamanhoDaQueda, sumir,
 * criarNovasPecas and cair, which loops back into the match check until the board settles, then
 * reopens input. atualizarImplementacaoFase must run before play, since it loads the level table,
 * builds the view layers and the first board.
 */
package br.com.pelrivio.squarediamond;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelrivio.gamemaker.ApplicationContext;
import br.com.pelrivio.gamemaker.FadeIn;
import br.com.pelrivio.gamemaker.FadeOut;
import br.com.pelrivio.gamemaker.LayoutUtils;
import br.com.pelrivio.gamemaker.PnlAbstractFase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PnlImplementacaoTela extends PnlAbstractFase {

	static PnlImplementacaoTela instance;

	/**
	 * Creates the shared panel on the first call and returns it on every later one, ignoring the
	 * context passed then; because only this path calls the private constructor, the two endless
	 * threads the constructor starts are started once.
	 */
	public static PnlImplementacaoTela getInstance(Context context) {
		if (instance == null) {
			instance = new PnlImplementacaoTela(context);
		}
		return instance;
	}


	/**
	 * View layers added by atualizarImplementacaoFase: containerFundoPeca holds cell backgrounds,
	 * containerPecas the Peca views, containerVidros the overlays, score labels and raio images,
	 * and containerTouch, added later, sits above them and receives the touches.
	 */
	RelativeLayout containerTouch, containerPecas, containerFundoPeca,
			containerVidros;

	/**
	 * Set when a level starts; the one-second clock thread measures elapsed time from it.
	 */
	long tempoInicio;

	RetornoMovimentoValido ultimoMovimentoExibido;

	/**
	 * Board pieces indexed [row][column]; -5 cells hold null, and during a refill a vanished cell
	 * may briefly hold a Peca whose valor is 0.
	 */
	Peca matriz[][] = new Peca[9][7];
	/**
	 * Per-cell overlay image and score label, created for all 63 cells by
	 * atualizarImplementacaoFase; sumir animates the labels and removes the overlay of a -3 cell.
	 */
	ImageView matrizVidros[][] = new ImageView[9][7];
	TextView matrizPontos[][] = new TextView[9][7];

	int ultimaSomaRealizada = 0;

	/**
	 * Piece frames by [valor][frame]: rows 1 to 6 hold six frames each, row 0 stays null, and
	 * valor indexes the array directly, so a drawn piece needs valor 1 to 6.
	 */
	Bitmap imagens[][] = new Bitmap[7][6];
	/**
	 * Five frames each for the column and row effects of exibirRaio, sized 65 by 585 (nine rows)
	 * and 455 by 65 (seven columns).
	 */
	Bitmap imagensRaioVertical[] = new Bitmap[5];
	Bitmap imagensRaioHorizontal[] = new Bitmap[5];

	/**
	 * Cells touched in the current gesture as Point(row, column); the touch handler clears it once
	 * it holds two.
	 */
	List<Point> pecasSelecionadasParaTroca = new ArrayList<Point>(2);

	/**
	 * flagTrocando is set while trocar animates a swap; flagProcessando while matches are checked
	 * and the board cascades, and while an opening tip holds input. The touch handler ignores
	 * every event while either is set.
	 */
	boolean flagTrocando = false, flagProcessando = false;

	/**
	 * Cell kinds by [row][column]; atualizarImplementacaoFase replaces this table with
	 * ControleVidros().fases[level - 1] before any board is built.
	 */
	int[][] mVidros = new int[][] { { 0, 0, 0, 0, 0, 0, -5 },
			{ 0, 0, 0, 0, 0, -5, -3 }, { 0, 0, 0, 0, -5, -3, -3 },
			{ 0, 0, 0, -5, -3, -3, 0 }, { 0, 0, -5, -3, -3, 0, 0 },
			{ 0, -5, -3, -3, 0, 0, 0 }, { -5, -3, -3, 0, 0, 0, 0 },
			{ -3, -3, 0, 0, 0, 0, 0 }, { -3, 0, 0, 0, 0, 0, 0 } };



	/**
	 * Time of the last touch, landing or board rebuild; it stays 0 until a board is first built,
	 * which keeps the idle hint from firing before play.
	 */
	long tempoUltimaInteracao = 0;

	/**
	 * Set when the idle hint fires and cleared only by a touch, so the hint fires at most once per
	 * idle stretch, even when no move was found.
	 */
	boolean alertandoMovimento = false;

	RelativeLayout pirata, balao, textoBalao;
	/**
	 * Cascade depth: 1 after a player's swap and raised by cair on each further match up to 5; it
	 * picks the combo image and multiplies points.
	 */
	int quedasEmSequencia = 1;
	TextView textTempo;

	/**
	 * Successful swaps this level; exibirPirata unlocks input itself only while this is 0.
	 */
	int moves = 0;
	Bitmap imagemEstrela;
	/**
	 * True from when a tip starts showing until the next touch hides it;
	 * verificaEstrelaNaUltimaLinha checks it before showing its own tip.
	 */
	boolean exibindoPirata = false;

	private PnlImplementacaoTela(Context context) {
		super(context);

		// All bitmaps are decoded and scaled once here, so the frame steps in sumir and exibirRaio
		// only swap cached images.
		for (int i = 1; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				// Frame j of kind i comes from resource id isabelsonhando1 + (i - 1) * 6 + j; for
				// example kind 2, frame 3 is offset 9.
				Bitmap imagemPeca = BitmapFactory.decodeResource(
						getResources(), R.drawable.isabelsonhando1 + ((i - 1)
								* 6 + j));
				imagemPeca = Bitmap.createScaledBitmap(imagemPeca,
						LayoutUtils.getLarguraEscalada(66),
						LayoutUtils.getAlturaEscalada(66), true);
				imagens[i][j] = imagemPeca;
			}
		}
		for (int j = 0; j < 5; j++) {
			Bitmap imagemPecaVertical = BitmapFactory.decodeResource(
					getResources(), R.drawable.raio1 + j);
			imagemPecaVertical = Bitmap.createScaledBitmap(imagemPecaVertical,
					LayoutUtils.getLarguraEscalada(65),
					LayoutUtils.getAlturaEscalada(585), true);
			imagensRaioVertical[j] = imagemPecaVertical;

			Bitmap imagemPecaHorizontalRotacionada = BitmapFactory
					.decodeResource(getResources(), R.drawable.fogo1 + j);
			imagemPecaHorizontalRotacionada = Bitmap.createScaledBitmap(
					imagemPecaHorizontalRotacionada,
					LayoutUtils.getLarguraEscalada(455),
					LayoutUtils.getAlturaEscalada(65), true);
			imagensRaioHorizontal[j] = imagemPecaHorizontalRotacionada;
		}

		imagemEstrela = BitmapFactory.decodeResource(getResources(),
				R.drawable.estrela);
		imagemEstrela = Bitmap.createScaledBitmap(imagemEstrela,
				LayoutUtils.getLarguraEscalada(66),
				LayoutUtils.getAlturaEscalada(66), true);

		// Sound ids 5 and 6 are the ones played by sumir and exibirRaio.
		soundManager.addSound(5, R.raw.vidro_quebrando);
		soundManager.addSound(6, R.raw.choque);

		// Idle hint: polls every 100 ms and, once more than 8000 ms pass after
		// tempoUltimaInteracao with no hint pending, looks for a valid move on the UI thread,
		// where matriz and its views are changed.
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						Logger.getLogger(PnlImplementacaoTela.class.getName())
								.log(Level.SEVERE, null, ex);
					}

					final long tempoAtual = System.currentTimeMillis();
					if (!alertandoMovimento
							&& tempoUltimaInteracao > 0
							&& (tempoAtual - tempoUltimaInteracao) > 8000) {

						alertandoMovimento = true;
						try {
							ApplicationContext.getInstance()
									.getActivityPrincipal()
									.runOnUiThread(new Runnable() {
										public void run() {

											RetornoMovimentoValido movimentoValido = MatrizUtils
													.verificaSeHaMovimentos(
															matriz, mVidros);
											// no move available, nothing to highlight
											if (movimentoValido == null) {
												return;
											}

											int[][] movimento = movimentoValido.movimento;
											// movimento is a pattern anchored at
											// (movimentoValido.i, movimentoValido.j); each piece
											// under a cell marked 2 or -2 gets an endless pulse
											// from 1.0 to 1.1 of 250 ms each way, which the touch
											// handler clears.
											for (int fi = 0; fi < movimento.length; fi++) {
												for (int fj = 0; fj < movimento[0].length; fj++) {
													if (movimento[fi][fj] == -2
															|| movimento[fi][fj] == 2) {
														if (matriz[movimentoValido.i
																+ fi][movimentoValido.j
																+ fj] != null) {
															ScaleAnimation scale = new ScaleAnimation(
																	1.0f,
																	1.1f,
																	1.0f,
																	1.1f,
																	Animation.RELATIVE_TO_SELF,
																	0.5f,
																	Animation.RELATIVE_TO_SELF,
																	0.5f);
															scale.setDuration(250);
															scale.setRepeatCount(Animation.INFINITE);
															scale.setRepeatMode(Animation.REVERSE);

															AnimationSet animationSet = new AnimationSet(
																	true);
															animationSet
																	.addAnimation(scale);

															matriz[movimentoValido.i
																	+ fi][movimentoValido.j
																	+ fj].imagemPeca
																	.setAnimation(animationSet);
															// Hiding and showing the view makes it redraw, so
															// the animation just attached runs.
															matriz[movimentoValido.i
																	+ fi][movimentoValido.j
																	+ fj].imagemPeca
																	.setVisibility(View.INVISIBLE);
															matriz[movimentoValido.i
																	+ fi][movimentoValido.j
																	+ fj].imagemPeca
																	.setVisibility(View.VISIBLE);
														}

													}
												}
											}
										}
									});
						} catch (Exception e) {
							System.out.println("");
							e.printStackTrace();
						}

					}

				}
			}
		}.start();


		// The tip panels are built once here; atualizarImplementacaoFase and
		// verificaEstrelaNaUltimaLinha re-add them above the board when a tip is due, with the
		// pirata panel at y 668, the spot of the footer overlay added after it.
		pirata = new RelativeLayout(getContext());
		pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370, 0, 668));
		pirata.setBackgroundResource(R.drawable.pirata);
		addView(pirata);

		balao = new RelativeLayout(getContext());
		balao.setLayoutParams(LayoutUtils.getRelativeLayout(272, 223, 178, 192));
		balao.setBackgroundResource(R.drawable.balao);
		addView(balao);

		textoBalao = new RelativeLayout(getContext());
		textoBalao.setLayoutParams(LayoutUtils.getRelativeLayout(232, 118, 196,
				206));
		textoBalao.setBackgroundResource(R.drawable.balao);
		addView(textoBalao);

		textTempo = new TextView(context);
		textTempo.setLayoutParams(LayoutUtils.getRelativeLayout(200, 60, 380, 0));
		textTempo.setTextColor(Color.RED);

		// Clock: once a second, posts an update of textTempo with minutes and seconds since
		// tempoInicio to the UI thread.
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						Logger.getLogger(PnlImplementacaoTela.class.getName())
								.log(Level.SEVERE, null, ex);
					}

					ApplicationContext.getInstance().getActivityPrincipal()
							.runOnUiThread(new Runnable() {
								public void run() {
									long tempoAtual = System
											.currentTimeMillis();
									// Seconds are padded to two digits: 65 seconds shows as "1:05".
									long tempo = (tempoAtual - tempoInicio) / 1000;

									long min = tempo / 60;
									long seg = tempo % 60;

									DecimalFormat decimalFormat = new DecimalFormat(
											"##");

									textTempo.setText(decimalFormat.format(min)
											+ ":"
											+ new DecimalFormat("00").format(seg));
								}
							});
				}
			}
		}.start();
	}

	/**
	 * Scans every row, then every column, for runs of three or more pieces with equal absolute
	 * valor, handing each run to MatrizUtils with the index one past its end and the swapped cells
	 * p1 and p2, which are null after a cascade. Returns whether any run was found. It sets
	 * flagProcessando first, so input stays blocked; the caller must clear it when nothing
	 * follows. Every non -5 cell must hold a Peca.
	 */
	public boolean verificaPecasIguais(Point p1, Point p2) {

		flagProcessando = true;

		boolean sumir = false;
		for (int i = 0; i < 9; i++) {
			int valorPecaAtual = -99;
			int quantidadeEmSequencia = 0;
			for (int j = 0; j < 7; j++) {
				// A -5 cell closes the run in progress, so no run crosses a hole.
				if (mVidros[i][j] != -5) {
					int valorPeca = matriz[i][j].valor;

					// Comparing absolute values lets a piece whose valor is already negative still
					// count with its kind. A change of kind closes the run: 2, 2, 2, 5 closes a
					// run of 3 at j = 3, and the 5 starts a new count of 1.
					if (valorPecaAtual != -99
							&& Math.abs(valorPecaAtual) != Math.abs(valorPeca)) {

						System.out.print(quantidadeEmSequencia + " ");

						if (quantidadeEmSequencia >= 3) {
							sumir = true;
							MatrizUtils.verificaSequenciaLinha(matriz,
									quantidadeEmSequencia, i, j, p1, p2);
						}

						quantidadeEmSequencia = 1;
					} else if (valorPeca != 99) {
						quantidadeEmSequencia++;
					}

					valorPecaAtual = valorPeca;
				} else {
					if (quantidadeEmSequencia >= 3) {
						sumir = true;
						MatrizUtils.verificaSequenciaLinha(matriz,
								quantidadeEmSequencia, i, j, p1, p2);
					}
					valorPecaAtual = -99;
					quantidadeEmSequencia = 0;
				}

			}
			// Closes a run still open at the row's end, with 7 one past the last column; when the
			// last cell is -5 the run was already closed above.
			if (quantidadeEmSequencia >= 3 && mVidros[i][6] != -5) {
				sumir = true;
				MatrizUtils.verificaSequenciaLinha(matriz,
						quantidadeEmSequencia, i, 7, p1, p2);
			}
		}

		for (int j = 0; j < 7; j++) {
			int valorPecaAtual = -99;
			int quantidadeEmSequencia = 0;
			for (int i = 0; i < 9; i++) {
				if (mVidros[i][j] != -5) {
					int valorPeca = matriz[i][j].valor;

					if (valorPecaAtual != -99
							&& Math.abs(valorPecaAtual) != Math.abs(valorPeca)) {

						if (quantidadeEmSequencia >= 3) {
							sumir = true;
							MatrizUtils.verificaSequenciaColuna(matriz,
									quantidadeEmSequencia, i, j, p1, p2);
						}
						quantidadeEmSequencia = 1;
					} else if (valorPeca != 99) {
						quantidadeEmSequencia++;
					}
					valorPecaAtual = valorPeca;
				} else {
					if (quantidadeEmSequencia >= 3) {
						sumir = true;
						MatrizUtils.verificaSequenciaColuna(matriz,
								quantidadeEmSequencia, i, j, p1, p2);
					}
					valorPecaAtual = -99;
					quantidadeEmSequencia = 0;
				}

			}
			// Same end-of-column close, with 9 one past the last row.
			if (quantidadeEmSequencia >= 3 && mVidros[8][j] != -5) {
				sumir = true;
				MatrizUtils.verificaSequenciaColuna(matriz,
						quantidadeEmSequencia, 9, j, p1, p2);
			}
		}
		return sumir;
	}

	/**
	 * Writes into Peca.varSlide how many cells each piece must fall, reading a negative valor as a
	 * piece about to vanish. It works on a copy of the values, so matriz is unchanged until
	 * criarNovasPecas moves the pieces, and it must run before sumir sets vanished values to 0.
	 */
	public void verificaTamanhoDaQueda() {
		int aux[][] = new int[9][7];
		int varSlide[][] = new int[9][7];

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (matriz[i][j] != null) {
					aux[i][j] = matriz[i][j].valor;
				} else {
					aux[i][j] = 0;
				}
			}
		}

		for (int j = 0; j < 7; j++) {

			// Going up each column, every vanishing cell pairs with the nearest surviving piece
			// above, which falls by the cells between them, holes included, and is then marked -2
			// so higher gaps look past it. Example: rows 8 and 7 vanish, row 6 holds a piece; row
			// 8 gives it 2, row 7 skips it and gives row 5 a slide of 2, and so on upward.
			for (int i = 8; i > -1; i--) {
				int vazios = 0;
				if (aux[i][j] < 0 && mVidros[i][j] != -5) {
					for (int k = i; k > -1; k--) {
						if (aux[k][j] >= 0 && mVidros[k][j] != -5) {
							varSlide[k][j] = vazios;
							aux[k][j] = -2;
							k = -1;
						} else {
							vazios++;
						}
					}
				}
			}
		}

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (matriz[i][j] != null) {
					matriz[i][j].varSlide = varSlide[i][j];
				}
			}
		}
	}

	/**
	 * Plays the breaking sound, scores and shows a combo label over every cell with negative
	 * valor, then runs each such cell's vanish sequence on its own thread. The cell whose sequence
	 * ends last calls criarNovasPecas, which relies on varSlide set by verificaTamanhoDaQueda.
	 */
	public void sumir() {
		soundManager.setVolume(0.4f);
		soundManager.playSound(5);
		final HashMap<Point, Boolean> todasSumir = new HashMap<Point, Boolean>();


		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (mVidros[i][j] != -5) {
					if (matriz[i][j].valor < 0) {
						// Every vanishing cell enters the map as false before any sequence starts;
						// it flips to true when its view is removed.
						todasSumir.put(new Point(i, j), false);

						AnimationSet animationSet = new AnimationSet(true);
						// The score label rises 0.6 of its height over 300 ms while fading out
						// between 250 and 450 ms.
						TranslateAnimation animation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -0.6f);
						animation.setDuration(300);
						animation.setInterpolator(new LinearInterpolator());
						animation.setStartOffset(0);
						animation.setFillAfter(true);
						animationSet.addAnimation(animation);

						FadeOut fadeOut = new FadeOut();
						Animation animFadeOut = fadeOut.anim();

						animFadeOut.setDuration(200);
						animFadeOut.setStartOffset(250);
						animFadeOut.setFillAfter(true);

						animationSet.setFillAfter(true);
						animationSet.addAnimation(animFadeOut);

						matrizPontos[i][j].setAnimation(animationSet);
						matrizPontos[i][j]
								.setBackgroundResource(R.drawable.combo1
										+ (quedasEmSequencia - 1));
						// Each cell earns 10 points times the cascade depth, so three cells on a
						// depth-2 cascade add 60.
						pontos += quedasEmSequencia * 10;

					}
				}
			}
		}
		textPontos.setText(pontos + " Pts");

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (mVidros[i][j] != -5) {
					final int fi = i;
					final int fj = j;
					if (matriz[i][j].valor < 0) {
						// Eight steps 60 ms apart, each posted to the UI thread: steps 0 to 5 show
						// piece frames 0 to 5 (skipped for a -999 estrela), step 0 also clears the
						// extra images and the overlay of a -3 cell, step 6 blanks the piece and
						// step 7 removes it and sets valor to 0.
						new Thread() {
							public void run() {
								for (int k = 0; k < 8; k++) {
									final int fk = k;
									new Thread() {
										public void run() {
											ApplicationContext.getInstance()
													.getActivityPrincipal()
													.runOnUiThread(
															new Runnable() {
																public void run() {
																	if (fk == 6) {
																		matriz[fi][fj].imagemPeca
																				.setImageBitmap(null);
																	} else if (fk == 7) {
																		containerPecas
																				.removeView(matriz[fi][fj]);
																		matriz[fi][fj].valor = 0;

																		todasSumir
																				.put(new Point(
																						fi,
																						fj),
																						true);
																		// The refill starts only when no entry is false,
																		// which happens at the last removal.
																		if (!todasSumir
																				.values()
																				.contains(
																						false)) {
																			criarNovasPecas();
																		}

																	} else {
																		if (matriz[fi][fj].valor != -999) {
																			matriz[fi][fj].imagemPeca
																					.setImageBitmap(imagens[Math
																							.abs(matriz[fi][fj].valor)][fk]);
																		}

																		if (fk == 0) {
																			matriz[fi][fj].imagemFlag
																					.setImageBitmap(null);
																			matriz[fi][fj].imagemAnimacao
																					.setBackgroundDrawable(null);
																			matriz[fi][fj].imagemPeca
																					.setBackgroundDrawable(null);
																			// The cell becomes 0 here, which is what lets
																			// verificaCompletouFase stop counting it.
																			if (mVidros[fi][fj] == -3) {
																				mVidros[fi][fj] = 0;
																				containerVidros
																						.removeView(matrizVidros[fi][fj]);

																			}
																		}

																	}
																}
															});
										}
									}.start();
									try {
										Thread.sleep(60);
									} catch (InterruptedException ex) {
										Logger.getLogger(
												PnlImplementacaoTela.class
														.getName()).log(
												Level.SEVERE, null, ex);
									}
								}
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * Applies the falls to matriz, fills emptied cells with new random pieces and starts cair when
	 * a short animation on the new pieces ends. Moved pieces keep their old views' positions until
	 * cair animates them down and sets their new layout.
	 */
	public void criarNovasPecas() {

		// Going bottom-up means a piece's target row was already emptied or vacated; only pieces
		// with positive valor move, so marked or removed ones stay put and are refilled below.
		for (int j = 0; j < 7; j++) {
			for (int i = 8; i >= 0; i--) {
				if (mVidros[i][j] != -5) {
					Peca peca = matriz[i][j];
					int tamanhoQueda = peca.varSlide;
					if (tamanhoQueda > 0 && peca.valor > 0) {
						matriz[i + tamanhoQueda][j] = peca;
						matriz[i][j] = null;
					}
				}
			}
		}

		// An alpha from 1 to 1 changes nothing on screen; it serves as a 50 ms timer whose end
		// calls cair.
		AlphaAnimation animacaoAlpha = new AlphaAnimation(1f, 1f);
		animacaoAlpha.setInterpolator(new LinearInterpolator());
		animacaoAlpha.setDuration(50);
		animacaoAlpha.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				cair();

			}
		});


		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (matriz[i][j] == null || matriz[i][j].valor == 0) {
					if (mVidros[i][j] != -5) {
						matriz[i][j] = new Peca(getContext());
						// Values are 1 to 6 with no check against runs; cair's next match check
						// removes any that form.
						int valor = new Random().nextInt(6) + 1;

						matriz[i][j].valor = valor;
						// new pieces start above the board and fall i + 1 rows
						matriz[i][j].setLayoutParams(LayoutUtils
								.getRelativeLayout(65, 65, (j * 65) + 12,
										11));

						// Starting at y 11, one row above row 0 at y 76, a fall of i + 1 rows
						// lands at 11 + (i + 1) * 65 = 76 + i * 65, row i's own position.
						matriz[i][j].varSlide = i + 1;
						matriz[i][j].setAnimation(animacaoAlpha);
						containerPecas.addView(matriz[i][j]);

						matriz[i][j].imagemPeca.setImageBitmap(imagens[valor][0]);

					} else {
						matriz[i][j] = null;
					}
				}
			}
		}

	}

	/**
	 * Animates every piece with positive varSlide down varSlide times its own height with a bounce
	 * over 200 ms, and when the last one lands decides what follows: another round of matches or
	 * the end of the move.
	 */
	public void cair() {
		final HashMap<Point, Boolean> todasCair = new HashMap<Point, Boolean>();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				// The map is filled completely before any animation is attached, so no early
				// landing can find it all true.
				if (matriz[i][j] != null && matriz[i][j].varSlide > 0) {
					todasCair.put(new Point(i, j), false);
				}
			}
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (matriz[i][j] != null && matriz[i][j].varSlide > 0) {

					final Peca peca = matriz[i][j];

					peca.clearAnimation();
					TranslateAnimation animation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, peca.varSlide);
					animation.setInterpolator(new BounceInterpolator());
					animation.setDuration(200);
					animation.setFillAfter(true);
					animation.setFillEnabled(true);

					final int fi = i;
					final int fj = j;
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							peca.requestLayout();
							peca.refreshDrawableState();
							peca.setVisibility(ImageView.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {

							// Landing resets the idle clock, so the hint waits for 8000 ms after
							// the board settles.
							tempoUltimaInteracao = System.currentTimeMillis();

							peca.clearAnimation();

							peca.requestLayout();
							// Fixes the view at its target cell, so clearing the animation leaves
							// it in place.
							peca.setLayoutParams(LayoutUtils.getRelativeLayout(
									65, 65, (fj * 65) + 12, (fi * 65) + 76));


							peca.varSlide = 0;

							todasCair.put(new Point(fi, fj), true);

							if (!todasCair.values().contains(false)) {

								boolean mudou = verificaEstrelaNaUltimaLinha();

								// The estrela check ran before the match check and its result is
								// kept, so a marked estrela starts another round even without a
								// run; each round raises the cascade depth and calls sumir.
								if (verificaPecasIguais(null, null) || mudou) {
									verificaTamanhoDaQueda();
									if (quedasEmSequencia < 5) {
										quedasEmSequencia++;
									}

									sumir();
								} else {
									// The board is settled: input reopens and the level end is
									// checked; a board with no valid move shows the nomoremove
									// image for 2 s, then criarNovaMatriz(false) rebuilds it,
									// keeping estrela and FLAG_CONGELADA pieces.
									flagProcessando = false;
									verificaCompletouFase();

									RetornoMovimentoValido movimentoValido = MatrizUtils
											.verificaSeHaMovimentos(matriz,
													mVidros);
									if (movimentoValido == null) {
										containerTouch
												.setBackgroundResource(R.drawable.nomoremove);

										new Thread() {
											public void run() {
												try {
													Thread.sleep(2000);
												} catch (InterruptedException ex) {
													Logger.getLogger(
															PnlImplementacaoTela.class
																	.getName())
															.log(Level.SEVERE,
																	null, ex);
												}
												ApplicationContext
														.getInstance()
														.getActivityPrincipal()
														.runOnUiThread(
																new Runnable() {
																	@Override
																	public void run() {
																		containerTouch
																				.setBackgroundDrawable(null);
																		criarNovaMatriz(false);
																	}
																});
											}
										}.start();
									}
								}
							}

						}
					});

					peca.setAnimation(animation);

					// Zeroed right after the animation took its distance, so a second cair call
					// before landing finds nothing left to move.
					matriz[i][j].varSlide = 0;
				}
			}
		}
	}

	/**
	 * Marks with valor -999, so sumir removes it, any estrela piece on the lowest real cell of its
	 * column, looking up past as many as three -5 cells; returns whether any was marked. Example:
	 * with rows 8 and 7 of a column at -5, an estrela at row 6 is marked.
	 */
	public boolean verificaEstrelaNaUltimaLinha() {
		boolean mudou = false;
		for (int j = 0; j < 7; j++) {
			if (matriz[8][j] != null && matriz[8][j].isEstrela()) {
				matriz[8][j].valor = -999;
				mudou = true;
			}
			if (mVidros[8][j] == -5) {
				if (matriz[7][j] != null && matriz[7][j].isEstrela()) {
					matriz[7][j].valor = -999;
					mudou = true;
				}
				if (mVidros[7][j] == -5) {
					if (matriz[6][j] != null && matriz[6][j].isEstrela()) {
						matriz[6][j].valor = -999;
						mudou = true;
					}
					if (mVidros[6][j] == -5) {
						if (matriz[5][j] != null && matriz[5][j].isEstrela()) {
							matriz[5][j].valor = -999;
							mudou = true;
						}
					}
				}
			}

			// This count runs inside the column loop, so the whole board is rescanned once per
			// column and the tip test sees mudou as set by the columns checked so far.
			boolean contemCadeado = false;
			boolean contemGelo = false;
			int numEstrelas = 0;
			for (int i = 0; i < 9; i++) {
				for (int k = 0; k < 7; k++) {
					if (mVidros[i][k] == Peca.FLAG_CADEADO) {
						contemCadeado = true;
					}
					if (matriz[i][k] != null && matriz[i][k].flag == Peca.FLAG_CONGELADA) {
						contemGelo = true;
					}
					if (matriz[i][k] != null && matriz[i][k].isEstrela()) {
						numEstrelas++;
					}
				}
			}

			// verificaCompletouFase also calls verificaCompletou, so it runs only when the
			// cheaper tests before it pass. Setting exibindoPirata here stops later columns in
			// this loop from showing the tip again.
			if (numEstrelas == 1 && contemGelo && mudou
					&& contemCadeado && !verificaCompletouFase()
					&& !exibindoPirata) {
				exibindoPirata = true;
				flagProcessando = true;
				removeView(balao);
				addView(balao);
				removeView(textoBalao);
				addView(textoBalao);
				pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370,
						0, 668));
				removeView(pirata);
				addView(pirata);

				textoBalao.setBackgroundResource(R.drawable.txt_gelo);
				exibirPirata();
			}

		}

		return mudou;
	}

	/**
	 * Complete when no cell holding a piece is an estrela, FLAG_CONGELADA or still -3; then
	 * acertos is set to acertosNecessarios. verificaCompletou is called either way and the result
	 * is returned.
	 */
	public boolean verificaCompletouFase() {
		boolean completou = true;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (matriz[i][j] != null
						&& (matriz[i][j].isEstrela()
								|| matriz[i][j].flag == Peca.FLAG_CONGELADA || mVidros[i][j] == -3)) {
					completou = false;
				}

			}
		}

		if (completou) {
			acertos = acertosNecessarios;
		}

		verificaCompletou();

		return completou;
	}

	/**
	 * Rebuilds every piece view. With inicioFase true it places estrela pieces on -6 cells and
	 * FLAG_CONGELADA on -1 cells; with false it reads the old board to keep estrela and
	 * FLAG_CONGELADA pieces, so matriz must hold a Peca in every non -5 cell.
	 */
	public void criarNovaMatriz(boolean inicioFase) {
		tempoUltimaInteracao = System.currentTimeMillis();

		containerPecas.removeAllViews();

		Random rand = new Random();

		int matrizNumerica[][] = new int[9][7];

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				int valorAux = rand.nextInt(6) + 1;
				// Cells fill in row order, so the two above and two to the left are already set;
				// the value is rerolled while both cells above equal it, then while both cells to
				// the left do.
				if (i > 1) {
					while (matrizNumerica[i - 1][j] == valorAux
							&& matrizNumerica[i - 2][j] == valorAux) {
						valorAux = rand.nextInt(6) + 1;
					}
				}
				if (j > 1) {
					while (matrizNumerica[i][j - 1] == valorAux
							&& matrizNumerica[i][j - 2] == valorAux) {
						valorAux = rand.nextInt(6) + 1;
					}
				}
				matrizNumerica[i][j] = valorAux;
			}
		}

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (mVidros[i][j] != -5) {

					// An estrela gets valor 99 and the estrela image; other cells take the
					// generated value and its first frame.
					if ((!inicioFase && matriz[i][j].estrela)
							|| inicioFase && mVidros[i][j] == -6) {
						matriz[i][j] = new Peca(getContext());
						matriz[i][j].setEstrela(true);
						matriz[i][j].valor = 99;
						matriz[i][j].imagemPeca.setImageBitmap(imagemEstrela);

					} else {

						if (!inicioFase && matriz[i][j].flag == Peca.FLAG_CONGELADA) {
							matriz[i][j] = new Peca(getContext());
							matriz[i][j].setFlag(Peca.FLAG_CONGELADA);
						} else {
							matriz[i][j] = new Peca(getContext());
						}

						int valor = matrizNumerica[i][j];
						matriz[i][j].valor = valor;
						matriz[i][j].imagemPeca.setImageBitmap(imagens[valor][0]);

					}
					if (inicioFase) {
						if (mVidros[i][j] == -1) {
							matriz[i][j].setFlag(Peca.FLAG_CONGELADA);
						}
						if (mVidros[i][j] == Peca.FLAG_CADEADO) {

						}
					}

					matriz[i][j].setLayoutParams(LayoutUtils.getRelativeLayout(
							65, 65, (j * 65) + 12, (i * 65) + 76));

					matriz[i][j].setAnimation(FadeIn.anim());

					containerPecas.addView(matriz[i][j]);
				} else {
					matriz[i][j] = null;
				}

			}
		}
	}

	/**
	 * Plays sound 6 and shows the raio effect: with only j set a full column, with only i set a
	 * full row, with both a column strip ending at row i. Twelve steps 50 ms apart play the five
	 * frames twice, blank the image at step 10 and remove it at step 11.
	 */
	public void exibirRaio(int i, int j) {
		soundManager.setVolume(0.7f);
		soundManager.playSound(6);
		final ImageView imgraio = new ImageView(getContext());
		boolean coluna = true;
		if (i == -1 || j == -1) {
			if (i != -1) {
				coluna = false;
				imgraio.setLayoutParams(LayoutUtils.getRelativeLayout(455, 65,
						12, (i * 65) + 76));
			} else if (j != -1) {
				imgraio.setLayoutParams(LayoutUtils.getRelativeLayout(65, 585,
						(j * 65) + 12, 76));
			}
		} else {
			// The top moves up so the 585-tall strip ends at the bottom of row i: for i = 3 the
			// top is 76 - 325 = -249 and the bottom is 336, row 3's top 271 plus 65.
			imgraio.setLayoutParams(LayoutUtils.getRelativeLayout(65, 585,
					(j * 65) + 12, 76 - ((8 - i) * 65)));

		}

		final boolean fColuna = coluna;

		containerVidros.addView(imgraio);
		new Thread() {
			public void run() {
				for (int k = 0; k < 12; k++) {
					final int fk = k;
					new Thread() {
						public void run() {
							ApplicationContext.getInstance()
									.getActivityPrincipal()
									.runOnUiThread(new Runnable() {
										public void run() {
											if (fk == 10) {
												imgraio.setImageBitmap(null);
											} else if (fk == 11) {
												containerVidros
														.removeView(imgraio);
											} else {
												if (fk > 4) {
													if (fColuna) {
														imgraio.setImageBitmap(imagensRaioVertical[fk - 5]);
													} else {
														imgraio.setImageBitmap(imagensRaioHorizontal[fk - 5]);
													}
												} else {
													if (fColuna) {
														imgraio.setImageBitmap(imagensRaioVertical[fk]);

													} else {
														imgraio.setImageBitmap(imagensRaioHorizontal[fk]);
													}
												}
											}
										}
									});
						}
					}.start();

					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
						Logger.getLogger(PnlImplementacaoTela.class.getName())
								.log(Level.SEVERE, null, ex);
					}
				}
			}
		}.start();
	}

	/**
	 * Slides the pirata panel up by its 370 height over 1 s, pins it at y 298 with new layout
	 * params, then grows the balao from its bottom-left corner and shows textoBalao when that
	 * ends. Callers set textoBalao's image and re-add the panels first.
	 */
	public void exibirPirata() {
		exibindoPirata = true;
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		animation.setInterpolator(new OvershootInterpolator(1.1f));
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				pirata.clearAnimation();
				pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370,
						0, 668 - 370));

				ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				scale.setDuration(500);

				balao.setAnimation(scale);
				balao.setVisibility(View.VISIBLE);
				// Before the first move the tip alone holds input. Later the tip shows during a
				// cascade, and cair unlocks input when that cascade ends.
				if (moves == 0) {
					flagProcessando = false;
				}

				scale.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						textoBalao.setVisibility(View.VISIBLE);

					}
				});

			}
		});
		pirata.setAnimation(animation);
	}

	/**
	 * Reverses exibirPirata: shrinks the balao and hides both tip panels, then slides the pirata
	 * down by its height and resets its layout to y 668 when that ends.
	 */
	public void esconderPirata() {

		ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		scale.setDuration(500);

		balao.setAnimation(scale);
		balao.setVisibility(View.INVISIBLE);
		textoBalao.setVisibility(View.INVISIBLE);

		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);

				pirata.setAnimation(animation);
				pirata.setVisibility(View.INVISIBLE);
				pirata.setVisibility(View.VISIBLE);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						pirata.setLayoutParams(LayoutUtils.getRelativeLayout(
								320, 370, 0, 668));
					}
				});

			}
		});

	}

	/**
	 * Does nothing; the clock thread started in the constructor updates textTempo.
	 */
	@Override
	public void atualizarTempo(int tempo) {

	}

	/**
	 * Starts a level: resets per-level state, loads the cell table and time limit, rebuilds all
	 * view layers, builds the first board and installs the touch handler. Input stays blocked at
	 * the end when a tip is shown (levels 1, 6, 7 and 10); otherwise it is cleared here.
	 */
	@Override
	public void atualizarImplementacaoFase() {
		quedasEmSequencia = 1;
		moves = 0;
		flagTrocando = false;
		flagProcessando = true;

		// level is 1-based, so level 1 reads fases[0].
		mVidros = new ControleVidros().fases[level - 1];
		tempoInicio = System.currentTimeMillis();
		renderizarImplementacaoFase();

		removeView(textPontos);
		// Everything, the tip panels included, is removed and re-added in the order below; later
		// views draw on top of earlier ones.
		removeAllViews();

		containerFundoPeca = new RelativeLayout(getContext());
		containerFundoPeca.setLayoutParams(LayoutUtils.getLayoutFullScreen());
		containerFundoPeca.setBackgroundResource(R.drawable.fundopadrao);
		addView(containerFundoPeca);


		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (mVidros[i][j] != -5) {
					ImageView imageView = new ImageView(getContext());
					imageView.setBackgroundResource(R.drawable.bloco);
					imageView.setLayoutParams(LayoutUtils.getRelativeLayout(65,
							65, (j * 65) + 12, (i * 65) + 76));
					containerFundoPeca.addView(imageView);
				}
			}
		}

		containerPecas = new RelativeLayout(getContext());
		containerPecas.setLayoutParams(LayoutUtils.getLayoutFullScreen());
		addView(containerPecas);

		RelativeLayout topoSobreposto = new RelativeLayout(getContext());
		topoSobreposto.setLayoutParams(LayoutUtils.getRelativeLayout(480, 77,
				0, 0));
		topoSobreposto.setBackgroundResource(R.drawable.topo_sobreposto);
		addView(topoSobreposto);

		// Needs containerPecas and the new mVidros already set, since it adds pieces to the one
		// and reads the other.
		criarNovaMatriz(true);

		containerVidros = new RelativeLayout(getContext());
		containerVidros.setLayoutParams(LayoutUtils.getLayoutFullScreen());
		addView(containerVidros);


		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				matrizVidros[i][j] = new ImageView(getContext());
				matrizPontos[i][j] = new TextView(getContext());

				matrizPontos[i][j].setLayoutParams(LayoutUtils.getRelativeLayout(
						65, 65, (j * 65) + 12, (i * 65) + 76));
				matrizVidros[i][j].setLayoutParams(LayoutUtils.getRelativeLayout(
						65, 65, (j * 65) + 12, (i * 65) + 76));
				containerVidros.addView(matrizVidros[i][j]);
				containerVidros.addView(matrizPontos[i][j]);
				// -3 cells get the vidro image and FLAG_CADEADO cells the block image; others keep
				// a blank overlay.
				if (mVidros[i][j] == -3) {
					matrizVidros[i][j].setBackgroundResource(R.drawable.vidro);
				} else if (mVidros[i][j] == Peca.FLAG_CADEADO) {
					matrizVidros[i][j].setBackgroundResource(R.drawable.block);

				}

			}
		}

		if (level == 1 ) {
			addView(balao);
			addView(textoBalao);
			pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370, 0,
					668));
			addView(pirata);

			textoBalao.setBackgroundResource(R.drawable.txt_vidro);
			exibirPirata();
		} else if ( level == 6) {
			addView(balao);
			addView(textoBalao);
			pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370, 0,
					668));
			addView(pirata);

			textoBalao.setBackgroundResource(R.drawable.txt_star);
			exibirPirata();
		} else if (level == 7) {
			addView(balao);
			addView(textoBalao);
			pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370, 0,
					668));
			addView(pirata);

			textoBalao.setBackgroundResource(R.drawable.txt_gelo);
			exibirPirata();
		} else if (level == 10) {
			addView(balao);
			addView(textoBalao);
			pirata.setLayoutParams(LayoutUtils.getRelativeLayout(320, 370, 0,
					668));
			addView(pirata);

			textoBalao.setBackgroundResource(R.drawable.txt_cadeado);
			exibirPirata();
		} else {
			flagProcessando = false;
		}
		// The balao and its text start hidden; exibirPirata shows them after the slide-in.
		balao.setVisibility(View.INVISIBLE);
		textoBalao.setVisibility(View.INVISIBLE);

		textPontos.setLayoutParams(LayoutUtils.getRelativeLayout(300, 60, 0,
				0));

		RelativeLayout rodapeSobreposto = new RelativeLayout(getContext());
		rodapeSobreposto.setLayoutParams(LayoutUtils.getRelativeLayout(480, 132,
				0, 668));
		rodapeSobreposto.setBackgroundResource(R.drawable.rodape_sobreposto);
		addView(rodapeSobreposto);

		containerTouch = new RelativeLayout(getContext());
		containerTouch.setLayoutParams(LayoutUtils.getLayoutFullScreen());
		addView(containerTouch);

		// Hit-tests each piece's bounds to find the touched cell, and two distinct cells sharing a
		// side are swapped. Returning true keeps ACTION_MOVE events coming, so dragging from one
		// piece onto its neighbour selects both.
		containerTouch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent evento) {

				if (flagTrocando || flagProcessando) {
					return false;
				}
				if (exibindoPirata) {
					exibindoPirata = false;
					esconderPirata();
				}

				if (evento.getAction() == MotionEvent.ACTION_DOWN
						|| evento.getAction() == MotionEvent.ACTION_MOVE) {

					alertandoMovimento = false;
					tempoUltimaInteracao = System.currentTimeMillis();
					for (int i = 0; i < 9; i++) {
						for (int j = 0; j < 7; j++) {
							if (matriz[i][j] != null) {
								matriz[i][j].imagemPeca.clearAnimation();
							}
						}
					}

					if (pecasSelecionadasParaTroca.size() > 2) {
						pecasSelecionadasParaTroca.clear();
					}

					int xEvento = (int) evento.getX();
					int yEvento = (int) evento.getY();

					for (int i = 0; i < 9; i++) {
						for (int j = 0; j < 7; j++) {
							if (matriz[i][j] != null) {

								Peca peca = matriz[i][j];
								Rect outRect = new Rect();
								peca.getHitRect(outRect);

								if (outRect.contains(xEvento, yEvento)) {
									// A FLAG_CADEADO cell is never added to the selection.
									if (mVidros[i][j] == Peca.FLAG_CADEADO) {
										return false;
									}

									if (!pecasSelecionadasParaTroca
											.contains(new Point(i, j))) {
										pecasSelecionadasParaTroca.add(new Point(
												i, j));

										if (pecasSelecionadasParaTroca.size() == 2) {

											Point p1 = pecasSelecionadasParaTroca
													.get(0);
											Point p2 = pecasSelecionadasParaTroca
													.get(1);

											// Points hold (row, column), so neighbours differ by 1
											// in exactly one; (4, 2) and (4, 3) swap, while (4, 2)
											// and (5, 3) only clear the selection.
											if ((Math.abs(p1.x - p2.x) == 1
													&& p1.y == p2.y)
													|| (Math.abs(p1.y - p2.y) == 1 && p1.x == p2.x)) {

												trocar(p1, p2, true);

											}
											pecasSelecionadasParaTroca.clear();
										}
									}
								}
							}
						}
					}
				}
				return true;
			}
		});

		progressBar.setLayoutParams(LayoutUtils.getRelativeLayout(470, 80, 5, -20));
		progressBar.setMax(tempoMaximo);
		addView(progressBar);
		addView(textTempo);

	}



	/**
	 * Animates p1 and p2 into each other's place; when the second animation ends they are swapped
	 * in matriz and in layout params and checked for runs. A match counts a move, resets the
	 * cascade depth to 1 and calls sumir; no match swaps back once with repetir false, then
	 * reopens input.
	 */
	public void trocar(final Point p1, final Point p2, final boolean repetir) {
		flagTrocando = true;
		// Distances are in piece sizes, column difference across and row difference down: p1 (4,
		// 2) to p2 (4, 3) moves p1 one width right and p2 one width left.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, p2.y - p1.y,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, p2.x - p1.x);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		matriz[p1.x][p1.y].setAnimation(animation);

		TranslateAnimation animation2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, p1.y - p2.y,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, p1.x - p2.x);
		animation2.setDuration(300);
		animation2.setFillAfter(true);
		animation2.setFillEnabled(true);
		animation2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				matriz[p2.x][p2.y].clearAnimation();
				matriz[p2.x][p2.y].requestLayout();

				matriz[p1.x][p1.y].clearAnimation();
				matriz[p1.x][p1.y].requestLayout();

				Peca temp = matriz[p1.x][p1.y];
				ViewGroup.LayoutParams layoutParamsTemp = matriz[p1.x][p1.y]
						.getLayoutParams();

				matriz[p1.x][p1.y].setLayoutParams(matriz[p2.x][p2.y]
						.getLayoutParams());
				matriz[p2.x][p2.y].setLayoutParams(layoutParamsTemp);
				matriz[p1.x][p1.y] = matriz[p2.x][p2.y];
				matriz[p2.x][p2.y] = temp;

				// verificaPecasIguais sets flagProcessando; on a match it stays set until cair
				// settles the board, on no match it is cleared below.
				if (verificaPecasIguais(p1, p2)) {
					verificaTamanhoDaQueda();

					moves++;

					quedasEmSequencia = 1;
					sumir();
					flagTrocando = false;
				} else {

					// The swap-back passes false, so it cannot swap back again and clears
					// flagTrocando when it ends.
					if (repetir) {
						trocar(p2, p1, false);
					} else {
						flagTrocando = false;
					}
					flagProcessando = false;
				}
			}
		});
		matriz[p2.x][p2.y].setAnimation(animation2);


		// The same visibility toggle as in the idle hint, applied to both pieces so both swap
		// animations run.
		matriz[p1.x][p1.y].setVisibility(ImageView.INVISIBLE);
		matriz[p2.x][p2.y].setVisibility(ImageView.INVISIBLE);
		matriz[p1.x][p1.y].setVisibility(ImageView.VISIBLE);
		matriz[p2.x][p2.y].setVisibility(ImageView.VISIBLE);

	}

	/**
	 * Sets tempoMaximo from the per-level table for levels up to 108 and to 360000 above that;
	 * atualizarImplementacaoFase calls it before giving progressBar its maximum.
	 */
	@Override
	public void renderizarImplementacaoFase() {
		if (level > 108) {
			tempoMaximo = 360000;
		} else {
			tempoMaximo = new ControleTempos().tempo[level - 1];
		}
	}

	@Override
	public void drawMoveMultiplayer(String movimento)  {
	}

	@Override
	public void initBoard() {
		super.initBoard();
	}

	@Override
	public void habilitarBotoes(boolean b) {
	}
}
