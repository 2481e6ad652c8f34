// Stand-in for the game engine: moves an entity's scale linearly from one value to another over a time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends SingleValueSpanEntityModifier {
	public ScaleModifier(final float pDuration, final float pFromValue, final float pToValue) {
		super(pDuration, pFromValue, pToValue);
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pValue) {
		pItem.setScale(pValue);
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(getDuration(), getFromValue(), getToValue());
	}
}
