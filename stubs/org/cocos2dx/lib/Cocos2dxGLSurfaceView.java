// Stand-in for the game engine's (cocos2d-x) GL view: a focusable GLSurfaceView with no renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
