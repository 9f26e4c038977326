package com.elvoro.iVMS;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Host stand-in for closing a file descriptor (e.g. AssetFileDescriptor.close() after the shutter
 * sound of a capture): Robolectric's shadow closes the file, then its FileDescriptor hook needs
 * java.io opened to it (surefire's argLine lacks --add-opens java.base/java.io=ALL-UNNAMED) and
 * throws. The file is closed by then, as on a phone; that last step is left out. Registered in
 * robolectric.properties.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowClosingParcelFileDescriptor extends ShadowParcelFileDescriptor {

	@Implementation
	@Override
	protected void close() throws IOException {
		try {
			super.close();
		} catch (InaccessibleObjectException e) {
			// the file is closed; only the host's descriptor bookkeeping failed
		}
	}
}
