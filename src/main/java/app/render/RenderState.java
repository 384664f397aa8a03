package app.render;

import app.render.ui.TransformImageView;

import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Holds a GL context, a list of layers and a flag.
 */
public class RenderState {
    /**
     * The fields are public and set directly; nothing here keeps them consistent.
     */
    public boolean dirty;
    public List<TransformImageView> layers;
    public EGLContext eglContext;
}
