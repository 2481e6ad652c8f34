// Stand-in for the game engine: a node of the scene tree, kept as data; no drawing.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	void attachChild(IEntity pEntity);

	IEntity getChildByIndex(int pIndex);

	int getChildCount();

	boolean detachSelf();

	boolean hasParent();

	IEntity getParent();

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	boolean isVisible();

	void setVisible(boolean pVisible);

	float getScaleX();

	float getScaleY();

	void setScale(float pScale);

	float getRotation();

	void setRotation(float pRotation);

	float getAlpha();

	void setAlpha(float pAlpha);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	void clearEntityModifiers();

	/**
	 * One step of the game: the entity's modifiers, then its children.
	 */
	void onUpdate(float pSecondsElapsed);
}
