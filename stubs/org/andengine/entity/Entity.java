// Stand-in for the game engine: a node of the scene tree, kept as data and updated; no drawing.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private Entity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	private float mX;
	private float mY;
	private boolean mVisible = true;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mRotation;
	private float mAlpha = 1;

	public Entity() {
	}

	protected Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	// ===========================================================
	// Tree
	// ===========================================================

	/**
	 * Adds the entity as the last child. An entity has one parent at most, so one that is still
	 * attached elsewhere is refused.
	 */
	@Override
	public void attachChild(final IEntity pEntity) {
		// Every entity of the stand-in is an Entity.
		final Entity child = (Entity) pEntity;
		if (child.mParent != null) {
			throw new IllegalStateException("The entity already has a parent");
		}
		child.mParent = this;
		this.mChildren.add(child);
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	/**
	 * Returns false when there was no parent to leave.
	 */
	@Override
	public boolean detachSelf() {
		if (this.mParent == null) {
			return false;
		}
		this.mParent.mChildren.remove(this);
		this.mParent = null;
		return true;
	}

	@Override
	public boolean hasParent() {
		return this.mParent != null;
	}

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	// ===========================================================
	// Looks
	// ===========================================================

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	/**
	 * The position is relative to the parent.
	 */
	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public float getScaleX() {
		return this.mScaleX;
	}

	@Override
	public float getScaleY() {
		return this.mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	@Override
	public float getAlpha() {
		return this.mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	/** Colour and blending have no effect: there is no drawing. */
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
	}

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	// ===========================================================
	// Modifiers and updates
	// ===========================================================

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		// Always runs, whereas the engine's entity skips this when told to ignore updates.
		onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Runs the modifiers (a finished one is dropped unless it asked to stay), then updates the
	 * children. Both lists are copied first, because a modifier's listener or a child may change
	 * them; a modifier or child removed meanwhile is skipped.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
			if (!this.mEntityModifiers.contains(modifier)) {
				continue;
			}
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
				this.mEntityModifiers.remove(modifier);
			}
		}
		// The engine's entity runs its registered update handlers here, which this stub lacks, and
		// can be told to skip its children.
		for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}
}
