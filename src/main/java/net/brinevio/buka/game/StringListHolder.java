package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Section;

public final class StringListHolder extends Section {
	public String[] strings;

	@Override
	public final void load(final DataReader stream) {
		// strings is replaced on every load by the localized copy of the list read.
		this.strings = localizeAll(stream.readStringArray());
	}

}
