/*
 * Holds a table of default values per index and, when constructed, tries to replace them with a
 * list read from a Tag Manager container. The container is opened and refreshed synchronously. The
 * fetched list is parsed only when the device has an active connection and the fetched string is
 * longer than 10 characters; otherwise the defaults stay. Any exception is printed and swallowed,
 * so the tempo array always holds values, fetched or default.
 */
package br.com.pelrivio.squarediamond;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.pelrivio.gamemaker.ApplicationContext;

import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.TagManager;

public class ControleTempos {

	private static final String CONTAINER_ID 			= "GTM-XXXXXX";

	
	/**
	 * Defaults that the container list overwrites in place by index; any entries the list does not
	 * reach keep these values.
	 */
	int[] tempo = {
			300000, 300000, 300000, 300000, 240000, 
			240000, 240000, 240000, 240000, 240000, 
			300000, 240000, 240000, 240000, 240000, 
			240000, 360000, 240000, 360000, 180000, 
			120000, 180000, 180000, 180000, 120000, 
			120000, 240000, 120000, 180000, 120000, 
			180000, 120000, 120000, 180000, 180000, 
			240000, 240000, 180000, 240000, 120000, 
			180000, 180000, 180000, 240000, 180000, 
			180000, 180000, 240000, 180000, 120000, 
			240000, 90000, 120000, 180000, 240000, 
			180000, 180000, 420000, 180000, 120000, 
			120000, 120000, 180000, 420000, 120000, 
			180000, 240000, 120000, 240000, 150000, 
			180000, 240000, 180000, 240000, 240000, 
			270000, 180000, 180000, 180000, 180000, 
			180000, 120000, 180000, 240000, 180000, 
			240000, 120000, 180000, 180000, 180000, 
			360000, 120000, 300000, 360000, 300000, 
			300000, 360000, 300000, 240000, 120000, 
			240000, 240000, 240000, 360000, 240000, 
			180000, 240000, 180000};


	public ControleTempos(){

		try{
			TagManager tagManager = TagManager.getInstance(ApplicationContext.getInstance().getActivityPrincipal());
			final ContainerOpener.ContainerFuture cf = ContainerOpener.openContainer(tagManager, CONTAINER_ID,ContainerOpener.OpenType.PREFER_FRESH, null);
				// get() waits for the container future to resolve, so the constructor can hold up
				// the thread that calls it.
				Container c = cf.get();
				c.refresh();
				String lista = c.getString("tempossquarediamond");
				System.out.println("++++++++++" + System.currentTimeMillis());
				System.out.println("++++++++++" + c.getLastRefreshTime());
				if(isNetworkAvailable() && lista.length() > 10){
					// Example: the text ["100","200"] becomes 100,200 and sets tempo[0]=100 and
					// tempo[1]=200.
					lista = lista.replace("[","").replace("]", "").replace("\"", "");
					String[] valores = lista.split(",");
					for(int i =0 ; i<valores.length ; i ++){
						// Only newlines are stripped, so a value with a leading space fails to
						// parse; that failure, or an index past the end of tempo, skips just that
						// entry.
						try{
							tempo[i] = Integer.parseInt(valores[i].replace("\n", ""));
						}catch (Exception e) {
							System.out.println("erro");
							continue;
						}
					}
				} else{
					System.out.println("++++++++++++ TAG MANAGER ERROOOO ++++++++++++++++");
					System.out.println("++++++++++" + System.currentTimeMillis());
					System.out.println("++++++++++" + c.getLastRefreshTime());
				}
            
		} catch(Exception e){		
			System.out.println("AQQQQUUUUUUUUI");
			e.printStackTrace();
		}

	}
	
	/**
	 * True only when an active network exists and reports itself connected; the service is looked
	 * up through the main activity held by ApplicationContext.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationContext.getInstance().getActivityPrincipal().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


}
