// Stand-in for AndEngine's IShape: an entity with a size that can be touched and tested for
// overlap.
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;

public interface IShape extends IEntity, ITouchArea {
	float getWidth();

	float getHeight();

	float getWidthScaled();

	float getHeightScaled();

	void setWidth(float pWidth);

	void setHeight(float pHeight);

	void setSize(float pWidth, float pHeight);

	void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination);

	void setBlendingEnabled(boolean pBlendingEnabled);

	boolean collidesWith(IShape pOtherShape);
}
