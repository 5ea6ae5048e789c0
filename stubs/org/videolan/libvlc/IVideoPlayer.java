// Stand-in for libVLC's IVideoPlayer: the view that is told when the video's size changes.
package org.videolan.libvlc;

public interface IVideoPlayer
{
	void a(int videoWidth, int videoHeight, int aspectNum, int aspectDen);
}
