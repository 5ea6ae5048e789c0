package com.arcsoft.scenenavigator;

/**
 * Tells which scene stands at a position, and whether two identifiers name the same scene.
 */
public interface ISceneIdentifier
{
	BaseIdentifier getIdentifier(int position);

	boolean isSameScene(BaseIdentifier a, BaseIdentifier b);

	/** False for identifiers whose bitmaps are not worth caching. */
	boolean isValid(BaseIdentifier identifier);
}
