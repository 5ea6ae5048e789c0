// Stand-in for libVLC's Media: one playable location (a path or URL).
package org.videolan.libvlc;

public class Media
{
	final String location;

	public Media(LibVLC libVlc, String location)
	{
		this.location = location;
	}
}
