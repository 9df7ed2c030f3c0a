/*
 * Draws one board piece as a RelativeLayout that stacks three scaled 66 by 66 ImageViews: the
 * piece, an animation layer and a flag overlay. valor is the colour that MatrizUtils compares, and
 * it negates valor to mark a piece for removal. especial selects the power that a match of four or
 * five gives. estrela makes row, column and colour sweeps skip the piece. setFlag and setEspecial
 * store their value and swap in the matching image or looping animation.
 */
package br.com.pelrivio.squarediamond;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.pelrivio.gamemaker.ApplicationContext;
import br.com.pelrivio.gamemaker.LayoutUtils;

public class Peca extends RelativeLayout{

	// Flags são utilizadas para controlar quebras de vidro
	static final int FLAG_CONGELADA = 2;
	/**
	 * MatrizUtils compares the glass grid values with this one; a cell holding it counts as
	 * blocked when searching for moves.
	 */
	static final int FLAG_CADEADO = -4;

	// Peças especiais
	static final int ESPECIAL_HORIZONTAL = 2;
	/**
	 * These reuse the number 2 from the flags but are stored in especial, not flag, so the two
	 * never mix; MatrizUtils treats any especial above 0 as a power to fire.
	 */
	static final int ESPECIAL_TODAS_COR = 3;

	public ImageView imagemAnimacao;
	public ImageView imagemPeca;
	public ImageView imagemFlag;
	public int flag;

	public int varSlide = 0;

	public int valor = 0;// tipo da peça -> cor da mesma
	public int especial = 0;// qual especial a peça irá disparar.

	/**
	 * MatrizUtils skips pieces with this set when it clears a whole row, column or colour.
	 */
	boolean estrela = false;

	/**
	 * Both bitmaps are decoded once, when the class loads, through the activity stored in
	 * ApplicationContext, so that activity must be set before any Peca is first used.
	 */
	static Bitmap imagemCadeado = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ApplicationContext.getInstance().getActivityPrincipal().getResources(), R.drawable.block), LayoutUtils.getLarguraEscalada(66), LayoutUtils.getAlturaEscalada(66), true);
	static Bitmap imagemGelo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ApplicationContext.getInstance().getActivityPrincipal().getResources(), R.drawable.gelo), LayoutUtils.getLarguraEscalada(66), LayoutUtils.getAlturaEscalada(66), true);

	public Peca(Context c) 
	{
		super(c);
		
		imagemAnimacao = new ImageView(c);
		imagemPeca = new ImageView(c);
		imagemFlag = new ImageView(c);
		
		imagemAnimacao.setLayoutParams(LayoutUtils.getRelativeLayout(66, 66, 0, 0));
		imagemPeca.setLayoutParams(LayoutUtils.getRelativeLayout(66, 66, 0, 0));
		imagemFlag.setLayoutParams(LayoutUtils.getRelativeLayout(66, 66, 0, 0));
		
		// The add order sets the stacking: the flag is drawn over the animation, which is drawn
		// over the piece.
		addView(imagemPeca);
		addView(imagemAnimacao);
		addView(imagemFlag);
	}

	// Coloca a peça como congelada (por exemplo) passando a flag
	public void setFlag(int f)
	{
		this.flag = f;
		
		// Only FLAG_CONGELADA changes the overlay; any other value, FLAG_CADEADO included, is
		// stored while the previous overlay image stays.
		if(flag == FLAG_CONGELADA)
			imagemFlag.setImageBitmap(imagemGelo);
		else
			if(flag == FLAG_CADEADO)
			{

			}
	}

	public void setEspecial(int especial)
	{
		this.especial = especial;
		
		// Both animations are rebuilt on every call, with each frame shown for 55 ms and looping.
		AnimationDrawable animacaoEspecial1 = new AnimationDrawable();
		animacaoEspecial1.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.d1), 55);
		animacaoEspecial1.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.d2), 55);
		animacaoEspecial1.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.d3), 55);
		animacaoEspecial1.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.d4), 55);
		animacaoEspecial1.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.d5), 55);
		animacaoEspecial1.setOneShot(false);

		AnimationDrawable animacaoEspecial2 = new AnimationDrawable();
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m1), 55);
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m2), 55);
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m3), 55);
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m4), 55);
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m5), 55);
		animacaoEspecial2.addFrame(ApplicationContext.getInstance().getActivityPrincipal().getResources().getDrawable(R.drawable.m6), 55);
		animacaoEspecial2.setOneShot(false);

		// The horizontal power animates the whole piece's background, while the all-of-colour
		// power uses the animation layer. Calling stop and then start restarts the animation from
		// its first frame. Any other value only stores especial and touches no drawable.
		if(this.especial == ESPECIAL_HORIZONTAL) 
		{
			// usa a animação da peça especial como fundo da peça
			setBackgroundDrawable(animacaoEspecial1);
			
			animacaoEspecial1.stop();
			animacaoEspecial1.start();
		}
		else
			if(this.especial == ESPECIAL_TODAS_COR) 
			{				
				imagemAnimacao.setBackgroundDrawable(animacaoEspecial2);
				
				animacaoEspecial2.stop();
				animacaoEspecial2.start();
			}
	}

	public boolean isEstrela() {
		return estrela;
	}

	public void setEstrela(boolean estrela) {
		this.estrela = estrela;
	}	
}
