/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus
{
	void a(BaseDanmaku item);

	void b();

	int c();
}
