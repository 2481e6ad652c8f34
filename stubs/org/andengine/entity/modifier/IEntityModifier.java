// Stand-in for the game engine: a modifier of an entity (its scale, rotation, alpha...).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	IEntityModifier deepCopy();

	interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}
