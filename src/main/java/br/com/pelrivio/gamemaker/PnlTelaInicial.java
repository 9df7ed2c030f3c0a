/*
 * Builds one start screen per process and takes turns with the level panel as the activity's
 * content. show refreshes the title and Play's label from ApplicationContext and sets this screen
 * as content; Play either unpauses a paused panel or starts its level anew with initBoard, then
 * sets the panel as content. The panel calls show again when a level ends.
 */
package br.com.pelrivio.gamemaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The start screen: the game's name and Play, which starts the level panel's level, or takes a
 * paused level up again.
 */
public class PnlTelaInicial extends RelativeLayout {

	private static PnlTelaInicial instance;

	/**
	 * The first call, from the game activity, binds the screen to that activity.
	 */
	public static PnlTelaInicial getInstance(Context context) {
		// Later contexts are ignored, so the screen stays bound to the first activity, whose
		// setContentView both show and Play use.
		if (instance == null) {
			instance = new PnlTelaInicial(context);
		}
		return instance;
	}

	TextView textNomeJogo;
	Button botaoJogar;

	private PnlTelaInicial(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(20, 25, 45));

		textNomeJogo = new TextView(context);
		textNomeJogo.setLayoutParams(LayoutUtils.getRelativeLayout(480, 120, 0, 200));
		textNomeJogo.setGravity(Gravity.CENTER);
		textNomeJogo.setTextSize(32);
		textNomeJogo.setTextColor(Color.WHITE);
		addView(textNomeJogo);

		botaoJogar = new Button(context);
		// The design sizes centre the 300-wide button: 90 + 300 + 90 = 480.
		botaoJogar.setLayoutParams(LayoutUtils.getRelativeLayout(300, 100, 90, 420));
		botaoJogar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PnlAbstractFase fase = ApplicationContext.getInstance().getAbstractFase();
				if (fase.isPausado()) {
					fase.setOnPause(false);
				} else {
					fase.initBoard();
				}
				((Activity) getContext()).setContentView(fase);
			}
		});
		addView(botaoJogar);
	}

	public void show() {
		textNomeJogo.setText(ApplicationContext.getInstance().getNomeJogo());
		botaoJogar.setText("Jogar fase " + ApplicationContext.getInstance().getAbstractFase().level);
		((Activity) getContext()).setContentView(this);
	}
}
