// Stand-in for AndEngine's IResolutionPolicy: how the render surface is sized for the camera.
// Nothing is rendered here, so a policy only records what it was asked for.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
