/*
 * Bootstraps the game. On creation it fills the shared ApplicationContext and LevelsValues with
 * this game's settings and level counts, and registers PnlImplementacaoTela as the level screen.
 * It then launches the gamemaker MainActivity at most once per ApplicationContext and finishes
 * itself. The back key pauses the current level and shows the start screen instead of leaving.
 */
package br.com.pelrivio.squarediamond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import br.com.pelrivio.gamemaker.ApplicationContext;
import br.com.pelrivio.gamemaker.LevelsValues;
import br.com.pelrivio.gamemaker.PnlTelaInicial;

public class MainActivity extends Activity {
	
	Context context;
	
	android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
	
	boolean iniciado = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		context = this;
		
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		// This must come first, because Peca and ControleTempos reach resources and system
		// services through this activity reference.
		applicationContext.setActivityPrincipal(this);
		applicationContext.setIdAdMob("ca-app-pub-0000000000000000/0000000000");
		applicationContext.setIdAdMobPopup("ca-app-pub-0000000000000000/1111111111");
		applicationContext.setNomeJogo("Square Diamond");
		applicationContext.setFlagNomeJogo("Diamonds");
		applicationContext.setUrlFacebook("https://play.google.com/store/apps/details?id=com.example.pendente");
		applicationContext.setUrlImagemFacebook("pendente");
		applicationContext.setIdScoreloop("pendente");
		applicationContext.setIdScoreLoopSecret("pendente");
		
		LevelsValues.setTempoMaximo(new int[] {   });
		LevelsValues.setNomesFases(new String[][] {  });
		LevelsValues.setAcertosNecessarios(new int[] {  });
		
		LevelsValues.setQuantidadeFases(180);
		LevelsValues.setQuantidadeFasesFree(180);
		LevelsValues.setQuantidadeFasesLiberadas(0);
		
		applicationContext.setPossuiCategorias(false);
		
		applicationContext.setBotoesFaseFundoFixo(true);
		
		applicationContext.setAbstractFase(PnlImplementacaoTela.getInstance(context));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(   WindowManager.LayoutParams.FLAG_FULLSCREEN,     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The iniciado flag lives in the singleton, so when this activity is created again it does
		// not start a second game activity.
		if(!applicationContext.isIniciado())
		{
			Intent myIntent = new Intent(this, br.com.pelrivio.gamemaker.MainActivity.class);
			startActivity(myIntent);
			applicationContext.setIniciado(true);
		}
		
		// Runs on every path, so this activity only sets up state and hands off to the activity it
		// started.
		finish();
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent callback) 
	{		
	}
  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		// voltar pausa a fase e exibe a tela inicial
		boolean retorno = true;		
		// Back is consumed by returning true after pausing the level, so the system does not close
		// the activity; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			System.out.println("\n\n\nMostrar tela inicial\n\n\n");
	        ApplicationContext.getInstance().getAbstractFase().setOnPause(true);
			PnlTelaInicial.getInstance(context).show();
		}
		else 
		{
			retorno = super.onKeyDown(keyCode, event);
		}
		return retorno;
	  }
}
