// Stand-in for the game engine: moves an entity's alpha linearly from one value to another over a time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends SingleValueSpanEntityModifier {
	public AlphaModifier(final float pDuration, final float pFromValue, final float pToValue) {
		super(pDuration, pFromValue, pToValue);
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pValue) {
		pItem.setAlpha(pValue);
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(getDuration(), getFromValue(), getToValue());
	}
}
