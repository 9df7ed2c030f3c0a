// Stand-in for Google Tag Manager v3's Container: instead of Google's servers, a container is the
// file <tagmanager.dir>/<containerId>.properties on this machine (the system property
// tagmanager.dir names the folder; no file ships). refresh() reads it again.
package com.google.tagmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Container {

	private final String containerId;
	private Properties valores = new Properties();
	private long ultimaAtualizacao = 0;

	Container(String containerId) {
		this.containerId = containerId;
	}

	public void refresh() {
		valores = new Properties();
		String pasta = System.getProperty("tagmanager.dir");
		if (pasta == null) {
			return;
		}
		try (InputStream in = new FileInputStream(new File(pasta, containerId + ".properties"))) {
			valores.load(in);
			ultimaAtualizacao = System.currentTimeMillis();
		} catch (IOException e) {
			valores = new Properties();
		}
	}

	public String getString(String key) {
		return valores.getProperty(key, "");
	}

	public long getLastRefreshTime() {
		return ultimaAtualizacao;
	}
}
