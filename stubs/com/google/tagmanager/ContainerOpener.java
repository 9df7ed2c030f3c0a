// Stand-in for Google Tag Manager v3's ContainerOpener: opens the container at once from its file
// (see Container); the open type and the timeout change nothing here.
package com.google.tagmanager;

public class ContainerOpener {

	public enum OpenType { PREFER_NON_DEFAULT, PREFER_FRESH }

	public interface ContainerFuture {
		Container get();
	}

	public static ContainerFuture openContainer(TagManager tagManager, String containerId, OpenType openType, Long timeout) {
		final Container container = new Container(containerId);
		return () -> container;
	}
}
